/*
 * Builds and wires the actions, toolbar, context menu and listeners of the local file table.
 * Navigation (double click, choosing or typing a path in the combo, the home, computer-root and up
 * actions) changes the LocalClient's directory. It then reloads the table through flash and writes
 * the resulting path back into the combo. The download action sends at most one .cid and one .ccd
 * file to the FTP server's current directory under fixed names, after comparing each with the
 * server's existing copy. It reports the result and asks the manager to refresh the FTP table. The
 * manager calls refreshActionsState to keep that action enabled only while logged in.
 */
package com.norrezo.ftp.ui;

import com.norrezo.business.scl.util.CfgCompareUtil;
import com.norrezo.found.common.Constants;
import com.norrezo.found.common.event.EventManager;
import com.norrezo.found.common.util.StringUtil;
import com.norrezo.found.file.util.FileManager;
import com.norrezo.found.file.util.FileManipulate;
import com.norrezo.found.ui.util.DialogHelper;
import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.core.FileTask;
import com.norrezo.ftp.core.FtpClient;
import com.norrezo.ftp.core.LocalClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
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

/**
 * DTS工作区ftp中的本地文件列表的Action管理类
 */
public class FileTableActionGroup extends ActionGroup {
	
	/**
	 * Source of both clients and the route for refreshing the FTP table after a download.
	 */
	private FileActionGroupManager mgr;
	private TableViewer filetable;
	@SuppressWarnings("unused")
	private TableViewer ftptable;
	/**
	 * The combo holds typed or chosen paths plus the special "我的电脑" entry, which stands for the
	 * drive list rather than a real directory.
	 */
	private Combo path;
	
	private Action home;
	private Action desktop;
	private Action flash;
	private Action updir;
	private Action upload;
	private Action shell;
	private Action check;
	private Action delete;
	
	/**
	 * The UploadAction constructor reads the FTP login state, so mgr must already hold its
	 * FtpClient before this group is created.
	 */
	public FileTableActionGroup(FileActionGroupManager mgr, TableViewer filetable, Combo path) {
		this.mgr = mgr;
		this.filetable = filetable;
		this.path = path;
		this.filetable.addDoubleClickListener(new DbClickListener());
		this.path.add("我的电脑");
		this.path.add(mgr.getLocalClient().getHomePath());
		this.path.addSelectionListener(new HistorySelectionListener());
		this.path.addKeyListener(new PathEnterListener());
		
		home = new HomeAction();
		desktop = new DesktopAction();
		flash = new FlashAction();
		
		updir = new UpdirAction();
		upload = new UploadAction();
		shell = new ShellAction();
		check = new CheckAction();
		delete = new DeleteAction();
	}
	
