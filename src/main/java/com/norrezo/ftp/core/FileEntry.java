/*
 * Mutable bean describing one row of a file list: its kind, size, modification time, a check state
 * and a numeric stamp. A new entry starts as a FILE of length 0, dated at the epoch, with state
 * NONE.
 */
package com.norrezo.ftp.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件列表项：本地或装置上的文件、文件夹或驱动器
 */
public class FileEntry {

	/** 文件类型 */
	public enum Type { FILE, PATH, DISK };

	/** 校验状态 */
	public enum State { NONE, SYNC, UNSYNC, UNKNOWN, FAILD };

	private String name;
	private Type type = Type.FILE;
	private long length;
	private Date date = new Date(0);
	private State state = State.NONE;
	/**
	 * Stored and returned as is; nothing here gives it a meaning or a unit.
	 */
	private long stamp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 修改时间，格式为 yyyy-MM-dd HH:mm:ss
	 */
	public String getDateString() {
		// A fresh SimpleDateFormat is made per call, so the formatter, which is not thread-safe,
		// is never shared; it uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
