/*
 * Builds an SWT tabbed panel whose buttons drive a BurnClient to download, erase, verify or back
 * up files on a remote device over a configured host connection. Local paths and connection
 * settings live in fields filled through the public setters. Each button handler copies all of
 * them, plus the single shared BurnConfig, into the client through updateClient and then calls one
 * client operation. Download and verify handlers first reset that shared config and fill it from
 * the checkboxes on their own tab. createPartControl must run to build the tabs, and dispose ends
 * the client.
 */
package com.norrezo.ftp.burn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class BurnEditorImplementor {

	/**
	 * Default local working directory; setWorkPath replaces it but refuses null, so this field is
	 * never null.
	 */
	private String workPath = "D:\\tffs0";
	private String backupPath = "D:\\tffs0\\Backup";
	/**
	 * Unlike the work and backup paths, the two library paths have no default and accept null, and
	 * updateClient passes them to the client unchanged.
	 */
	private String libSysPath;
	private String lib61850Path;
	
	/**
	 * Default connection settings, used until setHost replaces all five together.
	 */
	private String remoteHost = "127.0.0.1";
	private int remotePort = 21;
	private String remoteUser = "ftp";
	private String remotePwd = "interpeak";
	private String remotePath = "/tffs0";
	
	/**
	 * One config object shared by every tab's handlers; each handler writes only the flags its
	 * page offers before handing it to the client.
	 */
	private BurnConfig config = new BurnConfig();
	/**
	 * The single client all pages talk to; dispose calls its exit, so it lives as long as this
	 * editor.
	 */
	private BurnClient client = new BurnClient();

	public void setWorkPath(String path) {
		if(path == null) throw new NullPointerException();
		this.workPath = path;
	}
	
	public void setBackupPath(String path) {
		if(path == null) throw new NullPointerException();
		this.backupPath = path;
	}
	
	public void setSystemLibraryPath(String path) {
		this.libSysPath = path;
	}
	
	public void set61850LibraryPath(String path) {
		this.lib61850Path = path;
	}
	
	/**
	 * All four string arguments are checked before any field is assigned, so a null argument
	 * throws and leaves the old connection intact; the port is not range-checked.
	 */
	public void setHost(String host, int port, String username, String password, String initpath) {
		if(host == null || username == null || password == null || initpath == null) {
			throw new NullPointerException();
		}
		this.remoteHost = host;
		this.remotePort = port;
		this.remoteUser = username;
		this.remotePwd = password;
		this.remotePath = initpath;
	}

	/**
	 * Creates one tab per area in a fixed order: one-click download first, then system config,
	 * system program, communication config and communication program.
	 */
	public void createPartControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A single-column grid lets the tab folder take the whole content area via FILL_BOTH.
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 5;
		gl.marginLeft = 5;
		gl.marginRight = 5;
		content.setLayout(gl);
			
		TabFolder tab = new TabFolder(content, SWT.NONE);
		tab.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createMainPage(tab);
		createSysBinPage(tab);
		createSysOutPage(tab);
		createComCfgPage(tab);
		createComOutPage(tab);
	}

	/**
	 * Only the client is released here; the widgets are disposed with their SWT parent.
	 */
	public void dispose() {
		client.exit();
	}

	/**
	 * Runs at the start of every button handler, so setter calls made after the UI is built take
	 * effect on the next click rather than at construction.
	 */
	private void updateClient() {
		client.setBackupPath(backupPath);
		client.setWorkPath(workPath);
		client.setSystemLibraryPath(libSysPath);
		client.set61850LibraryPath(lib61850Path);
		client.setHost(remoteHost, remotePort, remoteUser, remotePwd, remotePath);
		client.setConfig(config);
	}
	
	/**
	 * Widgets on each page are placed by absolute setBounds, since the page composite is given no
	 * layout; y tracks the next row's top edge.
	 */
	private void createMainPage(TabFolder tab) {
		TabItem item = new TabItem(tab, SWT.NONE);
		item.setText("一键下载");
		final Composite page = new Composite(tab, SWT.NONE);
		item.setControl(page);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Trace: the download button sits at y=30, the five checkboxes at 70, 95, 120, 145 and
		// 170, and the extra 50 step puts the bottom button row at 220.
		int y = 30;
		
		final Button downButton = new Button(page, SWT.NONE);
		downButton.setText("下载装置文件");
		downButton.setBounds(30, y, 100, 26);
		y += 40;
		
		final Button copyCheck = new Button(page, SWT.CHECK);
		copyCheck.setText("下载前备份装置上的文件，相关文件将保存在工作目录backup文件夹");
		copyCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button resetCheck = new Button(page, SWT.CHECK);
		resetCheck.setText("重新下载所有装置文件，否则将自动检查需要更新的文件");
		resetCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button clearCheck = new Button(page, SWT.CHECK);
		clearCheck.setText("下载前删除装置上需要覆盖的装置文件");
		clearCheck.setBounds(50, y, 400, 20);
		// The erase-before-download and verify-after-download boxes start checked; the others
		// start unchecked.
		clearCheck.setSelection(true);
		y += 25;
		
		final Button checkCheck = new Button(page, SWT.CHECK);
		checkCheck.setText("下载完成后自动检验所有下载的文件");
		checkCheck.setBounds(50, y, 400, 20);
		checkCheck.setSelection(true);
		y += 25;
		
		final Button fileCheck = new Button(page, SWT.CHECK);
		fileCheck.setText("检验时对整个文件内容进行校验");
		fileCheck.setBounds(50, y, 400, 20);
		y += 50;
		
		// The three bottom buttons are 100 wide at x=30, 140 and 250, leaving 10-pixel gaps.
		final Button clearButton = new Button(page, SWT.NONE);
		clearButton.setText("擦除装置文件");
		clearButton.setBounds(30, y, 100, 26);
		
		final Button checkButton = new Button(page, SWT.NONE);
		checkButton.setText("校验装置文件");
		checkButton.setBounds(140, y, 100, 26);
		
		final Button readButton = new Button(page, SWT.NONE);
		readButton.setText("备份装置文件");
		readButton.setBounds(250, y, 100, 26);
		
		downButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				// The config is reset before the checkbox states are written, so the flags below
				// come from this tab's current selections.
				config.reset();
				config.backupAll = copyCheck.getSelection();
				config.checkAfterBurn = checkCheck.getSelection();
				config.checkWholeFile = fileCheck.getSelection();
				// The re-download-everything checkbox is the one stored in clearAll.
				config.clearAll = resetCheck.getSelection();
				config.eraseBeforeBurn = clearCheck.getSelection();
				updateClient();
				client.burnAll();
			}			
		});
		
		// Erase handlers neither reset nor write the config, so the client receives whatever flags
		// the last download or verify handler on any tab left in it.
		clearButton.addSelectionListener(new SelectionAdapter(){	
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				client.clearAll();
			}		
		});
		
		// Only the whole-file flag is read here; the other checkboxes matter only for a download.
		checkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.checkWholeFile = fileCheck.getSelection();
				updateClient();
				client.checkAll();
			}			
		});
	
		readButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				// DirectoryDialog.open returns null when the user cancels, in which case nothing
				// is saved; updateClient has already run by then.
				DirectoryDialog dlg = new DirectoryDialog(page.getShell(), SWT.NONE);
				String path = dlg.open();
				if(path != null) client.saveAll(path);
			}			
		});
	}
	
	/**
	 * Same layout as the main page minus the backup checkbox: checkboxes at 70, 95, 120 and 145,
	 * buttons at 195, and no read button.
	 */
	private void createSysOutPage(TabFolder tab) {
		TabItem item = new TabItem(tab, SWT.NONE);
		item.setText("系统程序下载");
		final Composite page = new Composite(tab, SWT.NONE);
		item.setControl(page);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		int y = 30;
		
		final Button downButton = new Button(page, SWT.NONE);
		downButton.setText("下载系统程序");
		downButton.setBounds(30, y, 100, 26);
		y += 40;
		
		final Button resetCheck = new Button(page, SWT.CHECK);
		resetCheck.setText("重新下载所有系统程序文件，否则将自动检查需要更新的文件");
		resetCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button clearCheck = new Button(page, SWT.CHECK);
		clearCheck.setText("下载前删除装置上需要覆盖的装置文件");
		clearCheck.setBounds(50, y, 400, 20);
		clearCheck.setSelection(true);
		y += 25;
		
		final Button checkCheck = new Button(page, SWT.CHECK);
		checkCheck.setText("下载完成后自动检验所有下载的文件");
		checkCheck.setBounds(50, y, 400, 20);
		checkCheck.setSelection(true);
		y += 25;
		
		final Button fileCheck = new Button(page, SWT.CHECK);
		fileCheck.setText("检验时对整个文件内容进行校验");
		fileCheck.setBounds(50, y, 400, 20);
		y += 50;
				
		final Button clearButton = new Button(page, SWT.NONE);
		clearButton.setText("擦除系统程序");
		clearButton.setBounds(30, y, 100, 26);
		
		final Button checkButton = new Button(page, SWT.NONE);
		checkButton.setText("校验系统程序");
		checkButton.setBounds(140, y, 100, 26);
		
		// Same flag mapping as the main download minus backupAll, then calls the system-program
		// download.
		downButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.clearAll = resetCheck.getSelection();
				config.checkAfterBurn = checkCheck.getSelection();
				config.checkWholeFile = fileCheck.getSelection();
				config.eraseBeforeBurn = clearCheck.getSelection();
				updateClient();
				client.burnSystemLibrary();
			}			
		});
		
		clearButton.addSelectionListener(new SelectionAdapter(){	
			public void widgetSelected(SelectionEvent e) {
				updateClient(); 
				client.clearSystemLibrary();
			}		
		});
		
		checkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.checkWholeFile = fileCheck.getSelection();
				updateClient(); 
				client.checkSystemLibrary();
			}			
		});
	}
	
	/**
	 * Despite its name, this page drives the client's system config operations; its layout matches
	 * the system program page.
	 */
	private void createSysBinPage(TabFolder tab) {
		TabItem item = new TabItem(tab, SWT.NONE);
		item.setText("系统配置下载");
		final Composite page = new Composite(tab, SWT.NONE);
		item.setControl(page);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		int y = 30;
		
		final Button downButton = new Button(page, SWT.NONE);
		downButton.setText("下载系统配置");
		downButton.setBounds(30, y, 100, 26);
		y += 40;
		
		final Button resetCheck = new Button(page, SWT.CHECK);
		resetCheck.setText("重新下载所有系统配置文件，否则将自动检查需要更新的文件");
		resetCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button clearCheck = new Button(page, SWT.CHECK);
		clearCheck.setText("下载前删除装置上需要覆盖的装置文件");
		clearCheck.setBounds(50, y, 400, 20);
		clearCheck.setSelection(true);
		y += 25;
		
		final Button checkCheck = new Button(page, SWT.CHECK);
		checkCheck.setText("下载完成后自动检验所有下载的文件");
		checkCheck.setBounds(50, y, 400, 20);
		checkCheck.setSelection(true);
		y += 25;
		
		final Button fileCheck = new Button(page, SWT.CHECK);
		fileCheck.setText("校验时对整个文件内容进行校验");
		fileCheck.setBounds(50, y, 400, 20);
		y += 50;
				
		final Button clearButton = new Button(page, SWT.NONE);
		clearButton.setText("擦除系统配置");
		clearButton.setBounds(30, y, 100, 26);
		
		final Button checkButton = new Button(page, SWT.NONE);
		checkButton.setText("校验系统配置");
		checkButton.setBounds(140, y, 100, 26);
		
		downButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.checkAfterBurn = checkCheck.getSelection();
				config.checkWholeFile = fileCheck.getSelection();
				config.clearAll = resetCheck.getSelection();
				config.eraseBeforeBurn = clearCheck.getSelection();
				updateClient();
				client.burnSystemConfig();
			}			
		});
		
		clearButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				client.clearSystemConfig();
			}		
		});
		
		// Here updateClient runs before the config is reset and filled; because the client gets
		// the same config object through setConfig, the flags are still written before
		// checkSystemConfig is called.
		checkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				config.reset();
				config.checkWholeFile = fileCheck.getSelection();
				client.checkSystemConfig();
			}		
		});
	}
	
	/**
	 * Drives the 61850 library operations; this page has no whole-file checkbox, so after 145 the
	 * step of 50 puts the buttons at 170.
	 */
	private void createComOutPage(TabFolder tab) {
		TabItem item = new TabItem(tab, SWT.NONE);
		item.setText("通讯程序下载");
		final Composite page = new Composite(tab, SWT.NONE);
		item.setControl(page);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		int y = 30;
		
		final Button downButton = new Button(page, SWT.NONE);
		downButton.setText("下载通讯程序");
		downButton.setBounds(30, y, 100, 26);
		y += 40;
		
		final Button resetCheck = new Button(page, SWT.CHECK);
		resetCheck.setText("重新下载通讯程序文件，否则将自动检查需要更新的文件");
		resetCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button clearCheck = new Button(page, SWT.CHECK);
		clearCheck.setText("下载前删除装置上需要覆盖的装置文件");
		clearCheck.setBounds(50, y, 400, 20);
		clearCheck.setSelection(true);
		y += 25;
		
		final Button checkCheck = new Button(page, SWT.CHECK);
		checkCheck.setText("下载完成后自动检验所有下载的文件");
		checkCheck.setBounds(50, y, 400, 20);
		checkCheck.setSelection(true);
		y += 50;
		
		final Button clearButton = new Button(page, SWT.NONE);
		clearButton.setText("擦除通讯程序");
		clearButton.setBounds(30, y, 100, 26);
		
		final Button checkButton = new Button(page, SWT.NONE);
		checkButton.setText("校验通讯程序");
		checkButton.setBounds(140, y, 100, 26);
		
		// checkWholeFile is not set here, so it keeps whatever value config.reset leaves.
		downButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.clearAll = resetCheck.getSelection();
				config.checkAfterBurn = checkCheck.getSelection();
				config.eraseBeforeBurn = clearCheck.getSelection();
				updateClient();
				client.burn61850Library();
			}			
		});
		
		clearButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				client.clear61850Library();
			}		
		});
		
		// Only the reset happens before verifying, since this page offers no verify options.
		checkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				updateClient();
				client.check61850Library();
			}			
		});
	}
	
	/**
	 * Mirrors the communication program page, including the layout trace of 70, 95 and 120 for the
	 * checkboxes and 170 for the buttons, but calls the 61850 config operations.
	 */
	private void createComCfgPage(TabFolder tab) {
		TabItem item = new TabItem(tab, SWT.NONE);
		item.setText("通讯配置下载");
		final Composite page = new Composite(tab, SWT.NONE);
		item.setControl(page);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		int y = 30;
		
		final Button downButton = new Button(page, SWT.NONE);
		downButton.setText("下载通讯配置");
		downButton.setBounds(30, y, 100, 26);
		y += 40;
		
		final Button resetCheck = new Button(page, SWT.CHECK);
		resetCheck.setText("重新下载所有通讯配置文件，否则将自动检查需要更新的文件");
		resetCheck.setBounds(50, y, 400, 20);
		y += 25;
		
		final Button clearCheck = new Button(page, SWT.CHECK);
		clearCheck.setText("下载前删除装置上需要覆盖的装置文件");
		clearCheck.setBounds(50, y, 400, 20);
		clearCheck.setSelection(true);
		y += 25;
		
		final Button checkCheck = new Button(page, SWT.CHECK);
		checkCheck.setText("下载完成后自动检验所有下载的文件");
		checkCheck.setBounds(50, y, 400, 20);
		checkCheck.setSelection(true);
		y += 50;
		
		final Button clearButton = new Button(page, SWT.NONE);
		clearButton.setText("擦除通讯配置");
		clearButton.setBounds(30, y, 100, 26);
		
		final Button checkButton = new Button(page, SWT.NONE);
		checkButton.setText("校验通讯配置");
		checkButton.setBounds(140, y, 100, 26);
		
		// As on the communication program page, only clearAll, checkAfterBurn and eraseBeforeBurn
		// are written after the reset.
		downButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				config.clearAll = resetCheck.getSelection();
				config.checkAfterBurn = checkCheck.getSelection();
				config.eraseBeforeBurn = clearCheck.getSelection();
				updateClient();
				client.burn61850Config();
			}			
		});
		
		clearButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				updateClient();
				client.clear61850Config();
			}		
		});
		
		checkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				config.reset();
				updateClient();
				client.check61850Config();
			}			
		});
	}

}