	private class DbClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			// Only the first selected entry is used; the table and combo change only when cd into
			// that name succeeds.
			FileEntry entry = (FileEntry) sel.getFirstElement();
			LocalClient loc = mgr.getLocalClient();
			if (loc.cd(entry.getName())) {
				flash();
				path.setText(loc.getPath());
			}
		}
	}
	
	private class HistorySelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Empty text is ignored, and the root label is handled with cdroot because it is not a
			// path cd could resolve.
			String dir = path.getText();
			if (dir.equals("")) return;
			LocalClient loc = mgr.getLocalClient();
			if (dir.equals("我的电脑")) {
				loc.cdroot();
				flash();
				path.setText("我的电脑");
			} else {
				if (loc.cd(dir)) {
					flash();
					path.setText(loc.getPath());
				}
			}
		}
	}
	
	private class PathEnterListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			// Only the Enter key triggers navigation, with the same handling as choosing an entry
			// from the combo list.
			if (e.keyCode == SWT.CR) {
				String dir = path.getText();
				if (dir.equals("")) return;
				LocalClient loc = mgr.getLocalClient();
				if (dir.equals("我的电脑")) {
					loc.cdroot();
					flash();
					path.setText("我的电脑");
				} else {
					if (loc.cd(dir)) {
						flash();
						path.setText(loc.getPath());
					}
				}
			}
		}
	}

	public void setFtptable(TableViewer t) {
		ftptable = t;
	}
	
	/**
	 * 填充工具栏按钮
	 * @param toolMgr
	 */
	public void fillActionToolBars(ToolBarManager toolMgr) {
		toolMgr.add(createActionContribution(desktop));
		toolMgr.add(createActionContribution(home));
		toolMgr.add(new Separator());
		toolMgr.add(createActionContribution(updir));
		toolMgr.add(createActionContribution(flash));
		toolMgr.add(new Separator());
		toolMgr.add(createActionContribution(upload));
		toolMgr.add(createActionContribution(delete));
		toolMgr.update(true);
	}
	
	/**
	 * 填充右击菜单
	 * @param menuMgr
	 */
	public void fillActionContextMenu(MenuManager menuMgr) {
		menuMgr.add(upload);
		menuMgr.add(delete);
		menuMgr.add(new Separator());
		menuMgr.add(shell);
		menuMgr.add(new Separator());
		menuMgr.add(flash);
		Table tb = filetable.getTable(); 
		Menu menu = menuMgr.createContextMenu(tb);
		tb.setMenu(menu);
	}
	
	private ActionContributionItem createActionContribution(IAction act) {
		ActionContributionItem item = new ActionContributionItem(act);
		// MODE_FORCE_TEXT makes the toolbar button show its label text along with any image.
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		return item;
	}
	
	private class HomeAction extends Action {
		public HomeAction() {
			this.setText("配置目录");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("HOME"));
		}

		public void run() {
			LocalClient loc = mgr.getLocalClient();
			// Goes to the same home path that the constructor put into the combo list.
			if (loc.cd(loc.getHomePath())) {
				flash();
				path.setText(loc.getPath());
			}
		}
	}
	
	private class DesktopAction extends Action {
		public DesktopAction() {
			this.setText("我的电脑");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("DESKTOP"));
		}

		public void run() {
			LocalClient loc = mgr.getLocalClient();
			// cdroot reports no success value, so the table and combo are always updated.
			loc.cdroot();
			flash();
			path.setText("我的电脑");
		}
	}
	
	private class FlashAction extends Action {
		public FlashAction() {
			this.setText("刷新");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("FLASH"));
		}

		public void run() {
			flash();
		}
	}
	
	private class UpdirAction extends Action {
		public UpdirAction() {
			this.setText("向上");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("UPDIR"));
		}

		public void run() {
			LocalClient loc = mgr.getLocalClient();
			if (loc.cdup()) {
				flash();
				path.setText(loc.getPath());
			}
		}
	}
	
	private class UploadAction extends Action {
		public UploadAction() {
			this.setText("下装");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("DOWNLOAD"));
			// Sets only the initial state; later changes come from refreshActionsState.
			this.setEnabled(mgr.getFtpClient().isLogin());
		}

		@SuppressWarnings("unchecked")
		public void run() {
			IStructuredSelection sel = (IStructuredSelection) filetable.getSelection();
			if (sel.size() > 0) {
				FtpClient ftp = mgr.getFtpClient();
				// Login is checked again at run time because the enabled state may be stale.
				if (!ftp.isLogin()) {
					return;
				}
				LocalClient loc = mgr.getLocalClient();
				Object[] lst = sel.toArray();
				List<FileTask> fls = new ArrayList<FileTask>();
				FileTask cidTask = null, ccdTask = null;
				// Only FILE entries ending in .cid or .ccd are considered; other selected entries
				// are skipped silently.
				for (int i = 0; i < lst.length; i++) {
					FileEntry entry = (FileEntry) lst[i];
					if (entry.getType() == FileEntry.Type.FILE) {
						if (entry.getName().endsWith(".cid")) {
							// cidTask is set only when checkUploadFile accepted an earlier .cid,
							// so a declined first .cid does not block a second one; the same holds
							// for .ccd below.
							if (cidTask != null) {
								DialogHelper.showWarning("下装文件中有且只能有一个.cid文件！");
								return;
							}
							// The check may open warning, confirm and compare dialogs; a false
							// result leaves this file out of the download.
							if (checkUploadFile(entry, ".cid")) {
								cidTask = createFileTask(loc, entry, ".cid");
								fls.add(cidTask);
							}
						} else if (entry.getName().endsWith(".ccd")) {
							if (ccdTask != null) {
								DialogHelper.showWarning("下装文件中有且只能有一个.ccd文件！");
								return;
							}
							if (checkUploadFile(entry, ".ccd")) {
								ccdTask = createFileTask(loc, entry, ".ccd");
								fls.add(ccdTask);
							}
						}
					}
				}
				if (fls.size() < 1) {
					DialogHelper.showWarning("未发现合法的.ccd、.cid文件或被取消，下装已终止！");
					return;
				}
				// The returned list is treated as the tasks that failed: null or empty means every
				// file was sent.
				fls = ftp.putFiles(fls);
				if (fls != null && fls.size() > 0) {
					String txt = "以下文件或文件夹在传输中出现错误，发送失败：\n\n";
					for (int i = 0; i < fls.size(); i++) {
						txt += fls.get(i).getDstFile() + "\n";
						// Names are appended for indexes 0 to 11, then "..." and the total are
						// added, so at most 12 names appear; exactly 12 failures still get the
						// total line.
						if (i > 10) {
							txt += "...\n";
							txt += String.format("共计 %d 个文件或文件夹", fls.size());
							break;
						}
					}
					MessageDialog.openError(filetable.getControl().getShell(),
							"错误", txt);
					// Any failure also publishes a "disconnect" event with a null payload.
					EventManager.getDefault().notify(
							"disconnect", null);
				} else {
					MessageDialog.openInformation(filetable.getControl()
							.getShell(), "成功", "下装成功");
				}
				// The FTP table is refreshed after both success and failure.
				mgr.flashFtpTable();
			} else {
				DialogHelper.showWarning("尚未选择任何.ccd、.cid文件！");
				return; 
			}
		}
		
		private FileTask createFileTask(LocalClient loc, FileEntry entry, String suffix) {
			// Each file is first copied into the temp directory as configured.cid or
			// configured.ccd, so the remote file always gets that fixed name in the FTP current
			// directory, whatever the local name was; the size comes from the local entry.
			String path = Constants.tempDir + "configured" + suffix;
			FileManipulate.copyByChannel(loc.getPath(entry.getName()), path);
			return new FileTask(path, mgr.getFtpClient()
					.getPath()
					+ "/" + "configured" + suffix, entry.getLength());
		}
	}
	
	private class ShellAction extends Action {
		public ShellAction() {
			this.setText("查看当前目录");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("FOLDER"));
		}

		public void run() {
			LocalClient loc = mgr.getLocalClient();
			loc.openShell(loc.getPath());
		}
	}
	
	private class CheckAction extends Action {
		public CheckAction() {
			this.setText("校验");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("CHECK"));
		}

		public void run() {
			LocalClient loc = mgr.getLocalClient();
			// Reloads the table with list(), while flash uses fastlist().
			List<FileEntry> lst = loc.list();
			filetable.setInput(lst);
		}
	}
	
	private class DeleteAction extends Action {
		public DeleteAction() {
			this.setText("删除");
			this.setHoverImageDescriptor(ImageContent
					.getImageDescriptor("DELETE"));
		}

		public void run() {
			IStructuredSelection sel = (IStructuredSelection) filetable.getSelection();
			if (sel.size() > 0) {
				// One confirmation covers the whole selection; files are removed with File.delete
				// and folders with FileManipulate.deleteDir, drive entries are skipped, and
				// anything that failed to delete still appears after the refresh.
				if (!MessageDialog.openConfirm(filetable.getControl().getShell(), "确认", "请确认是否要删除该文件")) {
					return;
				}
				LocalClient loc = mgr.getLocalClient();
				Object[] lst = sel.toArray();
				for (int i = 0; i < lst.length; i++) {
					FileEntry entry = (FileEntry) lst[i];
					if (entry.getType() == FileEntry.Type.FILE) {
						File fl = new File(loc.getPath(entry.getName()));
						fl.delete();
					} else if (entry.getType() == FileEntry.Type.PATH) {
						FileManipulate.deleteDir(new File(loc.getPath(entry.getName())));
					}
				}
				flash();
			}
		}
	}

	/**
	 * Replaces the table input with the current directory listing; it does not change the combo
	 * text, so callers that changed directory set it themselves.
	 */
	private void flash() {
		LocalClient loc = mgr.getLocalClient();
		List<FileEntry> lst = loc.fastlist();
		filetable.setInput(lst);
	}


	/**
	 * Enables the download action exactly when the FTP client reports a login.
	 */
	public void refreshActionsState() {
		FtpClient ftp = mgr.getFtpClient();
		boolean login = ftp.isLogin();
		upload.setEnabled(login);
	}
	
	public void flashFile() {
		flash();
	}
	
	/**
	 * Returns true at once when the server has no configured<suffix> file. Otherwise it downloads
	 * the server copy to the temp directory (a failed download warns and returns false) and may
	 * warn about a type mismatch. It then returns true only when the compare dialog returns OK.
	 */
	private boolean checkUploadFile(FileEntry floc, String subFix) {
		FtpClient ftp = mgr.getFtpClient();
		if (!ftp.isLogin()) {
			DialogHelper.showWarning("FTP未登录或连接已中断！");
			return false;
		}
		FileEntry fhost = new FileEntry();
		fhost.setName("configured" + subFix);
		boolean exists = false;
		// The server's current directory is searched by exact name only; fhost carries nothing but
		// that name, so its length in the download task is the default of a new FileEntry.
		List<FileEntry> hostfiles = ftp.fastList(ftp.getPath());
		if (hostfiles != null) {
			for (FileEntry hostf : hostfiles) {
				if (hostf.getName().equals(fhost.getName())) {
					exists = true;
					break;
				}
			}
		}
		if (exists) { //存在
			LocalClient loc = mgr.getLocalClient();
			List<FileTask> fls = new ArrayList<FileTask>();
			String hostFile = Constants.tempDir + fhost.getName();
			// Backslashes are turned into forward slashes in the local temp path used as the
			// download target.
			hostFile = hostFile.replace("\\", "/");
			fls.add(new FileTask(ftp.getPath() + "/" + fhost.getName(), hostFile, fhost
					.getLength()));
			fls = ftp.getFiles(fls);
			// Without the server copy there is nothing to compare with.
			if (fls != null && fls.size() > 0) {
				DialogHelper.showWarning("获取装置上的" + fhost.getName() + "失败！");
				return false;
			}
			String localFile = loc.getPath(floc.getName());
			
			// An empty message means no type mismatch was found; otherwise the user must confirm,
			// and cancelling rejects this file.
			String msg = compareType(localFile, hostFile);
			if (!StringUtil.isEmpty(msg) && !DialogHelper.showConfirm(msg + "\n确定要下装吗？")) {
				return false;
			}
			
			try {
				// The calling thread pauses one second here and again after both files are read.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Both files are read as UTF-8 and shown side by side; only an OK from the compare
			// dialog accepts the file.
			String locContent = FileManager.readFileByCharset(localFile,
					"UTF-8");
			String hostContent = FileManager
					.readFileByCharset(hostFile, "UTF-8");
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (DialogHelper.showCompareDlg(floc.getName(), locContent,
					fhost.getName(), hostContent) == Window.OK) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The comparison is chosen by the local file's suffix; any other suffix gives an empty string,
	 * which the caller treats as no warning.
	 */
	private String compareType(String local, String host) {
		if (local.endsWith(".cid")) {
			return CfgCompareUtil.compareTypeInCID(local, host);
		} else if (local.endsWith(".ccd")) {
			return CfgCompareUtil.compareTypeInCCD(local, host);
		} else {
			return "";
		}
	}
	
}
