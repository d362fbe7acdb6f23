/*
 * Builds a side-by-side local and remote file browser in a SashForm. The local pane uses
 * LocalClient and the remote pane uses FtpClient. Each pane has a path combo, a sortable
 * five-column table and a toolbar. One FileActionGroupManager holds both clients and both action
 * groups, which lets each pane's actions reach the other pane. setHomePath and setDefaultHost only
 * take effect if called before createPartControl, because that method reads them. dispose
 * unregisters the remote action group and logs out of any open session.
 */
package com.norrezo.ftp;

import com.norrezo.found.common.event.EventManager;
import com.norrezo.ftp.core.FtpClient;
import com.norrezo.ftp.core.LocalClient;
import com.norrezo.ftp.ui.FileActionGroupManager;
import com.norrezo.ftp.ui.FileEntryContentProvider;
import com.norrezo.ftp.ui.FileEntryLableProvider;
import com.norrezo.ftp.ui.FileTableActionGroup;
import com.norrezo.ftp.ui.FileViewerSortSelectionListener;
import com.norrezo.ftp.ui.FileViewerSorter;
import com.norrezo.ftp.ui.FtpTableActionGroup;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;

public class FtpEditorImplementor {
	/**
	 * Starts as the user's home directory. createPartControl copies it into the LocalClient and
	 * opens the local pane there.
	 */
	private String homePath = System.getProperty("user.home");
	private String hostDefault = "10.10.5.1";
	private FtpClient ftp = new FtpClient("127.0.0.1");
	private LocalClient local = new LocalClient();
	/**
	 * Kept as a field so dispose can unregister the same instance that createPartControl
	 * registered with the EventManager.
	 */
	private FtpTableActionGroup ftpactions;
	
	public void setHomePath(String homePath) {
		this.homePath = homePath;
	}
	
	public void setDefaultHost(String host) {
		this.hostDefault = host;
	}
	
