package com.norrezo.ftp.burn;

/**
 * Burn operation configuration, the options
 * includes backup, clear config stored, erase
 * before burn, check after burn etc.
 * 
 */
public class BurnConfig {
	
	//备份设备所有配置文件
	public boolean backupAll; 
	//清除所有配置文件
	public boolean clearAll;
	//烧写前擦除
	public boolean eraseBeforeBurn = true;
	//烧写后核对文件
	public boolean checkAfterBurn = true;
	//核对整个文件
	public boolean checkWholeFile;
	
	/**
	 * Restores the field defaults: erase before burn and check after burn on, every other option
	 * off.
	 */
	public void reset() {
		backupAll = false;
		clearAll = false;
		eraseBeforeBurn = true;
		checkAfterBurn = true;
		checkWholeFile = false;
	}
}
