/*
 * Connects a table viewer and a path combo box to the FTP client held by the manager, and offers
 * connect, disconnect, refresh, download-to-local and delete as toolbar and context-menu actions.
 * The user can navigate by double-clicking an entry, pressing Enter in the path box or picking a
 * path from its list; each of these changes directory on the client and then reloads the table and
 * path text from it. After login or logout, refreshActionsState enables the actions to match the
 * login state and asks the manager to update the local-file actions. lastFtpConfig keeps the last
 * successful connection settings so that reConnect can log in again with them.
 */
package com.norrezo.ftp.ui;

import com.norrezo.found.common.event.Context;
import com.norrezo.found.common.event.IEventHandler;
import com.norrezo.found.ui.util.DialogHelper;
import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.core.FileFactory;
import com.norrezo.ftp.core.FileStamp;
import com.norrezo.ftp.core.FileTask;
import com.norrezo.ftp.core.FtpClient;
import com.norrezo.ftp.core.LocalClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.actions.ActionGroup;

@SuppressWarnings("restriction")
public class FtpTableActionGroup extends ActionGroup implements IEventHandler {

	/**
	 * Supplies the shared FTP and local clients and is asked to refresh the local file table and
	 * its actions.
	 */
	private FileActionGroupManager mgr;

	/**
	 * Its input is a List of FileEntry from the client, or null when a listing fails.
	 */
	private TableViewer table;

	/**
	 * Shows the client's current remote path; the Enter and list-selection handlers read its text
	 * back as an absolute path.
	 */
	private Combo path;

	private Action connect;

	private Action disconn;

	private Action flash;

	private Action download;

	private Action delete;

	/**
	 * Starts as a default config, is replaced by the dialog's config after each successful login,
	 * and gets its path updated by flashFtp; reConnect reuses its user name, password and path.
	 */
	private FtpConnectConfig lastFtpConfig;

	public FtpTableActionGroup(FileActionGroupManager mgr,
			TableViewer tbviewer, Combo path) {
		super();
		this.mgr = mgr;
		this.table = tbviewer;
		this.path = path;

		// Each action constructor reads the client's login state to set its initial enabled state,
		// so mgr must already return an FTP client here.
		connect = new ConnectAction();
		disconn = new DisconnectAction();
		flash = new FlashAction();
		download = new DownloadAction();
		delete = new DeleteAction();

		table.addDoubleClickListener(new DbClickListener());
		this.path.addSelectionListener(new HistorySelectionListener());
		this.path.addKeyListener(new PathEnterListener());
		lastFtpConfig = new FtpConnectConfig();
	}

	/**
	 * MODE_FORCE_TEXT shows each action's text next to its hover image; update(true) forces the
	 * toolbar to rebuild with the new items.
	 */
	public void fillActionToolBars(ToolBarManager toolMgr) {
		toolMgr.add(createActionContribution(connect));
		toolMgr.add(createActionContribution(disconn));
		toolMgr.add(new Separator());
		toolMgr.add(createActionContribution(flash));
		toolMgr.add(new Separator());
		toolMgr.add(createActionContribution(download));
		toolMgr.add(createActionContribution(delete));
		toolMgr.update(true);
	}

	/**
	 * The context menu leaves out connect and disconnect; the menu is built for the table control
	 * and installed on it.
	 */
	public void fillActionContextMenu(MenuManager menuMgr) {
		menuMgr.add(download);
		menuMgr.add(delete);
		menuMgr.add(new Separator());
		menuMgr.add(flash);

		Table tb = table.getTable();
		Menu menu = menuMgr.createContextMenu(tb);
		tb.setMenu(menu);
	}

	private ActionContributionItem createActionContribution(IAction act) {
		ActionContributionItem item = new ActionContributionItem(act);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		return item;
	}

	/**
	 * Tries to cd into the first selected entry's name relative to the current directory, and
	 * reloads the listing and path only when cd reports success; it does nothing when not logged
	 * in.
	 */
	private class DbClickListener implements IDoubleClickListener {
		public void doubleClick(DoubleClickEvent event) {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;
			
			IStructuredSelection sel = (IStructuredSelection) event
					.getSelection();
			FileEntry entry = (FileEntry) sel.getFirstElement();
			if (ftp.cd(entry.getName())) {
				table.setInput(ftp.getList());
				path.setText(ftp.getPath());
			}
		}
	}

