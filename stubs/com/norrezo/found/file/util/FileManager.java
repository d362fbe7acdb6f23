// Stand-in for the maker's file library (com.norrezo.found.file.util), served nowhere.
package com.norrezo.found.file.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileManager {
	/**
	 * 按指定字符集读取文本文件，读取失败时返回空串
	 */
	public static String readFileByCharset(String file, String charset) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), Charset.forName(charset));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
