/*
 * Drives FtpDirectoryDialog against the embedded test FTP server. It answers the dialog's shells
 * through TestSupport.onShell callbacks registered before open() is called, because open() returns
 * only once the dialog closes. The shared server, a folder tree tffs0/sub/deep and an account file
 * path in ftp.accountfile are set up once for all tests and removed afterwards. Each test presses
 * 连接, walks the tree by sending Expand and Selection events, then checks what open() returns and
 * which host, port, account and path the dialog reports.
 */
package com.norrezo.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtpDirectoryDialogTest {
	static TestSupport device;
	static Shell shell;

	@BeforeAll
	static void start() throws Exception {
		device = new TestSupport();
		new File(device.home, "tffs0/sub/deep").mkdirs();
		shell = new Shell(TestSupport.display());
		// Set before any dialog is built and cleared in stop, so the property does not leak into
		// other test classes.
		System.setProperty("ftp.accountfile", new File(device.home, "accounts").getPath());
	}

	@AfterAll
	static void stop() {
		shell.dispose();
		device.stop();
		System.clearProperty("ftp.accountfile");
	}

	/**
	 * Direct child of parent whose text equals name, or null; it looks only one level deep.
	 */
	static TreeItem child(TreeItem parent, String name) {
		for (TreeItem item : parent.getItems()) {
			if (name.equals(item.getText())) {
				return item;
			}
		}
		return null;
	}

	/** A folder dialog given the device's host, account and this start path. */
	static FtpDirectoryDialog preset(String path) {
		FtpDirectoryDialog dlg = new FtpDirectoryDialog(shell);
		dlg.setHost("127.0.0.1", device.port);
		dlg.setAccount(TestSupport.USER, TestSupport.PASSWORD);
		dlg.setFilterPath(path);
		return dlg;
	}

	@Test
	void presetHostExpandsAndPicksAFolder() {
		FtpDirectoryDialog dlg = preset("/tffs0");
		TestSupport.onShell("浏览FTP路径", s -> {
			TestSupport.click(TestSupport.button(s, "连接"));
			Tree tree = TestSupport.find(s, c -> c instanceof Tree);
			TreeItem root = tree.getItem(0);
			// The root node shows the host followed by the preset path when that path exists on
			// the server.
			assertEquals("127.0.0.1/tffs0", root.getText());
			// The Expand event on sub lets the dialog list sub's children, so a deep item exists
			// for the Selection that follows.
			Event e = new Event();
			e.item = child(root, "sub");
			tree.notifyListeners(SWT.Expand, e);
			e = new Event();
			e.item = child(child(root, "sub"), "deep");
			tree.notifyListeners(SWT.Selection, e);
			TestSupport.press(s, IDialogConstants.OK_ID);
		});
		// open() returns after the callback has pressed OK, yielding the full path of the selected
		// folder.
		assertEquals("/tffs0/sub/deep", dlg.open());
		assertEquals("127.0.0.1", dlg.getHost());
		assertEquals(device.port, dlg.getPort());
		assertEquals(TestSupport.USER, dlg.getUsername());
		assertEquals(TestSupport.PASSWORD, dlg.getPassword());
		assertEquals("/tffs0/sub/deep", dlg.getPath());
	}

	@Test
	void unreachablePresetPathStartsAtRoot() {
		// The preset path does not exist on the server, so the tree starts at the root and tffs0
		// is one of its children.
		FtpDirectoryDialog dlg = preset("/missing");
		TestSupport.onShell("浏览FTP路径", s -> {
			TestSupport.click(TestSupport.button(s, "连接"));
			Tree tree = TestSupport.find(s, c -> c instanceof Tree);
			Event e = new Event();
			e.item = child(tree.getItem(0), "tffs0");
			tree.notifyListeners(SWT.Selection, e);
			TestSupport.press(s, IDialogConstants.OK_ID);
		});
		assertEquals("/tffs0", dlg.open());
	}

	@Test
	void connectionDialogThenCancelGivesNull() {
		FtpDirectoryDialog dlg = new FtpDirectoryDialog(shell);
		// Single-element arrays carry values out of the callbacks, since lambdas can only capture
		// effectively final locals.
		boolean[] listed = new boolean[1];
		String[] portError = new String[1];
		// With no preset host the connection dialog comes first; its editable text boxes are, in
		// order, host, port, user and password.
		TestSupport.onShell("连接参数", s -> {
			List<Text> texts = TestSupport.editableTexts(s);
			texts.get(0).setText("127.0.0.1");
			texts.get(1).setText(device.port + "x");
			texts.get(2).setText(TestSupport.USER);
			texts.get(3).setText(TestSupport.PASSWORD);
			TestSupport.<CCombo>find(s, c -> c instanceof CCombo).setText("/");
			// OK with a port such as 2121x may throw NumberFormatException. It is swallowed so the
			// dialog's error text can still be read and the port corrected before OK is pressed
			// again.
			try {
				TestSupport.press(s, IDialogConstants.OK_ID);
			} catch (NumberFormatException e) {
			}
			// The shell's data is the JFace dialog itself, which gives access to its title-area
			// error message.
			portError[0] = ((TitleAreaDialog) s.getData()).getErrorMessage();
			texts.get(1).setText(String.valueOf(device.port));
			TestSupport.press(s, IDialogConstants.OK_ID);
		});
		TestSupport.onShell("浏览FTP路径", s -> {
			TestSupport.click(TestSupport.button(s, "连接"));
			Tree tree = TestSupport.find(s, c -> c instanceof Tree);
			listed[0] = child(tree.getItem(0), "tffs0") != null;
			TestSupport.press(s, IDialogConstants.CANCEL_ID);
		});
		// Cancel makes open() return null and leaves the dialog reporting no host and port 21,
		// even though the connection did list tffs0.
		assertNull(dlg.open());
		assertEquals("端口必须为数字！", portError[0]);
		assertTrue(listed[0]);
		assertNull(dlg.getHost());
		assertEquals(21, dlg.getPort());
	}
}
