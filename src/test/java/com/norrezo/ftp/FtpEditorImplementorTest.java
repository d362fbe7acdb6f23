/*
 * Builds FtpEditorImplementor in a fresh shell for each test. A temporary local home holds a.txt,
 * dir/c.txt and a small SCL file local.cid, and the shared embedded server holds tffs0/a.txt and
 * tffs0/sub/b.txt. Widgets are found by position: tool bar, table and combo index 0 belong to the
 * local pane and index 1 to the device pane, while buttons are matched by label. Dialogs are
 * answered by onShell callbacks registered before the click that opens them. Their label texts go
 * into messages for later assertions.
 */
package com.norrezo.ftp;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.found.common.event.EventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FTP editor as a host builds it, driven through its tool bars and dialogs. */
class FtpEditorImplementorTest {
	static TestSupport device;
	/**
	 * Only a path for the account file; the file itself is deleted right after creation, so the
	 * editor starts without saved accounts.
	 */
	static File accounts;
	Shell shell;
	FtpEditorImplementor part;
	/**
	 * Label texts from each answered dialog, in the order the dialogs were answered.
	 */
	List<String> messages = new ArrayList<String>();

	@TempDir
	File home;

	@BeforeAll
	static void start() throws Exception {
		device = new TestSupport();
		accounts = File.createTempFile("ftpaccount", "");
		accounts.delete();
		System.setProperty("ftp.accountfile", accounts.getPath());
	}

	@AfterAll
	static void stop() {
		device.stop();
		System.clearProperty("ftp.accountfile");
	}

	@BeforeEach
	void build() throws Exception {
		// Rewritten before each test because earlier tests delete or change device files;
		// configured.cid is removed so upload tests start without a device copy.
		TestSupport.write(new File(device.home, "tffs0/a.txt"), "device a");
		TestSupport.write(new File(device.home, "tffs0/sub/b.txt"), "device b");
		new File(device.home, "tffs0/configured.cid").delete();
		TestSupport.write(new File(home, "a.txt"), "local a");
		TestSupport.write(new File(home, "dir/c.txt"), "c");
		TestSupport.write(new File(home, "local.cid"), "<SCL><IED name=\"P1\" type=\"T1\"/></SCL>");
		shell = new Shell(TestSupport.display());
		shell.setLayout(new GridLayout());
		part = new FtpEditorImplementor();
		part.setHomePath(home.getPath());
		// Another loopback address than the manager's own default, so the dialog is given it.
		part.setDefaultHost("127.0.0.2");
		part.createPartControl(shell);
		shell.setSize(900, 600);
		shell.open();
	}

	@AfterEach
	void close() {
		part.dispose();
		shell.dispose();
	}

	/**
	 * First item on tool bar number bar whose text matches, or null if none does.
	 */
	ToolItem tool(int bar, String text) {
		for (ToolItem item : TestSupport.all(shell, ToolBar.class).get(bar).getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		return null;
	}

	Table table(int index) {
		return TestSupport.all(shell, Table.class).get(index);
	}

	Combo path(int index) {
		return TestSupport.all(shell, Combo.class).get(index);
	}

	static List<String> names(Table table) {
		List<String> names = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			names.add(item.getText(0));
		}
		return names;
	}

	static void select(Table table, String... names) {
		List<TableItem> items = new ArrayList<TableItem>();
		for (TableItem item : table.getItems()) {
			if (List.of(names).contains(item.getText(0))) {
				items.add(item);
			}
		}
		table.setSelection(items.toArray(new TableItem[0]));
	}

