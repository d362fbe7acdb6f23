package com.norrezo.ftp.core;

public class FileTask {
	private String srcFile;
	private String dstFile;
	private long size;
	private boolean folder;

	public FileTask() {
	}

	public FileTask(String src, String dst, long size) {
		this.srcFile = src;
		this.dstFile = dst;
		this.size = size;
	}
	
	public FileTask(String src, String dst, long size, boolean folder) {
		this.srcFile = src;
		this.dstFile = dst;
		this.size = size;
		this.folder = folder;
	}

	/**
	 * @param src the src to set
	 */
	public void setSrcFile(String src) {
		this.srcFile = src;
	}

	/**
	 * @return the src
	 */
	public String getSrcFile() {
		return srcFile;
	}

	/**
	 * @param dst the dst to set
	 */
	public void setDstFile(String dst) {
		this.dstFile = dst;
	}

	/**
	 * @return the dst
	 */
	public String getDstFile() {
		return dstFile;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * marks this task as a folder
	 */
	public void setFolder() {
		folder = true;
	}

	/**
	 * @return the folder
	 */
	public boolean isFolder() {
		return folder;
	}
}