	/**
	 * Acts only on Enter; an empty text or one not starting with "/" is ignored silently, so
	 * "/data" is tried but "data" is not.
	 */
	private class PathEnterListener extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if(e.keyCode == SWT.CR) {
				String dir = path.getText();
				if(dir.equals("") || !dir.startsWith("/"))
					return;
				
				FtpClient ftp = mgr.getFtpClient();
				if (!ftp.isLogin())
					return;
				
				if(!ftp.cd(dir))
					MessageDialog.openError(table.getControl().getShell(), "错误", "切换到指定目录失败，请确认该路径可以访问");
				else {
					table.setInput(ftp.getList());
					path.setText(ftp.getPath());
				}
			}
		}
	}
	
	/**
	 * Applies the same absolute-path check and cd as the Enter handler when an entry is chosen
	 * from the combo's list.
	 */
	private class HistorySelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			String dir = path.getText();
			if (dir.equals("") || !dir.startsWith("/"))
				return;

			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;

			if (!ftp.cd(dir))
				MessageDialog.openError(table.getControl().getShell(), "错误",
						"切换到指定目录失败，请确认该路径可以访问");
			else {
				table.setInput(ftp.getList());
				path.setText(ftp.getPath());
			}
		}
	}

	/**
	 * Opens the connect dialog prefilled with the last config, whose host is replaced by the
	 * manager's default host when the manager reports that it changed.
	 */
	private class ConnectAction extends Action {

		public ConnectAction() {
			setText("连接");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("CONNECT"));
			setEnabled(!mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpConnectDialog dlg = new FtpConnectDialog(table.getControl()
					.getShell());
			if (mgr.checkDefaultHostChanged()) {
				lastFtpConfig.setHost(mgr.getDefaultHost());
			}
			dlg.setConnectConfig(lastFtpConfig);
			if (dlg.open() == Window.OK) {
				FtpConnectConfig cfg = dlg.getConnectConfig();
				FtpClient ftp = mgr.getFtpClient();
				ftp.setHost(cfg.getHost(), cfg.getPort());
				if (ftp.login(cfg.getUsername(), cfg.getPassword())) {
					String pwd = ftp.pwd();
					String cfgpath = cfg.getPath();
					// If the server's working directory already equals the configured path, only
					// setPath is called; otherwise the client does a cd, and setPath is called
					// with the configured path only when pwd still differs afterwards.
					if(cfgpath.equals(pwd))
						ftp.setPath(pwd);
					else {
						ftp.cd(cfgpath);
						pwd = ftp.pwd();
						if(!cfgpath.equals(pwd))
							ftp.setPath(cfgpath);
					}
					// The config is kept and added to history only after a successful login.
					lastFtpConfig = cfg;
					FtpConnectDialog.addHistory(cfg);
					// A null listing still goes to the table and shows an error, but unlike
					// flashFtp this does not disconnect.
					List<FileEntry> lst = ftp.fastList(ftp.getPath());
					table.setInput(lst);
					path.setText(ftp.getPath());
					if(lst == null)
						MessageDialog.openError(table.getControl().getShell(), "错误", "获取文件列表时出现通讯异常，文件列表获取失败");
				}
				else {
					// logout after a failed login puts the client back into a logged-out state
					// before the error is shown.
					ftp.logout();
					MessageDialog.openError(table.getControl().getShell(), "错误", "登录FTP失败，请确认用户名，密码以及远程路径等参数是否正确");
				}
				// Runs after both success and failure so the buttons reflect the outcome.
				refreshActionsState();
			}
		}
	}

	private class DisconnectAction extends Action {

		public DisconnectAction() {
			setText("关闭");
			setHoverImageDescriptor(ImageContent
					.getImageDescriptor("DISCONNECT"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			ftp.logout();
			// Passing null makes clearStamp reset any existing stamp list, whatever its path.
			clearStamp(null);
			refreshActionsState();
		}
	}

	/**
	 * Changes to the client's home path and reloads the table, or shows an error if cd fails.
	 */
	@SuppressWarnings("unused")
	private class HomeAction extends Action {

		public HomeAction() {
			setText("配置目录");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("HOME"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;

			if (!ftp.cd(FtpClient.getHomePath()))
				MessageDialog.openError(table.getControl().getShell(), "错误",
						"切换到配置目录失败，请确认远方服务器是否是装置");
			else {
				table.setInput(ftp.getList());
				path.setText(ftp.getPath());
			}
		}
	}

	@SuppressWarnings("unused")
	private class RecordAction extends Action {

		public RecordAction() {
			setText("录波目录");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("RECORD"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;

			// getRecordPath66 is tried only if getRecordPath fails, and the error appears only
			// when both fail.
			if (!ftp.cd(FtpClient.getRecordPath())
					&& !ftp.cd(FtpClient.getRecordPath66()))
				MessageDialog.openError(table.getControl().getShell(), "错误",
						"切换到录波目录失败，请确认远方服务器是否是装置");
			else {
				table.setInput(ftp.getList());
				path.setText(ftp.getPath());
			}
		}
	}

	@SuppressWarnings("unused")
	private class UpdirAction extends Action {

		public UpdirAction() {
			setText("向上");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("UPDIR"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;

			// pwd is called after cdup and before the listing and path are read back.
			if (ftp.cdup()) {
				ftp.pwd();
				table.setInput(ftp.getList());
				path.setText(ftp.getPath());
			}
		}
	}

	private class DeleteAction extends Action {

		public DeleteAction() {
			setText("删除");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("DELETE"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			IStructuredSelection sel = (IStructuredSelection) table
					.getSelection();
			if (sel.size() > 0) {
				FtpClient ftp = mgr.getFtpClient();
				if (!ftp.isLogin())
					return;

				if (!MessageDialog.openConfirm(table.getControl().getShell(),
						"确认", "请确认是否要删除该文件"))
					return;

				Object[] lst = sel.toArray();
				List<FileTask> fls = new ArrayList<FileTask>();
				// Each task's source is the current directory + "/" + name with an empty target;
				// directory entries get the extra true flag, and entries of any other type are
				// skipped.
				for (int i = 0; i < lst.length; i++) {
					FileEntry entry = (FileEntry) lst[i];
					if (entry.getType() == FileEntry.Type.FILE)
						fls.add(new FileTask(ftp.getPath() + "/"
								+ entry.getName(), "", entry.getLength()));
					else if (entry.getType() == FileEntry.Type.PATH)
						fls.add(new FileTask(ftp.getPath() + "/"
								+ entry.getName(), "", entry.getLength(), true));
				}
				// delFiles returns the tasks that failed; null or empty means no failures are
				// reported.
				fls = ftp.delFiles(fls);
				if (fls != null && fls.size() > 0) {
					String txt = "以下文件或文件夹在从服务器删除中出现错误，删除失败：\n\n";
					for (int i = 0; i < fls.size(); ++i) {
						txt += fls.get(i).getSrcFile() + "\n";
						// The check comes after appending, so entries 0 to 11 are listed; with 20
						// failures, 12 names appear, then "..." and a total of 20.
						if (i > 10) {
							txt += "...\n";
							txt += String.format("共计 %d 个文件或文件夹", fls.size());
							break;
						}
					}
					MessageDialog.openError(table.getControl().getShell(), "错误", txt);
					// After the error the session is closed; flashFtp then returns early if the
					// client reports it is no longer logged in.
					disConnect();
				}
				flashFtp();
			}
		}
	}

	/**
	 * 重新连接
	 * 
	 * @return True：成功。False：失败
	 */
	private boolean reConnect() {
		// Logs out first, then logs in with lastFtpConfig's credentials; setHost is not called
		// again here.
		disConnect();
		
		FtpClient ftp = mgr.getFtpClient();
		FtpConnectConfig cfg = this.lastFtpConfig;
		if (ftp.login(cfg.getUsername(), cfg.getPassword())) {
			// cd runs only when the working directory differs from the saved path, and its result
			// is not checked; a failed login returns false without a dialog.
			if(!cfg.getPath().equals(ftp.pwd()))
				ftp.cd(cfg.getPath());
			refreshActionsState();
			flashFtp();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reuses the disconnect action's run so that logout, stamp clearing and the action-state
	 * refresh happen the same way every time.
	 */
	private void disConnect() {
		disconn.run();
	}

	/**
	 * Accepts only a non-empty name that is not "." or ".." and has no '/' or '\\', so the name
	 * cannot add or climb directory levels when joined into a local path; "a.cid" passes, but
	 * "../x" and "dir/a" do not.
	 */
	private static boolean isSingleNameComponent(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}
	
	private class DownloadAction extends Action {

		public DownloadAction() {
			setText("上传");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("UPLOAD"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			IStructuredSelection sel = (IStructuredSelection) table
					.getSelection();
			// An empty selection skips the transfer and shows a warning instead.
			if (sel.size() > 0) {
				FtpClient ftp = mgr.getFtpClient();
				if (!ftp.isLogin())
					return;
				LocalClient loc = mgr.getLocalClient();
				Object[] lst = sel.toArray();
				List<FileTask> fls = new ArrayList<FileTask>();
				for (int i = 0; i < lst.length; i++) {
					FileEntry entry = (FileEntry) lst[i];
					// Entries whose names fail the single-component check are skipped without
					// notice.
					if (!isSingleNameComponent(entry.getName()))
						continue;
					String localpath = loc.getPath(entry.getName());
					// If a local file already exists the user is asked to confirm; declining skips
					// only that entry.
					if (new File(localpath).exists()) {
						if (!DialogHelper.showConfirm(entry.getName()
								+ "本地已存在，确认覆盖吗？"))
							continue;
					}
					if (entry.getType() == FileEntry.Type.FILE)
						fls.add(new FileTask(ftp.getPath() + "/"
								+ entry.getName(), loc.getPath(entry.getName()),
								entry.getLength()));
					else if (entry.getType() == FileEntry.Type.PATH)
						fls.add(new FileTask(ftp.getPath() + "/"
								+ entry.getName(), loc.getPath(entry.getName()),
								entry.getLength(), true));
				}
				// getFiles returns the failed tasks; the local table is refreshed before any error
				// so that completed files show up.
				fls = ftp.getFiles(fls);
				mgr.flashFileTable();
				if (fls != null && fls.size() > 0) {
					String txt = "以下文件或文件夹在传输中出现错误，接收失败：\n\n";
					for (int i = 0; i < fls.size(); ++i) {
						txt += fls.get(i).getSrcFile() + "\n";
						// As in delete, at most 12 names are listed before the ellipsis and the
						// total.
						if (i > 10) {
							txt += "...\n";
							txt += String.format("共计 %d 个文件或文件夹", fls.size());
							break;
						}
					}
					MessageDialog.openError(table.getControl().getShell(), "错误", txt);
					disConnect();
				}
			}
			else
				DialogHelper.showWarning("尚未选择任何.ccd、.cid文件！");
		}
	}

	/**
	 * Selected files get a WHOLE stamp with zero arguments and directories are left out; if no
	 * file is selected, a plain list is requested instead of checklist.
	 */
	@SuppressWarnings("unused")
	private class CheckAction extends Action {

		public CheckAction() {
			setText("对比");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("CHECK"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;
			Map<String, FileStamp> fss = null;
			IStructuredSelection sel = (IStructuredSelection) table
					.getSelection();
			if (sel.size() > 0) {
				Object[] sls = sel.toArray();
				fss = new HashMap<String, FileStamp>();
				for (int i = 0; i < sls.length; i++) {
					FileEntry entry = (FileEntry) sls[i];
					if (entry.getType() == FileEntry.Type.FILE)
						fss.put(entry.getName(), new FileStamp(
								FileStamp.SeekMode.WHOLE, 0, 0));
				}
			}
			List<FileEntry> lst = null;
			if (fss != null && fss.size() > 0)
				lst = ftp.checklist(fss);
			else
				lst = ftp.list();
			table.setInput(lst);
			if(lst == null)
				MessageDialog.openError(table.getControl().getShell(), "错误", "获取文件列表时出现通讯异常，文件列表获取失败");
		}
	}

	/**
	 * Refresh runs the same flashFtp used after delete and from reConnect.
	 */
	private class FlashAction extends Action {

		public FlashAction() {
			setText("刷新");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("FLASH"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			flashFtp();
		}
	}

	/**
	 * Creates a folder with the name the user enters; a cancelled dialog or a failed mkd returns
	 * without refreshing.
	 */
	@SuppressWarnings("unused")
	private class NewAction extends Action {

		public NewAction() {
			setText("新建文件夹");
			setHoverImageDescriptor(ImageContent.getImageDescriptor("FOLDER"));
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;
			InputDialog input = new InputDialog(table.getControl().getShell(),
					"新建文件夹", "请输入新建文件名称", null, null);
			if (input.open() != Dialog.OK)
				return;
			if (!ftp.mkd(input.getValue()))
				return;
			flashFtp();
		}
	}

	/**
	 * Works only with exactly one selected entry and renames it from its old name to the entered
	 * name.
	 */
	@SuppressWarnings("unused")
	private class RenameAction extends Action {

		public RenameAction() {
			setText("重命名");
			setEnabled(mgr.getFtpClient().isLogin());
		}

		public void run() {
			FtpClient ftp = mgr.getFtpClient();
			if (!ftp.isLogin())
				return;
			IStructuredSelection sel = (IStructuredSelection) table
					.getSelection();
			if (sel.size() != 1)
				return;

			Object firstSel = sel.getFirstElement();
			if (firstSel == null)
				return;
			String oldName = ((FileEntry) firstSel).getName();
			InputDialog input = new InputDialog(table.getControl().getShell(),
					"重命名", "请输入新的名称", oldName, null);
			if (input.open() != Dialog.OK)
				return;
			if (!ftp.rename(oldName, input.getValue()))
				return;
			flashFtp();
		}
	}

	/**
	 * connect is enabled only while logged out; the other four actions and the table itself are
	 * enabled only while logged in.
	 */
	public void refreshActionsState() {
		FtpClient ftp = mgr.getFtpClient();
		boolean login = ftp.isLogin();
		connect.setEnabled(!login);
		disconn.setEnabled(login);
		flash.setEnabled(login);
		download.setEnabled(login);
		delete.setEnabled(login);
		
		mgr.reflashFileActionsState();
		table.getTable().setEnabled(login);
	}

	/**
	 * A stamp list is reset when one exists and path is null or differs from its stamp path; with
	 * stamp path "/a", clearStamp("/a") keeps it and clearStamp("/b") resets it.
	 */
	private void clearStamp(String path) {
		if (FileFactory.hasStampList()
				&& (path == null || !path.equals(FileFactory.getStampPath())))
			FileFactory.resetStampList();	
	}
	
	/**
	 * Any stamp list is reset before listing, and the local table is refreshed afterwards only if
	 * one existed; a null listing shows an error and disconnects.
	 */
	public void flashFtp() {
		FtpClient ftp = mgr.getFtpClient();
		if (!ftp.isLogin())
			return;
		boolean stamp = FileFactory.hasStampList();
		if(stamp)
			FileFactory.resetStampList();
		List<FileEntry> lst = ftp.fastList(ftp.getPath());
		table.setInput(lst);
		String cpath = ftp.getPath();
		path.setText(cpath);
		// Keeps the saved path in step with the directory being viewed, so reConnect returns to
		// it.
		lastFtpConfig.setPath(cpath);
		if(stamp)
			mgr.flashFileTable();
		
		if(lst == null) {
			MessageDialog.openError(table.getControl().getShell(), "错误", "获取文件列表时出现通讯异常，文件列表获取失败");
			disConnect();
		}
	}

	/**
	 * Only the "reconnect" and "disconnect" event names are handled, other events are ignored, and
	 * reConnect's result is discarded.
	 */
	public void execute(Context context) {
		String eventName = context.getEventName();
		if ("reconnect".equals(eventName)) {
			reConnect();
		}
		else if ("disconnect".equals(eventName)) {
			disConnect();
		}
	}
}
