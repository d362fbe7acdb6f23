/*
 * Opens an FTP control connection on a thread started by the constructor, then sends
 * CRLF-terminated commands and reads reply lines, logging both through FtpLogger. run sets
 * established once the attempt ends, whether it succeeded or failed, so callers poll isEstablished
 * before trusting isConnected. receive(String[]) skips lines until one has a wanted prefix or is a
 * 3xx, 4xx or 5xx reply.
 */
package com.norrezo.ftp.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * <p>
 * <b>远程服务器FTP命令连接</b>
 * 
 */
public class FtpCmdConnect implements Runnable {

	private static int BUFF_SIZE = 8192;

	private String host;// 主机
	private int port;// 端口
	private Thread runner;
	private volatile PrintStream out;// 发送数据流
	private volatile BufferedReader in;// 接受消息流
	private volatile Socket sock;// 套接字
	private volatile boolean conected;// 是否连接

	/**
	 * Marks that the attempt finished, not that it succeeded.
	 */
	private volatile boolean established = false;
	/**
	 * Applied as the socket read timeout, so a reply wait longer than this makes receive return
	 * null.
	 */
	public int timeout = 40 * 1000;// 设置超时时间为40秒

	public FtpCmdConnect(String host, int port) {
		this.host = host;
		this.port = port;
		runner = new Thread(this);
		runner.start();
	}

	public void run() {
		try {
			sock = new Socket(host, port);// 创建Socket
			sock.setSoTimeout(timeout);
			out = new PrintStream(new BufferedOutputStream(sock
					.getOutputStream(), BUFF_SIZE));
			in = new BufferedReader(new InputStreamReader(sock
					.getInputStream()), BUFF_SIZE);
			conected = true;
			// A successful open clears the shared log before recording the OPEN line.
			FtpLogger.getOutList().clear();
			FtpLogger.out(">> OPEN " + host);
		} catch (Exception e) {
			e.printStackTrace();
			conected = false;
			try {
				if ((sock != null) && (!sock.isClosed()))
					sock.close();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		established = true;
	}

	public boolean isConnected() {
		return conected;
	}

	public boolean isEstablished() {
		return established;
	}

	public void close() {
		if (isConnected()) {
			try {
				sock.close();
			} catch (IOException e) {
				;
			}
			conected = false;
		}
	}

	// ---------------------------发送指令操作----------------------------------
	public void send(String cmd) {
		// Does nothing while run has not yet created the stream.
		if (out == null) {
			return;
		}
		try {
			out.print(cmd);// 发送命令
			out.print("\r\n");
			out.flush();
			FtpLogger.out(">> " + cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String receive() {
		String line = null;
		if (in == null) {
			return null;
		}
		try {
			line = in.readLine();
			if (line != null) {
				FtpLogger.out("<< " + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	public String receive(String resp) {
		return receive(new String[] { resp });
	}

	public String receive(String[] resps) {
		String line = null;
		// Lines matching no prefix that are not 3, 4 or 5 replies, such as 1xx lines, are skipped;
		// end of stream or a read error returns null.
		while ((line = receive()) != null) {
			for (int i = 0; i < resps.length; i++) {
				if (line.startsWith(resps[i]))
					return line;
			}
			// Error and intermediate replies end the wait even when not listed in resps, so the
			// caller can react.
			if ((line.startsWith("5")) || (line.startsWith("4"))
					|| (line.startsWith("3"))) {
				return line;
			}
		}
		return line;
	}
}
