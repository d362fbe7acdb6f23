package com.norrezo.ftp.core;

/**
 * 版本比较文件信息
 */
public class FileStamp {

	/** 存储模式 */
	public enum SeekMode { BENGIN, END, WHOLE };

	/** 存储模式 */
	private FileStamp.SeekMode mode;
	/** 起始位置 */
	private int pos;
	/** 检验长度 */
	private int size;
	
	private boolean dst;
	/** 设备端文件校验码 */
	private long dstData;
	
	private boolean src;
	/** framepc端文件校验码 */
	private long srcData;

	/**
	 * 创建新的比对文件信息
	 * @param mode 存储模式
	 * @param pos 起始位置
	 * @param size 检验长度
	 */
	public FileStamp(FileStamp.SeekMode mode, int pos, int size) {
		
		this.mode = mode;
		this.pos = pos;
		this.size = size;
	}
	
	
	/**
	 * 获取存储模式
	 * @return 存储模式
	 */
	public FileStamp.SeekMode getMode() {
		
		return mode;
	}
	
	
	/**
	 * 获取文件指定存储字节起始偏移
	 * @return 文件指定存储字节起始偏移
	 */
	public int getPos() {
		
		return pos;
	}
	
	
	/**
	 * 获取存储字节长度
	 * @return 存储字节长度
	 */
	public int getSize() {
		
		return size;
	}
	
	
	/**
	 * 设置文件校验码
	 * @param data 校验码
	 */
	public void setDstData(long data) {
		
		this.dstData = data;
		
		this.dst = true;
	}
	
	
	/**
	 * 获取文件校验码
	 * @return 文件校验码
	 */
	public long getDstData() {
		
		return this.dstData;
	}
	
	
	/**
	 * 设置文件校验码
	 * @param data 校验码
	 */
	public void setSrcData(long data) {
		
		this.srcData = data;
		
		this.src = true;
	}
	
	
	/**
	 * 获取文件校验码
	 * @return 文件校验码
	 */
	public long getSrcData() {
		
		return this.srcData;
	}
	
	
	/**
	 * 文件校验码置为无效
	 */
	public void invaildDstData() {
		
		this.dst = false;	
	}
	
	
	/**
	 * 判断设备端文件stamp是否有效
	 * @return true or false
	 */
	public boolean isDstDataVaild() {
		
		return this.dst;
	}
	
	
	/**
	 * 文件校验码置为无效
	 */
	public void invaildSrcData() {
		
		this.src = false;	
	}
	
	
	/**
	 * 判断framepc端文件stamp是否有效
	 * @return true or false
	 */
	public boolean isSrcDataVaild() {
		
		return this.src;
	}
	
	
	/**
	 * 比较文件版本是否一致
	 * @return 相同返回true
	 */
	public boolean isStampEqual() {
		
		if (dst && src && srcData == dstData) {
			
			return true;
		} else {
			
			return false;
		}
	}
	
}
