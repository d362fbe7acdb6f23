/*
 * Exercises the burn panels, BurnClient and BurnManager against embedded servers. A temporary work
 * folder holds every name in FILES, and the device's tffs0 is emptied before each test. Each
 * operation opens a progress dialog. Before the triggering click or call, whenDone registers a
 * callback that waits for that dialog's 退出 button, copies its log rows and closes it. Assertions
 * then compare device files with the work copies and check the log for particular lines and their
 * order, using row to find the first line that contains a text.
 */
package com.norrezo.ftp.burn;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.found.file.util.FileManipulate;
import com.norrezo.ftp.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.stub.StubFtpServer;

/** The burn panels and BurnManager against the embedded device. */
class BurnEditorImplementorTest {
	/**
	 * Paths relative to both the work folder and tffs0. The bak/ and IEC61850/ entries need
	 * folders created on the device, and libc.so.1 is the library that a higher-numbered copy
	 * replaces in one test.
	 */
	static final String[] FILES = { "shr_vx.out", "DPU_V3.bin", "bak/DPU_V3.bin", "fpgaImage.rbf", "shr_app.bat",
			"deviceinfo.bin", "deviceinfo.chk", "IEC61850/logcfg.xml", "IEC61850/smemcfg.xml", "IEC61850/osicfg.xml",
			"IEC61850/appMap.xml", "IEC61850/p1.cid", "IEC61850/p2.cid", "IEC61850/libc.so.1" };
	static TestSupport device;
	Shell shell;

	@TempDir
	File work;

