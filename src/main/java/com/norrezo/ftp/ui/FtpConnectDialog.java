/*
 * Shows a modal form for an FTP host, port, account and path, prefilled from a FtpConnectConfig
 * and writing the fields back into it when OK is pressed. setConnectConfig has to be called before
 * the dialog is opened, since createDialogArea reads config only once to fill the fields. The
 * static addHistory keeps a process-wide list of recent configs, moves a repeated config to the
 * end, and hands each added entry to FtpAccountFile.
 */
package com.norrezo.ftp.ui;

import com.norrezo.found.ui.app.WrappedTitleAreaDialog;
import com.norrezo.ftp.FtpConstants;
import com.norrezo.ftp.core.FtpAccountFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * FTP 服务连接对话框，
 *
 */
public class FtpConnectDialog extends WrappedTitleAreaDialog {
	
	private FtpConnectConfig config;
	private Text host;
	private Text port;
	private Text user;
	private Text pwd;
	private CCombo path;
	private Button anonymous;
	
	private static final int MAX_ACCOUNT = 20; //最多保存多少条记录
	/**
	 * Shared by all dialogs; the oldest entries sit at the head and the most recent at the tail.
	 */
	private static List<FtpConnectConfig> cache = new ArrayList<FtpConnectConfig>();	
	
	/**
	 * 添加缓存记录
	 *
	 * @param cfg 配置项
	 */
	public static void addHistory(FtpConnectConfig cfg) {
		for(FtpConnectConfig c : cache) {
			if(c.isEquals(cfg)) {
				// An equal entry already cached is kept in place of the argument and moved to the
				// tail, so its own password and path are the ones kept. The removal inside the
				// for-each is followed at once by break, so the iterator is not used again after
				// the list changes.
				cfg = c;
				cache.remove(c);
				break;
			}
		}
		// Drops the oldest entries from the head down to MAX_ACCOUNT - 1 before the append. E.g. 20
		// entries lose index 0, and the add brings the list back to 20.
		if(cache.size() >= MAX_ACCOUNT) {
			for (int i = cache.size() - 1; i >= MAX_ACCOUNT - 1; i--) {
				cache.remove(0);
			}
		}
		cache.add(cfg);
		try {
			// A failed store is only printed; the in-memory list keeps the new entry.
			FtpAccountFile.storeAccount(cfg, MAX_ACCOUNT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 构建函数
	 *
	 * @param parentShell 父窗口
	 */
	protected FtpConnectDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("连接参数");
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	protected Point getInitialSize() {
		return new Point(400, 320);
	}	

	/**
	 * 获取FTP连接配置
	 *
	 * @return FTP连接配置
	 */
	public FtpConnectConfig getConnectConfig() {
		return config;
	}

	/**
	 * 设置FTP连接配置
	 *
	 * @param config 连接配置
	 */
	public void setConnectConfig(FtpConnectConfig config) {
		this.config = config;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("连接参数");
		setMessage("请填写装置FTP服务信息");
		Composite top = new Composite(parent, SWT.NULL);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns: row one holds host and port, row two the user field and the anonymous box
		// spanning two cells, row three the password, row four the path spanning three cells.
		GridLayout gl = new GridLayout(4, false);
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		gl.verticalSpacing = 10;//边距为10，各组间上下间距为10
		top.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Label label = new Label(top, SWT.NULL);
		label.setText("地址：");
		host = new Text(top, SWT.BORDER);
		host.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(top, SWT.NULL);
		label.setText("端口：");
		port = new Text(top, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 50;
		port.setLayoutData(gd);
		label = new Label(top, SWT.NULL);
		label.setText("用户名：");
		user = new Text(top, SWT.BORDER);
		user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		anonymous = new Button(top, SWT.CHECK);
		anonymous.setText("匿名访问");
		gd = new GridData();
		gd.horizontalSpan = 2;
		anonymous.setLayoutData(gd);
		label = new Label(top, SWT.NULL);
		label.setText("密码：");
		pwd = new Text(top, SWT.BORDER | SWT.PASSWORD);
		pwd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Two empty labels fill the last two cells of the password row, so the path label starts a
		// new row.
		label = new Label(top, SWT.NULL);
		label = new Label(top, SWT.NULL);
		label = new Label(top, SWT.NULL);
		label.setText("服务路径：");
		path = new CCombo(top, SWT.DROP_DOWN | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		path.setLayoutData(gd);
		
		// With IS_PROT set the path keeps whatever fillConfig writes and cannot be edited.
		if(FtpConstants.IS_PROT) {
			path.setEnabled(false);
		}

		anonymous.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				user.setEnabled(!anonymous.getSelection());				
				pwd.setEnabled(!anonymous.getSelection());				
			}
		});	
		
		// Without a config set beforehand all fields start empty.
		if(config != null) {
			fillConfig(config);
		}

		return super.createDialogArea(parent);
	}

	private void fillConfig(FtpConnectConfig cfg) {
		if(cfg != null) {
			host.setText(cfg.getHost());
			port.setText(String.valueOf(cfg.getPort()));
			user.setText(cfg.getUsername());
			pwd.setText(cfg.getPassword());
			path.setText(cfg.getPath());
			// Case-sensitive here, so a user name such as "Anonymous" leaves the box unchecked and
			// the fields enabled.
			boolean anonymousUser = cfg.getUsername().equals("anonymous");
			anonymous.setSelection(anonymousUser);
			user.setEnabled(!anonymousUser);				
			pwd.setEnabled(!anonymousUser);	
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Empty or non-numeric port text keeps the dialog open, with the config unchanged.
			if(!port.getText().matches("\\d{1,5}")) {
				setErrorMessage("端口必须为数字！");
				return;
			}
			// After a valid OK, getConnectConfig is non-null even if no config was supplied; the
			// new one starts from the no-argument defaults.
			if(config == null) {
				config = new FtpConnectConfig();
			}
			config.setHost(host.getText());
			// Cannot throw, since the text was just checked to be one to five digits.
			config.setPort(Integer.parseInt(port.getText()));
			// A checked anonymous box ignores whatever is typed in the user and password fields.
			if(anonymous.getSelection()) {
				config.setAnonymous();
			} else {
				config.setUsername(user.getText());
				config.setPassword(pwd.getText());
			}
			config.setPath(path.getText());
		}
		// Reached for every button; only OK changes config, and an invalid port returns earlier so
		// the dialog stays open.
		super.buttonPressed(buttonId);
	}
	
}