	/**
	 * The table sees a double click as SWT.DefaultSelection; the event names no item, so the test
	 * relies on the selection set just before it.
	 */
	static void doubleClick(Table table, String name) {
		select(table, name);
		table.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Answers the next dialog with this title, noting its message. */
	void answer(String title, int button) {
		TestSupport.onShell(title, s -> {
			// Every label is recorded, so the dialog's message is in messages along with any other
			// label text.
			TestSupport.all(s, Label.class).forEach(l -> messages.add(l.getText()));
			TestSupport.press(s, button);
		});
	}

	/** Connects through the connection dialog; returns the host the dialog showed. */
	String connect(String password) {
		String[] shown = new String[1];
		TestSupport.onShell("连接参数", s -> {
			List<Text> texts = TestSupport.editableTexts(s);
			// Read before being overwritten, so callers can check that setDefaultHost reached the
			// dialog.
			shown[0] = texts.get(0).getText();
			texts.get(0).setText("127.0.0.1");
			texts.get(1).setText(String.valueOf(device.port));
			texts.get(2).setText(TestSupport.USER);
			texts.get(3).setText(password);
			TestSupport.<CCombo>find(s, c -> c instanceof CCombo).setText("/tffs0");
			TestSupport.press(s, IDialogConstants.OK_ID);
		});
		// The callback is registered above because the click opens the connection dialog modally.
		TestSupport.click(tool(1, "连接"));
		return shown[0];
	}

	@Test
	void localPaneNavigates() {
		Table local = table(0);
		// The local pane opens at the home path set on the part.
		assertTrue(names(local).containsAll(List.of("a.txt", "dir", "local.cid")));
		assertEquals(home.getPath(), path(0).getText());
		doubleClick(local, "dir");
		assertEquals(List.of("c.txt"), names(local));
		TestSupport.click(tool(0, "向上"));
		assertEquals(home.getPath(), path(0).getText());
		TestSupport.click(tool(0, "我的电脑"));
		assertEquals("我的电脑", path(0).getText());
		// In the 我的电脑 view each row is a drive, named as such in the third column.
		assertEquals("驱动器", local.getItem(0).getText(2));
		path(0).setText(new File(home, "dir").getPath());
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// Enter in the path combo navigates to the typed folder.
		path(0).notifyListeners(SWT.KeyDown, enter);
		assertEquals(List.of("c.txt"), names(local));
		// 配置目录 leads to a listing that includes local.cid.
		TestSupport.click(tool(0, "配置目录"));
		assertTrue(names(local).contains("local.cid"));
		// Clicking the second column header re-sorts the table so that the folder dir comes first.
		TestSupport.click(table(0).getColumn(1));
		assertEquals("dir", local.getItem(0).getText(0));
	}

	@Test
	void localDeleteAfterConfirmation() {
		select(table(0), "a.txt", "dir");
		// Answered before the click because the confirmation is modal; OK lets both a file and a
		// whole folder be removed.
		answer("确认", IDialogConstants.OK_ID);
		TestSupport.click(tool(0, "删除"));
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "dir").exists());
		assertEquals(List.of("local.cid"), names(table(0)));
	}

	@Test
	void connectListsDeviceThenClose() throws Exception {
		// A wrong password is answered with an error dialog, and the connect tool stays enabled so
		// the user can try again.
		answer("错误", IDialogConstants.OK_ID);
		assertEquals("127.0.0.2", connect("wrong"));
		assertTrue(messages.contains("登录FTP失败，请确认用户名，密码以及远程路径等参数是否正确"), messages.toString());
		assertTrue(tool(1, "连接").getEnabled());

		connect(TestSupport.PASSWORD);
		Table remote = table(1);
		assertEquals("/tffs0", path(1).getText());
		assertTrue(names(remote).containsAll(List.of("a.txt", "sub")));
		assertFalse(tool(1, "连接").getEnabled());
		// A successful login is saved to the account file as user@host:port/path, followed by a
		// bar and further fields.
		assertTrue(TestSupport.read(accounts).startsWith("ftp@127.0.0.1:" + device.port + "/tffs0|"));

		doubleClick(remote, "sub");
		assertEquals("/tffs0/sub", path(1).getText());
		assertEquals(List.of("b.txt"), names(remote));
		TestSupport.write(new File(device.home, "tffs0/sub/new.txt"), "n");
		// A file made on the server after the listing shows up only after 刷新.
		TestSupport.click(tool(1, "刷新"));
		assertTrue(names(remote).contains("new.txt"));

		// Closing reverses the connected state: connect is enabled, close is disabled and the
		// device table is greyed out.
		TestSupport.click(tool(1, "关闭"));
		assertTrue(tool(1, "连接").getEnabled());
		assertFalse(tool(1, "关闭").getEnabled());
		assertFalse(remote.getEnabled());
	}

	@Test
	void downloadFromDeviceAsksBeforeOverwriting() throws Exception {
		connect(TestSupport.PASSWORD);
		select(table(1), "a.txt", "sub");
		answer("确认", IDialogConstants.OK_ID);
		// The device pane's 上传 button copies the selected device file and folder into the local
		// folder, including sub's contents. The confirmation answered above covers overwriting the
		// existing local a.txt.
		TestSupport.click(tool(1, "上传"));
		assertEquals("device a", TestSupport.read(new File(home, "a.txt")));
		assertEquals("device b", TestSupport.read(new File(home, "sub/b.txt")));
		assertTrue(names(table(0)).contains("sub"));
	}

	@Test
	void uploadCidComparesWithTheDevicesCopy() throws Exception {
		connect(TestSupport.PASSWORD);
		// With nothing selected locally, 下装 only warns that no .ccd or .cid file has been chosen.
		table(0).deselectAll();
		answer("警告", IDialogConstants.OK_ID);
		TestSupport.click(tool(0, "下装"));
		assertTrue(messages.contains("尚未选择任何.ccd、.cid文件！"), messages.toString());

		select(table(0), "local.cid");
		// The first upload finds no configured.cid on the device and stores local.cid there under
		// that name.
		answer("成功", IDialogConstants.OK_ID);
		TestSupport.click(tool(0, "下装"));
		assertTrue(messages.contains("下装成功"), messages.toString());
		File configured = new File(device.home, "tffs0/configured.cid");
		assertEquals(TestSupport.read(new File(home, "local.cid")), TestSupport.read(configured));

		// The device copy now differs in the IED type. The next upload shows a confirmation naming
		// both T1 and T2, then a comparison shell with two text panes, the second holding the
		// device's copy.
		TestSupport.write(configured, "<SCL><IED name=\"P1\" type=\"T2\"/></SCL>");
		List<String> compared = new ArrayList<String>();
		answer("确认", IDialogConstants.OK_ID);
		TestSupport.onShell("文件比较", s -> {
			TestSupport.all(s, Text.class).forEach(t -> compared.add(t.getText()));
			// Registered inside the comparison callback so that the success dialog, which opens
			// after OK, is answered too.
			answer("成功", IDialogConstants.OK_ID);
			TestSupport.press(s, IDialogConstants.OK_ID);
		});
		TestSupport.click(tool(0, "下装"));
		assertTrue(messages.stream().anyMatch(m -> m.contains("T1") && m.contains("T2")), messages.toString());
		assertEquals(2, compared.size());
		assertTrue(compared.get(1).contains("T2"));
		// After confirming, the local T1 version has replaced the device's T2 copy.
		assertTrue(TestSupport.read(configured).contains("T1"));

		// The device's copy can't be fetched: a warning, and nothing is compared or sent.
		configured.delete();
		// A folder with the same name makes fetching the device copy fail.
		configured.mkdir();
		select(table(0), "local.cid");
		// Two warnings are answered and a cancel is queued for any comparison shell, so the test
		// cannot stall on whichever dialogs appear; the folder left in place shows nothing was
		// sent.
		answer("警告", IDialogConstants.OK_ID);
		answer("警告", IDialogConstants.OK_ID);
		TestSupport.onShell("文件比较", s -> TestSupport.press(s, IDialogConstants.CANCEL_ID));
		TestSupport.click(tool(0, "下装"));
		assertTrue(messages.contains("获取装置上的configured.cid失败！"), messages.toString());
		assertTrue(configured.isDirectory());
	}

	@Test
	void deviceDeleteOfFolderTree() {
		connect(TestSupport.PASSWORD);
		select(table(1), "sub");
		answer("确认", IDialogConstants.OK_ID);
		// Deleting a device folder removes its whole tree, including b.txt, and drops it from the
		// listing.
		TestSupport.click(tool(1, "删除"));
		assertFalse(new File(device.home, "tffs0/sub").exists());
		assertFalse(names(table(1)).contains("sub"));
	}

	@Test
	void disconnectAndReconnectEvents() {
		connect(TestSupport.PASSWORD);
		doubleClick(table(1), "sub");
		// The editor reacts to events on EventManager's shared default. A disconnect re-enables
		// connect, and a reconnect logs in again at /tffs0 rather than at the sub folder that was
		// open.
		EventManager.getDefault().notify(FtpConstants.EVENT_DISCONNECT, null);
		assertTrue(tool(1, "连接").getEnabled());
		EventManager.getDefault().notify(FtpConstants.EVENT_RECONNECT, null);
		assertFalse(tool(1, "连接").getEnabled());
		assertEquals("/tffs0", path(1).getText());
		assertTrue(names(table(1)).contains("a.txt"));
		// After dispose the editor no longer reacts, so the disconnect event leaves connect
		// disabled.
		part.dispose();
		EventManager.getDefault().notify(FtpConstants.EVENT_DISCONNECT, null);
		assertFalse(tool(1, "连接").getEnabled());
	}
}
