/*
 * Builds one SWT shell and, chosen by the first argument, fills it with one of the plugin's editor
 * parts, runs the FTP folder dialog, or drives BurnManager over several devices. Connection
 * settings come from system properties read once when the class loads. Only the modes that create
 * a part set a dispose action. Only then is the shell opened and the event loop run until the
 * shell closes, after which the part is disposed and then the display.
 */
package com.norrezo.ftp;

import com.norrezo.ftp.burn.BurnClient;
import com.norrezo.ftp.burn.BurnEditorImplementor;
import com.norrezo.ftp.burn.BurnEditorImplementor2;
import com.norrezo.ftp.burn.BurnManager;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 示例宿主：代替使用本插件的程序创建窗口，承载由第一个参数指定的部件。
 * <p>
 * 参数：ftp | burn | burn2 | dir | batch host:port... [save]<br>
 * 设置（系统属性）：ftp.host（默认本机）、ftp.port、ftp.user、ftp.password、ftp.work（本地工作目录）、ftp.path（装置目录）
 */
public class FtpExample {
	/**
	 * Read once at class load, so changing the properties later has no effect; Integer.getInteger
	 * gives 21 when ftp.port is unset or not a number.
	 */
	private static String host = System.getProperty("ftp.host", "127.0.0.1");
	private static int port = Integer.getInteger("ftp.port", 21);
	private static String user = System.getProperty("ftp.user", "ftp");
	private static String password = System.getProperty("ftp.password", "interpeak");
	private static String work = System.getProperty("ftp.work", System.getProperty("user.home"));
	private static String path = System.getProperty("ftp.path", "/tffs0");

	public static void main(String[] args) {
		// With no arguments the FTP editor is shown; an unrecognised mode builds nothing and just
		// disposes the display.
		String mode = args.length > 0 ? args[0] : "ftp";
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		shell.setText(mode);
		shell.setSize(900, 600);
		Runnable dispose = null;
		if (mode.equals("ftp")) {
			FtpEditorImplementor part = new FtpEditorImplementor();
			part.setHomePath(work);
			part.setDefaultHost(host);
			part.createPartControl(shell);
			dispose = part::dispose;
		} else if (mode.equals("burn")) {
			BurnEditorImplementor part = new BurnEditorImplementor();
			part.setWorkPath(work);
			part.setBackupPath(work + "/Backup");
			part.setHost(host, port, user, password, path);
			part.createPartControl(shell);
			dispose = part::dispose;
		} else if (mode.equals("burn2")) {
			BurnEditorImplementor2 part = new BurnEditorImplementor2();
			part.workPath = work;
			part.remoteHost = host;
			part.remotePort = port;
			part.remoteUser = user;
			part.remotePwd = password;
			part.remotePath = path;
			part.createPartControl(shell);
			dispose = part::dispose;
		} else if (mode.equals("dir")) {
			FtpDirectoryDialog dlg = new FtpDirectoryDialog(shell);
			// The preset is applied only when ftp.host was given explicitly. Without it the dialog
			// starts with no host, and the port, account and path properties are ignored even if
			// set.
			if (System.getProperty("ftp.host") != null) {
				dlg.setHost(host, port);
				dlg.setAccount(user, password);
				dlg.setFilterPath(path);
			}
			String chosen = dlg.open();
			if (chosen == null) {
				System.out.println("未选择路径");
			} else {
				System.out.println(chosen + " " + dlg.getHost() + ":" + dlg.getPort() + " " + dlg.getUsername() + " " + dlg.getPath());
			}
		} else if (mode.equals("batch")) {
			BurnManager mgr = new BurnManager();
			boolean save = false;
			// Arguments after the mode are host or host:port entries. The word save anywhere among
			// them switches the whole run to backing up instead of burning.
			for (int i = 1; i < args.length; i++) {
				if (args[i].equals("save")) {
					save = true;
					continue;
				}
				String[] hp = args[i].split(":");
				BurnClient client = new BurnClient();
				// An entry without a port uses 21; devA:2121 instead gives port 2121 and the
				// backup folder Backup/devA_2121. A non-numeric port throws NumberFormatException,
				// which ends main before anything is burned.
				int p = hp.length > 1 ? Integer.parseInt(hp[1]) : 21;
				client.setWorkPath(work);
				// 每台装置备份到各自的目录：工作目录/Backup/主机_端口
				client.setBackupPath(work + "/Backup/" + hp[0] + "_" + p);
				client.setHost(hp[0], p, user, password, path);
				mgr.addClient(client);
			}
			if (save) {
				mgr.saveClients();
			} else {
				mgr.burnClients();
			}
		}
		// The dir and batch modes leave dispose null, so the shell is never shown for them.
		if (dispose != null) {
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// The part's dispose runs only after the shell has closed and its widgets are
			// disposed.
			dispose.run();
		}
		display.dispose();
	}
}
