/*
 * A JFace dialog that logs in to an FTP server and lets the user pick a remote folder from a tree
 * that is filled lazily. The connect button runs hostPressed, which may first show
 * FtpConnectDialog, then logs in, adds a root item and lists its subfolders. Expanding an item
 * runs listExpended, which changes to that item's full path and lists it. Selecting an item writes
 * the path into the text box and into selCfg. selCfg is set only after a successful login and OK
 * stays disabled until then; getFtpConfig hands selCfg back, and close logs out any open session.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.net.FtpConnect;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FtpDirectoryDialogImpl extends Dialog {
	
	/**
	 * Starting config from the caller, replaced after login by the config actually used; its path
	 * is the base that getFullPath builds on.
	 */
	private FtpConnectConfig ftpCfg;
	/**
	 * Copy of the connected config whose path follows the tree selection; null until a login
	 * succeeds, so it is what OK checks.
	 */
	private FtpConnectConfig selCfg;
	/**
	 * When true, the connection dialog is shown on connect even if ftpCfg is already set.
	 */
	private boolean configDialog = true;
	private String title = "浏览FTP路径";
	private String message = "请选择FTP文件夹";
	private Button hostButton;
	private Label hostLabel;
	private Tree folderTree;
	private Text pathText;
	private FtpConnect ftp;
	/**
	 * Top item of the tree for the current session; getFullPath stops its walk up the tree here.
	 */
	private TreeItem root;
	private Button okButton;
	private Image folderImage;

	/**
	 * FILLED is stored as an item's data once its subfolders are listed, so expanding it again
	 * does not query the server.
	 */
	private static enum ItemFlag{NONE, FILLED}

	public FtpDirectoryDialogImpl(Shell parentShell) {
		super(parentShell);
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessage(String msg) {
		message = msg;
	}
	
	public void setFtpConfig(FtpConnectConfig cfg) {
		ftpCfg = cfg;
	}
	
	public void enabelonfigDialog(boolean enable) {
		configDialog = enable;
	}
	
	public FtpConnectConfig getFtpConfig() {
		return selCfg;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 400);
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// OK starts disabled because selCfg is null before any login; hostPressed enables it after
		// connecting and disables it on disconnect.
		if (id == IDialogConstants.OK_ID) {
			okButton = super.createButton(parent, id, label, defaultButton);
			if (okButton != null)
				okButton.setEnabled(false);
			return okButton;
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(title);
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 20;
		gl.marginHeight = 10;
		gl.verticalSpacing = 10;
		top.setLayout(gl);
		Label msgLabel = new Label(top, SWT.LEFT);
		msgLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		msgLabel.setText(message);
		Composite connect = new Composite(top, SWT.NONE);
		connect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 10;
		connect.setLayout(gl);
		hostButton = new Button(connect, SWT.NONE);
		hostButton.setText("连接");
		GridData gd = new GridData();
		gd.widthHint = 60;
		hostButton.setLayoutData(gd);
		hostLabel = new Label(connect, SWT.NONE);
		hostLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hostLabel.setText("请选择远方FTP服务器进行连接");
		folderTree = new Tree(top, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		folderTree.setLayoutData(gd);
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		folderImage = sharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER);
		Composite path = new Composite(top, SWT.NONE);
		path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 10;
		path.setLayout(gl);
		Label pathLabel = new Label(path, SWT.NONE);
		pathLabel.setText("路径: ");
		pathText = new Text(path, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hostButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hostPressed();
			}
		});
		folderTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pathSelected((TreeItem) e.item);
			}
		});
		// Folders are listed only when first expanded, through listExpended.
		folderTree.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				listExpended((TreeItem)e.item);
			}
		});
		return top;
	}
	
	/**
	 * Logs out on every close path, OK or cancel, so no session outlives the dialog.
	 */
	public boolean close() {
		if(ftp != null && ftp.isLogin()) {
			ftp.logout();
		}
		return super.close();
	}
	
	/**
	 * Refuses to finish without a connected config; the disabled OK button normally prevents this
	 * already.
	 */
	protected void okPressed() {
		if (selCfg == null) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Toggles the connection: disconnects and clears the view when logged in, otherwise connects
	 * and builds the root item.
	 */
	protected void hostPressed() {
		if (ftp != null && ftp.isLogin()) {
			ftp.logout();
			hostButton.setText("连接");
			hostLabel.setText("请单击“连接”登录远方FTP服务器");
			folderTree.removeAll();
			pathText.setText("");
			if (okButton != null)
				okButton.setEnabled(false);
		} else {
			// Cleared first so a cancelled dialog or failed login leaves nothing for getFtpConfig
			// to return.
			selCfg = null;
			FtpConnectConfig cfg = ftpCfg;
			// With no stored config, or with the dialog enabled, the user edits the connection,
			// using ftpCfg as the starting values.
			if (ftpCfg == null || configDialog) {
				FtpConnectDialog dlg = new FtpConnectDialog(getShell());
				if (ftpCfg != null) {// 设置初始默认值
					dlg.setConnectConfig(ftpCfg);
				}
				if (dlg.open() != Window.OK)
					return;
				cfg = dlg.getConnectConfig();
			}
			ftp = new FtpConnect(cfg.getHost(), cfg.getPort());
			hostLabel.setText("正在登录远方FTP服务器，请稍候...");
			if (!ftp.login(cfg.getUsername(), cfg.getPassword())) {
				hostLabel.setText("连接并登录远方FTP服务器失败");
				return;
			}
			// Normalises Windows separators, so "\data\rec" becomes "/data/rec" before cd and path
			// building.
			cfg.setPath(cfg.getPath().replace('\\', '/'));
			// An empty path, "/" or a path cd cannot reach shows the host alone as root, with "/"
			// as the path, and the config's path becomes "/" so folders below are built on it.
			if (cfg.getPath().equals("") || cfg.getPath().equals("/") || !ftp.cd(cfg.getPath())) {
				cfg.setPath("/");
				root = new TreeItem(folderTree, SWT.NONE);
				root.setImage(folderImage);
				root.setText(cfg.getHost());
				folderTree.setTopItem(root);
				pathText.setText("/");
			} else {
				root = new TreeItem(folderTree, SWT.NONE);
				root.setImage(folderImage);
				// The label joins host and path with no separator, so host "myhost" and path
				// "/data" show as "myhost/data".
				root.setText(cfg.getHost() + cfg.getPath());
				folderTree.setTopItem(root);
				pathText.setText(cfg.getPath());
			}
			// Recorded in the connection history only after a successful login.
			FtpConnectDialog.addHistory(cfg);
			// Later path building uses this normalised config, including the "/" set above.
			ftpCfg = cfg;
			// A copy, so selection changes to selCfg's path do not move the base path held in
			// ftpCfg.
			selCfg = new FtpConnectConfig(cfg);
			if (selCfg.getPath().equals(""))
				selCfg.setPath("/");
			if (okButton != null)
				okButton.setEnabled(true);
			hostButton.setText("断开");
			hostLabel.setText("已经登录到" + cfg.getHost());
			// 获取并显示根目录下的子目录树
			list(root);
			root.setExpanded(true);
		}
	}
	
	/**
	 * Walks up from the item to root, joining names with "/", then prefixes the base path. With
	 * base "/data", item "b" under "a" under root gives "a/b", then "/data/a/b"; with base "/" the
	 * trailing slash is reused, giving "/a/b"; an empty base also gives "/a/b". The root item
	 * itself maps to the base, or "/" when the base is empty.
	 */
	private String getFullPath(TreeItem item) {
		if (item == null)
			return null;
		String top = ftpCfg.getPath();
		if (item == root) {
			return (top.equals("")) ? "/" : top;
		}
		String path = item.getText();
		TreeItem p = item.getParentItem();
		while (p != null && p != root) {
			path = p.getText() + "/" + path;
			p = p.getParentItem();
		}
		if (top.equals("")) {
			path = "/" + path;
		} else if (top.endsWith("/")) {
			path = top + path;
		} else {
			path = top + "/" + path;
		}
		return path;
	}
	
	/**
	 * Only reached after login, since tree items exist only then, so selCfg is set.
	 */
	private void pathSelected(TreeItem item) {
		if (item == null)
			return;
		String path = getFullPath(item);
		pathText.setText(path);
		selCfg.setPath(path);
	}
	
	/**
	 * Expansion handler: skips items already filled, changes to the item's path and lists it; if
	 * cd fails it removes the placeholder child, so the item no longer looks expandable.
	 */
	private void listExpended(TreeItem item) {
		if (item == null || item.getData() == ItemFlag.FILLED)
			return;
		String path = getFullPath(item);
		if (ftp.cd(path)) {
			list(item);
		} else {
			item.removeAll();
		}
	}
	
	/**
	 * Relies on the server's current directory, so callers must cd to the item's path first. It
	 * clears the item's children, including the placeholder, before listing. When not logged in,
	 * or when the listing is null, the item ends up empty and is not marked FILLED.
	 */
	private boolean list(TreeItem parent) {
		parent.removeAll();
		if (ftp != null && ftp.isLogin()) {
			List<FileEntry> lst = ftp.list();
			if (lst == null) {
				return false;
			}
			for (FileEntry fe : lst) {
				// Only directory entries go into the tree; files are skipped.
				if (fe.getType() != FileEntry.Type.PATH) {
					continue;
				}
				TreeItem it = new TreeItem(parent, SWT.NONE);
				it.setImage(folderImage);
				it.setText(fe.getName());
				new TreeItem(it, SWT.NONE);// 默认允许展开
			}
			parent.setData(ItemFlag.FILLED);
			return true;
		}
		return false;
	}

}
