// Stand-in for the maker's file library (com.norrezo.found.file.util), served nowhere.
package com.norrezo.found.file.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

public class FileManipulate {
	/**
	 * 通过文件通道复制文件，目标存在时覆盖
	 */
	public static void copyByChannel(String from, String to) {
		try (FileChannel in = new FileInputStream(from).getChannel();
				FileChannel out = new FileOutputStream(to).getChannel()) {
			long pos = 0, size = in.size();
			while (pos < size) {
				pos += in.transferTo(pos, size - pos, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归删除文件夹及其内容，不进入符号链接
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}
}