	@BeforeAll
	static void start() throws Exception {
		device = new TestSupport();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	@BeforeEach
	void files() throws Exception {
		// Emptied and recreated so each test starts with a blank device regardless of earlier
		// uploads.
		FileManipulate.deleteDir(new File(device.home, "tffs0"));
		new File(device.home, "tffs0").mkdir();
		for (String f : FILES) {
			// Each file's content names its own path, so reading it back shows exactly which file
			// ended up where.
			TestSupport.write(new File(work, f), "content of " + f);
		}
		shell = new Shell(TestSupport.display());
		shell.setLayout(new GridLayout());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	File onDevice(String f) {
		return new File(device.home, "tffs0/" + f);
	}

	/** Closes the progress dialog with this title once its job is done, keeping its log. */
	static List<String> whenDone(String title) {
		// The list is filled later by the callback, so callers must read it only after the
		// triggering call returns.
		List<String> rows = new ArrayList<String>();
		// A shell matches only once it has the 退出 button; until then the search repeats every 100
		// ms.
		TestSupport.onShell(s -> title.equals(s.getText()) && TestSupport.button(s, "退出") != null, s -> {
			Table table = TestSupport.find(s, c -> c instanceof Table);
			for (TableItem item : table.getItems()) {
				// The first two columns are joined without a separator, so a searched text can
				// span both.
				rows.add(item.getText(0) + item.getText(1));
			}
			TestSupport.click(TestSupport.button(s, "退出"));
		});
		return rows;
	}

	/**
	 * Index of the first row containing the text, or -1; comparing two results checks order, and
	 * -1 marks an absent line.
	 */
	static int row(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	BurnEditorImplementor panel() {
		BurnEditorImplementor part = new BurnEditorImplementor();
		part.setWorkPath(work.getPath());
		part.setBackupPath(new File(work, "Backup").getPath());
		part.setHost("127.0.0.1", device.port, TestSupport.USER, TestSupport.PASSWORD, "/tffs0");
		part.createPartControl(shell);
		return part;
	}

	/**
	 * The close callback is registered before the click, which may block while the progress dialog
	 * is open.
	 */
	List<String> press(String button, String title) {
		List<String> rows = whenDone(title);
		TestSupport.click(TestSupport.button(shell, button));
		return rows;
	}

	@Test
	void downloadEraseCheckAndBackUpAll() throws Exception {
		BurnEditorImplementor part = panel();
		List<String> rows = press("下载装置文件", "下载装置文件");
		for (String f : FILES) {
			assertEquals("content of " + f, TestSupport.read(onDevice(f)), f);
		}
		// The bak folder is created before a file inside it is sent, and the top-level DPU_V3.bin
		// is sent before bak/DPU_V3.bin.
		assertTrue(row(rows, "创建路径 bak...[创建成功]") < row(rows, "正在下载 bak/DPU_V3.bin...[发送完成]"), rows.toString());
		assertTrue(row(rows, "正在下载 DPU_V3.bin") < row(rows, "正在下载 bak/DPU_V3.bin"));
		// asn1.so is not among FILES, so its check logs 文件不存在.
		assertTrue(row(rows, "正在检查 asn1.so...[文件不存在]") >= 0);
		assertEquals(-1, row(rows, "创建失败"), rows.toString());

		// The first .cid compared differs on the device: both .cid are sent again, nothing else.
		String cid = "IEC61850/" + List.of(new File(work, "IEC61850").list()).stream().filter(n -> n.endsWith(".cid")).findFirst().get();
		TestSupport.write(onDevice(cid), "changed on the device");
		rows = press("下载装置文件", "下载装置文件");
		// Exactly two sends happen: unchanged files such as shr_vx.out are compared and logged as
		// 无需下载, while the one changed .cid causes both .cid files to be sent again.
		assertEquals(2, rows.stream().filter(r -> r.contains("[发送完成]")).count(), rows.toString());
		assertEquals("content of " + cid, TestSupport.read(onDevice(cid)));
		assertTrue(row(rows, "正在比对 shr_vx.out...[无需下载]") >= 0);

		TestSupport.write(onDevice("shr_vx.out"), "changed on the device");
		// Verification compares device files with the work copies, so the changed shr_vx.out fails
		// and the untouched fpgaImage.rbf passes.
		rows = press("校验装置文件", "校验装置文件");
		assertTrue(row(rows, "正在校验 shr_vx.out...[检验失败]") >= 0, rows.toString());
		assertTrue(row(rows, "正在校验 fpgaImage.rbf...[校验通过]") >= 0);

		BurnClient client = new BurnClient();
		client.setWorkPath(work.getPath());
		client.setHost("127.0.0.1", device.port, TestSupport.USER, TestSupport.PASSWORD, "/tffs0");
		File chosen = new File(work, "chosen");
		chosen.mkdir();
		whenDone("备份装置文件");
		// saveAll copies the device files, including those in bak/ and IEC61850/, into the chosen
		// folder, so the device's changed shr_vx.out is what arrives.
		client.saveAll(chosen.getPath());
		assertEquals("changed on the device", TestSupport.read(new File(chosen, "shr_vx.out")));
		assertEquals("content of bak/DPU_V3.bin", TestSupport.read(new File(chosen, "bak/DPU_V3.bin")));
		assertEquals("content of IEC61850/p1.cid", TestSupport.read(new File(chosen, "IEC61850/p1.cid")));

		// The erase button's progress dialog has the title 删除装置文件, not its own label.
		press("擦除装置文件", "删除装置文件");
		for (String f : FILES) {
			assertFalse(onDevice(f).exists(), f);
		}
		part.dispose();
	}

	@Test
	void groupTabDownloadsItsFilesAndPicksTheHighestLibrary() throws Exception {
		// With both libc.so.1 and libc.so.2 in the work folder, 下载通讯程序 sends only the
		// higher-numbered library and none of the system program files such as shr_vx.out.
		TestSupport.write(new File(work, "IEC61850/libc.so.2"), "newer library");
		BurnEditorImplementor part = panel();
		press("下载通讯程序", "下载通讯程序");
		assertEquals("newer library", TestSupport.read(onDevice("IEC61850/libc.so.2")));
		assertFalse(onDevice("IEC61850/libc.so.1").exists());
		assertFalse(onDevice("shr_vx.out").exists());
		// The system-config download sends deviceinfo.chk, and its erase, titled 清除系统配置, removes
		// deviceinfo.bin.
		press("下载系统配置", "下载系统配置");
		assertTrue(onDevice("deviceinfo.chk").exists());
		press("擦除系统配置", "清除系统配置");
		assertFalse(onDevice("deviceinfo.bin").exists());
		part.dispose();
	}

	@Test
	void secondPanelButtonsReachTheDevice() throws Exception {
		// This panel takes its settings through public fields; remotePath is left unset, yet the
		// files land in tffs0.
		BurnEditorImplementor2 part = new BurnEditorImplementor2();
		part.workPath = work.getPath();
		part.remoteHost = "127.0.0.1";
		part.remotePort = device.port;
		part.remoteUser = TestSupport.USER;
		part.remotePwd = TestSupport.PASSWORD;
		part.createPartControl(shell);
		press("下载系统配置", "下载系统配置");
		assertEquals("content of deviceinfo.bin", TestSupport.read(onDevice("deviceinfo.bin")));
		// A bak folder that already exists on the device must not make the program download log
		// 创建失败.
		onDevice("bak").mkdir();
		List<String> rows = press("下载系统程序", "下载系统程序");
		assertEquals(-1, row(rows, "创建失败"), rows.toString());
		assertEquals("content of bak/DPU_V3.bin", TestSupport.read(onDevice("bak/DPU_V3.bin")));

		TestSupport.write(onDevice("shr_app.bat"), "changed");
		rows = press("校验系统程序", "校验系统程序");
		assertTrue(row(rows, "正在校验 shr_app.bat...[检验失败]") >= 0, rows.toString());

		// The checkbox is found by its label prefix. Selecting it makes the next 下载系统程序 erase the
		// old files first, logged as 成功擦除, then send them again.
		Button clear = TestSupport.find(shell, c -> c instanceof Button && ((Button) c).getText().startsWith("下载前清除装置上原有系统程序"));
		clear.setSelection(true);
		rows = press("下载系统程序", "下载系统程序");
		assertTrue(row(rows, "正在擦除 shr_app.bat...[成功擦除]") >= 0, rows.toString());
		assertEquals("content of shr_app.bat", TestSupport.read(onDevice("shr_app.bat")));

		press("擦除系统程序", "清除系统程序");
		assertFalse(onDevice("shr_vx.out").exists());
		press("擦除系统配置", "清除系统配置");
		assertFalse(onDevice("deviceinfo.chk").exists());
		part.dispose();
	}

	@Test
	void refusedEraseIsCountedAsAnError() throws Exception {
		// A MockFtpServer stub lists one deviceinfo.bin and answers every DELE with 550, so the
		// erase fails.
		StubFtpServer stub = TestSupport.stub("-rw-r--r-- 1 ftp ftp 10 Jan 01 12:00 deviceinfo.bin\r\n");
		stub.setCommandHandler(CommandNames.DELE, new StaticReplyCommandHandler(550, "refused"));
		try {
			BurnClient client = new BurnClient();
			client.setWorkPath(work.getPath());
			client.setHost("127.0.0.1", stub.getServerControlPort(), "user", "pwd", "/tffs0");
			List<String> rows = whenDone("清除系统配置");
			client.clearSystemConfig();
			assertTrue(row(rows, "正在擦除 deviceinfo.bin...[删除失败]") >= 0, rows.toString());
			// The failure is logged for the file and also counted in the summary line.
			assertTrue(row(rows, "1个操作出现异常") >= 0);
		} finally {
			// The stub is stopped even when an assertion fails, which frees its port.
			stub.stop();
		}
	}

	@Test
	void managerBurnsAndBacksUpEveryClient() throws Exception {
		// A second embedded server acts as a separate device with its own home and port.
		TestSupport second = new TestSupport();
		try {
			BurnManager mgr = new BurnManager();
			for (TestSupport d : List.of(device, second)) {
				BurnClient client = new BurnClient();
				client.setWorkPath(work.getPath());
				// Backup folders are kept apart by port, because both servers share the address
				// 127.0.0.1.
				client.setBackupPath(new File(work, "Backup" + d.port).getPath());
				client.setHost("127.0.0.1", d.port, TestSupport.USER, TestSupport.PASSWORD, "/tffs0");
				mgr.addClient(client);
			}
			// A single close callback is registered for the batch; the call returns with both
			// devices written.
			whenDone("批量下载装置文件");
			mgr.burnClients();
			assertEquals("content of shr_vx.out", TestSupport.read(onDevice("shr_vx.out")));
			assertEquals("content of IEC61850/p1.cid", TestSupport.read(new File(second.home, "tffs0/IEC61850/p1.cid")));

			whenDone("批量备份装置文件");
			mgr.saveClients();
			// Backup saves each device into its own client's backup path.
			assertTrue(new File(work, "Backup" + device.port + "/deviceinfo.bin").exists());
			assertTrue(new File(work, "Backup" + second.port + "/IEC61850/libc.so.1").exists());
		} finally {
			second.stop();
		}
	}
}
