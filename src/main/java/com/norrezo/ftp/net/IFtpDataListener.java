/*
 * Declares one callback taking a flag, path, count and object, returning a boolean.
 */
package com.norrezo.ftp.net;

public interface IFtpDataListener {
	public boolean dataTransmit(int flag, String path, long count, Object object);
}
