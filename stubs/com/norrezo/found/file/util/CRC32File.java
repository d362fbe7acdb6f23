// Stand-in for the maker's file library (com.norrezo.found.file.util), served nowhere.
package com.norrezo.found.file.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRC32File {
	/**
	 * 计算整个文件的CRC-32校验码
	 */
	public static int calcFileCrc(String file) throws IOException {
		CRC32 crc = new CRC32();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				crc.update(buf, 0, len);
			}
		}
		return (int) crc.getValue();
	}
}
