/*
 * Holds the FTP client, the local client and the two file-table action groups, so that actions on
 * one table can refresh or update the other through this object. The refresh and update calls do
 * nothing until the matching setter has supplied that group. It also keeps a default host with a
 * change flag that is cleared when it is read.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.core.FtpClient;
import com.norrezo.ftp.core.LocalClient;

/**
 * DTS工作区ftp中的action组管理器
 */
public class FileActionGroupManager {
	
	private FtpClient ftp;
	private LocalClient local;
	private FtpTableActionGroup ftpActions;
	private FileTableActionGroup fileActions;
	private String defaultHost = "127.0.0.1";
	private boolean hostChanged;
	
	public FileActionGroupManager(FtpClient _ftp, LocalClient _local) {
		ftp = _ftp;
		local = _local;
	}

	public FtpClient getFtpClient() {
		return ftp;
	}

	public LocalClient getLocalClient() {
		return local;
	}
	
	public void setFtpActionGroup(FtpTableActionGroup ag) {
		ftpActions = ag;
	}
	
	public void setFileActionGroup(FileTableActionGroup ag) {
		fileActions = ag;
	}
	
	public void reflashFileActionsState() {
		if (fileActions != null) {
			fileActions.refreshActionsState();
		}
	}
	
	public void flashFtpTable() {
		if (ftpActions != null) {
			ftpActions.flashFtp();
		}
	}
	
	public void flashFileTable() {
		if (fileActions != null) {
			fileActions.flashFile();
		}
	}
	
	/**
	 * The flag is set only when the new host differs from the current one, so setting the same
	 * host again does not clear a pending change.
	 */
	public void setDefaultHost(String host) {
		if (!defaultHost.equals(host)) {
			hostChanged = true;
		}
		defaultHost = host;
	}
	
	public String getDefaultHost() {
		return defaultHost;
	}
	
	/**
	 * Reading the flag clears it, so after one true result, later calls return false until
	 * setDefaultHost receives a different host.
	 */
	public boolean checkDefaultHostChanged() {
		if (hostChanged) {
			hostChanged = false;
			return true;
		}
		return false;
	}

}
