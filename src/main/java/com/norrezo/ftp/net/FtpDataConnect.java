/*
 * Opens an FTP data socket to a host and port on a thread started by the constructor, connecting
 * out to the server as in passive mode. isConnected blocks until that attempt finishes or about
 * timeout milliseconds pass, so close and both stream getters wait for it first.
 */
package com.norrezo.ftp.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>
 * <b>远程服务器FTP数据连接</b>
 * 
 */
public class FtpDataConnect implements Runnable {

	private String host;// 主机
	private int port;// 端口

	/**
	 * Never changed in this class, so run always connects.
	 */
	private boolean pasvMode = true;

	private Thread runner;
	private Socket sock;// 套接字
	private volatile boolean conected;// 是否连接

	private volatile boolean established;
	public int timeout = 10 * 1000;// 设置超时时间为10秒

	public FtpDataConnect(String host, int port) {
		this.host = host;
		this.port = port;
		runner = new Thread(this);
		runner.start();
	}

	public void run() {
		try {
			if (pasvMode) {
				sock = new Socket(host, port);// 创建Socket
				sock.setSoTimeout(timeout);
				conected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if ((sock != null) && (!sock.isClosed())) {
					sock.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			conected = false;
		}
		established = true;
	}

	public boolean isConnected() {
		int count = 0;
		// Polls every 10 ms up to timeout, e.g. 10000 ms allows at most 1000 sleeps; sleep
		// overhead makes the real wait somewhat longer.
		while ((!established) && (count < timeout)) {
			pause(10);
			count += 10;
		}
		return conected;
	}

	private void pause(int time) {
		try {
			Thread.sleep(time);// 线程等待
		} catch (Exception e) {
			;
		}
	}

	// ---------------------------------数据操作-------------------------------
	public void close() {
		if (isConnected()) {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	public InputStream getInputStream() {
		if (isConnected()) {
			try {
				return sock.getInputStream();
			} catch (IOException e) {
			}
		}
		// Null when the connection failed or the stream could not be obtained.
		return null;
	}

	public OutputStream getOutputStream() {
		if (isConnected()) {
			try {
				return sock.getOutputStream();
			} catch (IOException e) {
			}
		}
		return null;
	}

}
