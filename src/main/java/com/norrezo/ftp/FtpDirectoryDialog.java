/*
 * Lets a caller preset an FTP host, account and start path, shows them in an
 * FtpDirectoryDialogImpl, and then reads back the configuration the user picked. Call the setters
 * first, then open(). The getters read only the picked configuration, so until open() succeeds
 * they return null, or 21 for the port.
 */
package com.norrezo.ftp;

import com.norrezo.ftp.ui.FtpConnectConfig;
import com.norrezo.ftp.ui.FtpDirectoryDialogImpl;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

public class FtpDirectoryDialog extends Dialog {
	protected FtpConnectConfig initCfg;		//初始配置
	protected FtpConnectConfig selCfg;		//选取的配置

	protected String title;
	protected String message;
	protected boolean configDialog = true; 

	public FtpDirectoryDialog(Shell parentShell) {
		super(parentShell);
		initCfg = new FtpConnectConfig();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public void setHost(String host, int port) {
		this.initCfg.setHost(host);
		this.initCfg.setPort(port);
		// Supplying a host turns off configDialog, and open() passes that flag on to the inner
		// dialog.
		configDialog = false;
	}

	public void setAccount(String username, String password) {
		this.initCfg.setUsername(username);
		this.initCfg.setPassword(password);
	}

	public void setFilterPath(String path) {
		this.initCfg.setPath(path);
	}

	public String open() {
		FtpDirectoryDialogImpl dlg = new FtpDirectoryDialogImpl(getParent());
		if (title != null) {
			dlg.setTitle(title);
		}
		if (message != null) {
			dlg.setMessage(message);
		}
		dlg.setFtpConfig(initCfg);
		dlg.enabelonfigDialog(configDialog);
		// On cancel this returns null and leaves selCfg as it was, so the getters still report any
		// earlier accepted selection.
		if (dlg.open() != Window.OK) {
			return null;
		}
		selCfg = dlg.getFtpConfig();
		// The path is returned directly, and the host, port and account are read through the
		// getters afterwards.
		return selCfg == null ? null : selCfg.getPath();
	}

	public String getHost() {
		return selCfg == null ? null : selCfg.getHost();
	}

	public int getPort() {
		return selCfg == null ? 21 : selCfg.getPort();
	}

	public String getUsername() {
		return selCfg == null ? null : selCfg.getUsername();
	}

	public String getPassword() {
		return selCfg == null ? null : selCfg.getPassword();
	}

	public String getPath() {
		return selCfg == null ? null : selCfg.getPath();
	}

}
