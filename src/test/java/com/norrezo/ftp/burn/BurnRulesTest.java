/*
 * Unit tests for the burn rules that need no device. They cover how BurnTask decodes its flag word
 * into a level and modes, how it matches file names, and how it records local and remote files.
 * They also cover which bytes a BurnStamp compares and which transfer events
 * FtpBurnMonitorListener turns into subtask texts, where a leading '!' marks a failure. The last
 * test checks that a ProgressJob dialog counts those marked subtasks as errors; its assertions
 * read labels that an onShell callback collected, so each ProgressJob constructor must return only
 * after its dialog is left.
 */
package com.norrezo.ftp.burn;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.ftp.TestSupport;
import com.norrezo.ftp.net.FtpConnect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class BurnRulesTest {

	@Test
	void taskFlagsLevelsAndNameMatching() {
		// The flag word ORs mode bits with a level in the low bits, so PREFIX | CLEAR | 5 gives
		// level 5 and a file task that filters by name and clears. isBackup stays false even
		// though a backup path is passed.
		BurnTask prefix = new BurnTask("/w/", "/tffs0/", "/b/", "libc.so", BurnTask.PREFIX | BurnTask.CLEAR | 5);
		assertEquals(5, prefix.getLevel());
		assertTrue(prefix.isClear() && prefix.isFilterName() && prefix.isFile());
		assertFalse(prefix.isFolder() || prefix.isBackup());
		// A filter task has no single file name; getFileName stays empty until a local file is
		// added (see the next test).
		assertEquals("", prefix.getFileName());
		assertTrue(prefix.matchFileName("libc.so.1"));
		// Prefix matching is case-sensitive, unlike the exact match further down.
		assertFalse(prefix.matchFileName("LIBC.so.1"));
		// The remote directory already ends in a slash, and the joined path has only one slash
		// between it and the name.
		assertEquals("/tffs0/x", prefix.getRemoteFilePath("x"));

		BurnTask suffix = new BurnTask("/w", "/tffs0", null, ".cid", BurnTask.SUFFIX);
		assertTrue(suffix.matchFileName("p1.cid"));
		assertFalse(suffix.matchFileName("p1.ccd"));
		// With a null backup path, getBackupPath falls back to the first path, "/w".
		assertEquals("/w", suffix.getBackupPath());

		// REGEX has to match the whole name, so "DPU_V3.bin" matches but the same name with ".old"
		// appended does not. The sixth argument is what getFileDesc returns.
		BurnTask regex = new BurnTask("/w", "/tffs0", "/b", "DPU_V(7|3|1)\\.bin",
				BurnTask.LOCALMULTI | BurnTask.CLEAR | BurnTask.REGEX | 2, "系统镜像");
		assertEquals(2, regex.getLevel());
		assertEquals("系统镜像", regex.getFileDesc());
		assertTrue(regex.matchFileName("DPU_V3.bin"));
		assertFalse(regex.matchFileName("DPU_V3.bin.old"));

		// With no filter bit, matching is an exact comparison that ignores case, and getFileName
		// returns the name as given.
		BurnTask exact = new BurnTask("/w", "/tffs0", "/b", "shr_vx.out", BurnTask.CLEAR);
		assertTrue(exact.matchFileName("SHR_VX.OUT"));
		assertEquals("shr_vx.out", exact.getFileName());
		assertTrue(new BurnTask("/w", "/tffs0", "/b", "bak", BurnTask.FOLDER).isFolder());
	}

	@Test
	void multiTasksKeepEveryLocalFileOthersTheLast() {
		// A LOCALMULTI task keeps every added file with its length. An index past the count gives
		// an empty name rather than an exception.
		BurnTask multi = new BurnTask("/w", "/r", "/b", "lib", BurnTask.PREFIX | BurnTask.LOCALMULTI);
		assertFalse(multi.isLocalFileExistedInited());
		multi.addLocalExistedFile("lib1", 1);
		multi.addLocalExistedFile("lib2", 2);
		assertEquals(2, multi.getLocalExistedFileCount());
		assertEquals("lib2", multi.getLocalExistedFile(1));
		assertEquals(2, multi.getLocalExistedLength(1));
		assertEquals("", multi.getLocalExistedFile(2));

		// Without LOCALMULTI, each add replaces the one before, so the count stays 1 and the name
		// and length are those of the last file.
		BurnTask single = new BurnTask("/w", "/r", "/b", "lib", BurnTask.PREFIX);
		// finshLocalFileExistedInited marks the local scan as done; with nothing added yet, the
		// local file reads as missing.
		single.finshLocalFileExistedInited();
		assertTrue(single.isLocalFileExistedInited());
		assertFalse(single.isLocalFileExisted());
		single.addLocalExistedFile("lib1", 1);
		single.addLocalExistedFile("lib2", 2);
		assertEquals(1, single.getLocalExistedFileCount());
		assertEquals("lib2", single.getFileName());
		assertEquals(2, single.getLocalLength());

		single.addRemoteExistedFile("lib1", 1);
		assertTrue(single.isRemoteFileExisted());
		// The reset clears both the existence flag and the inited flag.
		single.resetRemoteExistedFile();
		assertFalse(single.isRemoteFileExisted() || single.isRemoteFileExistedInited());
		assertFalse(single.isBurnFailed());
		// A new task starts as not failed, and only setBurnResult(false) sets isBurnFailed.
		single.setBurnResult(false);
		assertTrue(single.isBurnFailed());
	}

	@Test
	void stampComparesOnlyCountedBytes() {
		byte[] a = { 1, 2, 3, 4 };
		byte[] b = { 1, 9, 3, 4 };
		// The buffers differ only at index 1, so the result of each comparison depends on whether
		// that byte is counted.
		BurnStamp all = new BurnStamp(false, 0, 4);
		assertFalse(all.bufferEquals(a, b));
		// A shorter buffer is unequal even though its three bytes all match.
		assertFalse(all.bufferEquals(a, new byte[] { 1, 2, 3 }));
		BurnStamp ex = new BurnStamp(false, 0, 4);
		ex.exclude(1);
		assertTrue(ex.bufferEquals(a, b));
		BurnStamp in = new BurnStamp(true, 8, 4);
		// include(2, 2) leaves index 1 out, so the buffers compare equal; adding index 1 makes
		// them differ.
		in.include(2, 2);
		assertTrue(in.bufferEquals(a, b));
		in.include(1);
		assertFalse(in.bufferEquals(a, b));
		BurnStamp none = new BurnStamp(false, 0, 4);
		// After include(0, 0) no byte is counted, so even a buffer where every byte differs
		// compares equal.
		none.include(0, 0);
		assertTrue(none.bufferEquals(a, new byte[] { 9, 9, 9, 9 }));
	}

	@Test
	void listenerMarksFailuresOfRequiredFiles() {
		List<String> subtasks = new ArrayList<String>();
		// Records each subTask text so the test sees exactly what the listener reports.
		IProgressMonitor monitor = new NullProgressMonitor() {
			@Override
			public void subTask(String name) {
				subtasks.add(name);
			}
		};
		FtpBurnMonitorListener listener = new FtpBurnMonitorListener();
		// After this beginTransmit, errors and aborts are reported with a leading '!'. After the
		// call that passes false, the same error comes out unmarked, and END_GET comes out as a
		// completion text.
		listener.beginTransmit("校验", "a.bin", 100);
		listener.dataTransmit(FtpConnect.ERROR_GET, "a.bin", 0, monitor);
		listener.dataTransmit(FtpConnect.ABORT_PUT, "a.bin", 0, monitor);
		listener.beginTransmit("比对", "a.bin", 100, false);
		listener.dataTransmit(FtpConnect.ERROR_GET, "a.bin", 0, monitor);
		listener.dataTransmit(FtpConnect.END_GET, "a.bin", 100, monitor);
		listener.beginTransmit("下载", "a.bin", 100);
		listener.dataTransmit(FtpConnect.ERROR_PUT, "a.bin", 0, monitor);
		assertEquals(List.of("!接收错误", "!中止发送", "接收错误", "接收完成", "!发送错误"), subtasks);
		monitor.setCanceled(true);
		// Once the monitor is cancelled, dataTransmit returns false, which FtpConnect treats as a
		// refusal that aborts the transfer.
		assertFalse(listener.dataTransmit(FtpConnect.GETTING, "a.bin", 10, monitor));
	}

	@Test
	void progressDialogCountsMarkedSubtasksAsErrors() {
		List<String> summary = new ArrayList<String>();
		// The callback fires for a shell titled with the job name that has the exit button. It
		// copies every label's text, then clicks exit so the job below can return.
		TestSupport.onShell(s -> "规则".equals(s.getText()) && TestSupport.button(s, "退出") != null, s -> {
			TestSupport.all(s, Label.class).forEach(l -> summary.add(l.getText()));
			TestSupport.click(TestSupport.button(s, "退出"));
		});
		// Marked subtasks are counted across both beginTask phases: two of the three texts start
		// with '!', so the summary reads "2个错误" and also shows the warning checked next.
		new ProgressJob("规则") {
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("第一步", 2);
				monitor.subTask("!失败");
				monitor.subTask("完成");
				monitor.beginTask("第二步", 1);
				monitor.subTask("!又失败");
			}
		};
		assertTrue(summary.contains("2个错误"), summary.toString());
		assertTrue(summary.contains("部分操作未完成，可能存在问题"));

		// A job that throws still ends, with one error, and the dialog can be left; a dialog that
		// never ends is closed after 10 s so the test fails instead of hanging.
		summary.clear();
		TestSupport.onShell(s -> "异常".equals(s.getText()) && TestSupport.button(s, "退出") != null, s -> {
			TestSupport.all(s, Label.class).forEach(l -> summary.add(l.getText()));
			TestSupport.click(TestSupport.button(s, "退出"));
		});
		Display.getDefault().timerExec(10000, () -> {
			for (Shell s : Display.getDefault().getShells()) {
				if ("异常".equals(s.getText())) {
					s.dispose();
				}
			}
		});
		// The exception is counted as one error even though no subtask was marked.
		new ProgressJob("异常") {
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("第一步", 1);
				throw new IllegalStateException("job failed");
			}
		};
		assertTrue(summary.contains("1个错误"), summary.toString());
	}
}
