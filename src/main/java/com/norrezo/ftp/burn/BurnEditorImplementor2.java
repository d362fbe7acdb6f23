/*
 * Builds an SWT panel with two button groups: one drives the shared BurnClient's system-library
 * operations (burn, clear, check), the other its system-config operations. Each handler first
 * calls updateClient, so the client gets the current public connection fields and work path at
 * click time, and then calls the matching client method. Download handlers also pass their group's
 * check box, which sets the client's erase-before-burn option. The config check button instead
 * runs its own FTP fetch through a directory dialog. dispose lets the client exit.
 */
package com.norrezo.ftp.burn;

import com.norrezo.ftp.FtpDirectoryDialog;
import com.norrezo.ftp.core.FileTask;
import com.norrezo.ftp.core.FtpClient;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class BurnEditorImplementor2 {
	
	/**
	 * These public settings are read on every click by updateClient, so changes made after
	 * createPartControl take effect on the next action.
	 */
	public String workPath = ".\\";
	public String remoteHost = "10.10.5.252";
	public int remotePort = 21;
	public String remoteUser = "test";
	public String remotePwd = "test";
	public String remotePath = "/tffs0";

	/**
	 * One client is shared by all handlers and released in dispose.
	 */
	private BurnClient client = new BurnClient();
	
	/**
	 * Create contents of the view part.
	 *
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 1;
		gl.marginWidth = 1;
		gl.marginTop = 5;
		gl.marginLeft = 15;
		gl.marginRight = 10;
		content.setLayout(gl);
		
		// The groups get no layout of their own, so the buttons inside them are placed with
		// setBounds in absolute pixels; only the outer composite uses GridLayout.
		Group group = new Group(content, SWT.NONE);
		group.setText("程序下载");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button downButton = new Button(group, SWT.NONE);
		downButton.setText("下载系统程序");
		downButton.setBounds(30, 20, 100, 26);
		Button clearCheck = new Button(group, SWT.CHECK);
		clearCheck.setText("下载前清除装置上原有系统程序");
		clearCheck.setBounds(50, 50, 200, 20);
		Button clearButton = new Button(group, SWT.NONE);
		clearButton.setText("擦除系统程序");
		clearButton.setBounds(30, 100, 100, 26);
		Button checkButton = new Button(group, SWT.NONE);
		checkButton.setText("校验系统程序");
		checkButton.setBounds(140, 100, 100, 26);
		
		Group group1 = new Group(content, SWT.NONE);
		group1.setText("配置下载");
		group1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button downButton1 = new Button(group1, SWT.NONE);
		downButton1.setText("下载系统配置");
		downButton1.setBounds(30, 20, 100, 26);
		Button clearCheck1 = new Button(group1, SWT.CHECK);
		clearCheck1.setText("下载前清除装置上原有系统配置文件");
		clearCheck1.setBounds(45, 50, 300, 20);
		Button setCheck = new Button(group1, SWT.CHECK);
		setCheck.setText("强制覆盖定值与压板数据");
		setCheck.setBounds(45, 75, 200, 20);
		downButton1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing the box makes erase-before-burn follow the box's state at the moment of
				// the click.
				updateClient(clearCheck1);
				client.burnSystemConfig();
			}
		});
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateClient(clearCheck);
				client.burnSystemLibrary();
			}
		});
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null leaves the client's previous BurnConfig in place, so erase and
				// check never change the erase-before-burn option.
				updateClient(null);
				client.clearSystemLibrary();
			}
		});
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateClient(null);
				client.checkSystemLibrary();
			}
		});
		Button clearButton1 = new Button(group1, SWT.NONE);
		clearButton1.setText("擦除系统配置");
		clearButton1.setBounds(30, 120, 100, 26);
		Button checkButton1 = new Button(group1, SWT.NONE);
		checkButton1.setText("校验系统配置");
		checkButton1.setBounds(140, 120, 100, 26);
		clearButton1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateClient(null);
				client.clearSystemConfig();
			}
		});
		
		checkButton1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// open returns null when the dialog is dismissed; the host, port, credentials and
				// path used below come from the dialog, not from this class's fields.
				FtpDirectoryDialog dlg = new FtpDirectoryDialog(parent.getShell());
				String path = dlg.open();
				if (path == null) return;
				FtpClient ftp = new FtpClient(dlg.getHost(), dlg.getPort());
				// A failed login returns at once, without calling logout.
				if (!ftp.login(dlg.getUsername(), dlg.getPassword())) return;
				List<FileTask> lst = new ArrayList<FileTask>();
				// The remote path chosen in the dialog is fetched into a fixed local folder.
				lst.add(new FileTask(dlg.getPath(), "D:\\Test\\a", 0, true));
				ftp.getFiles(lst);
				ftp.logout();
			}
		});
	}

	/**
	 * 将连接参数和工作目录交给客户端；下载按钮同时传入本组的“下载前清除”选项
	 */
	private void updateClient(Button clearCheck) {
		// Host settings and work path are pushed before every operation. The config is replaced
		// only when a check box is given, so every download sets eraseBeforeBurn explicitly.
		client.setHost(remoteHost, remotePort, remoteUser, remotePwd, remotePath);
		client.setWorkPath(workPath);
		if (clearCheck != null) {
			BurnConfig config = new BurnConfig();
			config.eraseBeforeBurn = clearCheck.getSelection();
			client.setConfig(config);
		}
	}

	/**
	 * Ends the shared client; handlers should not run after this.
	 */
	public void dispose() {
		client.exit();
	}

}