	/**
	 * The sash gets GridData, so the parent is expected to use a GridLayout.
	 */
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.NONE);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		local.setHomePath(homePath);
		
		FileActionGroupManager actionMgr = new FileActionGroupManager(ftp, local);
		actionMgr.setDefaultHost(hostDefault);
		// Declared outside the local block because the remote block later hands the remote viewer
		// to this group.
		FileTableActionGroup fileactions = null;
		{
			ViewForm localForm = new ViewForm(sash, SWT.NONE);
			localForm.setLayout(new FillLayout());

			Composite localContent = new Composite(localForm, SWT.NONE);
			// Two columns hold the label and the combo on the first row. Each table sets
			// horizontalSpan = 2, so it fills the full width below them.
			GridLayout localLayout = new GridLayout(2, false);
			localLayout.marginHeight = 1;
			localLayout.marginWidth = 1;
			localLayout.marginTop = 5;
			localLayout.marginLeft = 5;
			localContent.setLayout(localLayout);

			Label localLabel = new Label(localContent, SWT.NONE);
			localLabel.setText("本地路径：");
			Combo localPath = new Combo(localContent, SWT.DROP_DOWN);
			localPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			TableViewer localViewer = createTableViewer(localContent);
			GridData localData = new GridData(GridData.FILL_BOTH);
			localData.horizontalSpan = 2;
			localViewer.getControl().setLayoutData(localData);
			localViewer.setContentProvider(new FileEntryContentProvider());
			localViewer.setLabelProvider(new FileEntryLableProvider());

			fileactions = new FileTableActionGroup(actionMgr,
					localViewer, localPath);
			ToolBar localTool = new ToolBar(localForm, SWT.FLAT);
			ToolBarManager localToolMgr = new ToolBarManager(localTool);
			fileactions.fillActionToolBars(localToolMgr);
			// The context menu is filled into a new MenuManager that this class does not keep.
			fileactions.fillActionContextMenu(new MenuManager());
			actionMgr.setFileActionGroup(fileactions);

			localForm.setContent(localContent);
			localForm.setTopLeft(localTool);
			// Changes the LocalClient to the home path before showing it in the combo and
			// refreshing, so the first listing matches the displayed path.
			local.cd(local.getHomePath());
			localPath.setText(local.getHomePath());
			fileactions.flashFile();
		}
		{
			ViewForm remoteForm = new ViewForm(sash, SWT.NONE);
			remoteForm.setLayout(new FillLayout());

			Composite remoteContent = new Composite(remoteForm, SWT.NONE);
			GridLayout remoteLayout = new GridLayout(2, false);
			remoteLayout.marginHeight = 1;
			remoteLayout.marginWidth = 1;
			remoteLayout.marginTop = 5;
			remoteLayout.marginRight = 5;
			remoteContent.setLayout(remoteLayout);

			Label remoteLabel = new Label(remoteContent, SWT.NONE);
			remoteLabel.setText("服务路径：");
			Combo remotePath = new Combo(remoteContent, SWT.DROP_DOWN);
			remotePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// IS_PROT is true whenever the ftp system property is not exactly "All", including
			// when it is unset. In that case users cannot type a remote path.
			if (FtpConstants.IS_PROT) {//受限时禁止编辑服务路径
				remotePath.setEnabled(false);
			}
			
			TableViewer remoteViewer = createTableViewer(remoteContent);
			GridData remoteData = new GridData(GridData.FILL_BOTH);
			remoteData.horizontalSpan = 2;
			remoteViewer.getControl().setLayoutData(remoteData);
			remoteViewer.setContentProvider(new FileEntryContentProvider());
			remoteViewer.setLabelProvider(new FileEntryLableProvider());
			// The remote table starts disabled, and this class never enables it.
			remoteViewer.getTable().setEnabled(false);
			// The local action group also receives the remote viewer, so local actions can act on
			// the remote table.
			fileactions.setFtptable(remoteViewer);
			
			ftpactions = new FtpTableActionGroup(actionMgr, 
					remoteViewer, remotePath);
			ToolBar remoteTool = new ToolBar(remoteForm, SWT.FLAT);
			ToolBarManager remoteToolMgr = new ToolBarManager(remoteTool);
			ftpactions.fillActionToolBars(remoteToolMgr);
			ftpactions.fillActionContextMenu(new MenuManager());
			actionMgr.setFtpActionGroup(ftpactions);
			// Registered so the group receives application events such as the reconnect and
			// disconnect events. dispose removes it again.
			EventManager.getDefault().registEventHandler(ftpactions);
	
			remoteForm.setContent(remoteContent);
			remoteForm.setTopLeft(remoteTool);
		}
		// Equal weights split the width evenly between the local and remote panes.
		sash.setWeights(new int[] { 1, 1 });
	}
	
	public void dispose() {
		// ftpactions is set only in createPartControl.
		EventManager.getDefault().removeEventHandler(ftpactions);
		if (ftp.isLogin()) {
			ftp.logout();
		}
	}
	
	/**
	 * Both panes use this table. It allows multi-select, and each column gets an ascending and a
	 * descending sorter.
	 */
	private TableViewer createTableViewer(Composite parent) {
		TableViewer tv = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		Table tb = tv.getTable();
		tb.setHeaderVisible(true);
		TableLayout ly = new TableLayout();
		tb.setLayout(ly);
		// Column weights are 150, 50, 50, 100 and 100, a total of 450. The name column therefore
		// takes about a third of the width, roughly 300 pixels of a 900-pixel table.
		createTableColumn(tv, 150, "文件名", FileViewerSorter.NAME_ASC,
				FileViewerSorter.NAME_DESC);
		createTableColumn(tv, 50, "大小", FileViewerSorter.SIZE_ASC,
				FileViewerSorter.SIZE_DESC);
		createTableColumn(tv, 50, "类型", FileViewerSorter.TYPE_ASC,
				FileViewerSorter.TYPE_DESC);
		createTableColumn(tv, 100, "修改时间", FileViewerSorter.DATE_ASC,
				FileViewerSorter.DATE_DESC);
		createTableColumn(tv, 100, "备注", FileViewerSorter.STATE_ASC,
				FileViewerSorter.STATE_DESC);
		// The viewer starts sorted by name ascending, and the header arrow is set on column 0 to
		// match.
		tv.setSorter(FileViewerSorter.NAME_ASC);
		tb.setSortDirection(SWT.DOWN);
		tb.setSortColumn(tb.getColumn(0));
		return tv;
	}

	private TableColumn createTableColumn(TableViewer tv, int weight,
			String name, ViewerSorter asc, ViewerSorter desc) {
		Table tb = tv.getTable();
		// Depends on createTableViewer having installed a TableLayout first. Column data must be
		// added in the same order the columns are created.
		TableLayout ly = (TableLayout) tb.getLayout();
		ly.addColumnData(new ColumnWeightData(weight));
		TableColumn col = new TableColumn(tb, SWT.NONE);
		col.setText(name);
		// The sort listener is attached only when both sorters are given; every call in
		// createTableViewer passes both.
		if (asc != null && desc != null) {
			col.addSelectionListener(new FileViewerSortSelectionListener(tv,
					col, asc, desc));
		}
		return col;
	}
}
