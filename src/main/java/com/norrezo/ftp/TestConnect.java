/*
 * Connects with FtpConnect using ftp.host, ftp.port, ftp.user and ftp.password system properties,
 * each with a default. It changes into configuration, switches to binary mode, and prints the
 * working directory and every entry's name and type.
 */
package com.norrezo.ftp;

import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.net.FtpConnect;

import java.util.List;

public class TestConnect {

	public static void main(String[] args) {
		FtpConnect ftp = new FtpConnect(System.getProperty("ftp.host", "10.10.195.124"), Integer.getInteger("ftp.port", 21));
		ftp.login(System.getProperty("ftp.user", "<username>"), System.getProperty("ftp.password", "<password>"));
		ftp.cd("configuration");
		ftp.binary();
		System.out.println(ftp.pwd());
		List<FileEntry> list = ftp.list();
		for (FileEntry fileEntry : list) {
			System.out.println(fileEntry.getName() + "-" + fileEntry.getType());
		}
	}
}
