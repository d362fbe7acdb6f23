/*
 * Integration tests for FtpClient and LocalClient against the embedded FTP server that TestSupport
 * starts once for the whole class, with its files under device.home. Each test logs in through
 * login(), and the AfterEach hook logs out. The tests cover path tracking and the cached listing,
 * batch get, put and delete of files and folder trees, and the CRC stamps that mark local files as
 * in step or not with the device copies.
 */
package com.norrezo.ftp.core;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.found.file.util.CRC32File;
import com.norrezo.ftp.TestSupport;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpClient through the stand-in progress service (ProgressMonitorDialog) against the embedded
 * device.
 */
class FtpClientTest {
	/**
	 * Shared by every test and stopped once in stop(), so a file written by one test stays on the
	 * device unless it is deleted.
	 */
	static TestSupport device;
	FtpClient ftp;

	@TempDir
	File local;

	@BeforeAll
	static void start() throws Exception {
		// The SWT display is created before any client, since FtpClient is driven here through a
		// ProgressMonitorDialog.
		TestSupport.display();
		device = new TestSupport();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	@AfterEach
	void logout() {
		ftp.logout();
	}

	FtpClient login() {
		ftp = new FtpClient("127.0.0.1", device.port);
		assertTrue(ftp.login(TestSupport.USER, TestSupport.PASSWORD));
		return ftp;
	}

	@Test
	void pathTrackingAndCachedListing() throws Exception {
		TestSupport.write(new File(device.home, "configuration/a.txt"), "a");
		login();
		assertEquals("/", ftp.getPath());
		assertTrue(ftp.cd("configuration"));
		assertEquals("/configuration", ftp.getPath());
		// A failed cd leaves the tracked path unchanged.
		assertFalse(ftp.cd("missing"));
		assertEquals("/configuration", ftp.getPath());
		// fastList caches its result. b.txt, written afterwards, does not show up; getList returns
		// the same list object; and a name-filtered fastList returns one entry without replacing
		// the cache.
		List<FileEntry> lst = ftp.fastList();
		assertNotNull(find(lst, "a.txt"));
		TestSupport.write(new File(device.home, "configuration/b.txt"), "b");
		assertSame(lst, ftp.getList());
		assertEquals(1, ftp.fastList("a.txt").size());
		assertSame(lst, ftp.getList());
		assertNull(find(ftp.getList(), "b.txt"));
		assertTrue(ftp.cd(".."));
		assertEquals("/", ftp.getPath());
		// cd to an absolute path followed by cdup moves to its parent, "/".
		assertTrue(ftp.cd("/tffs0"));
		assertTrue(ftp.cdup());
		assertEquals("/", ftp.getPath());
		assertEquals("/", ftp.pwd());
		// getPath keeps an absolute name and joins a relative one to the current path, so "x" in
		// "/" gives "/x".
		assertEquals("/configuration/x", ftp.getPath("/configuration/x"));
		assertEquals("/x", ftp.getPath("x"));
	}

	@Test
	void getFilesOfFilesAndFolderTree() throws Exception {
		TestSupport.write(new File(device.home, "tffs0/one.txt"), "one");
		TestSupport.write(new File(device.home, "tffs0/tree/a.txt"), "a");
		TestSupport.write(new File(device.home, "tffs0/tree/sub/b.txt"), "b");
		login();
		ftp.cd("/tffs0");
		// A true fourth argument marks a folder copied with its whole tree. getFiles returns the
		// tasks that failed, here only the missing none.txt, and the client ends up back in the
		// directory it started in.
		List<FileTask> errs = ftp.getFiles(List.of(
				new FileTask("/tffs0/one.txt", new File(local, "one.txt").getPath(), 3),
				new FileTask("/tffs0/none.txt", new File(local, "none.txt").getPath(), 3),
				new FileTask("tree", new File(local, "tree").getPath(), 0, true)));
		assertEquals(1, errs.size());
		assertEquals("/tffs0/none.txt", errs.get(0).getSrcFile());
		assertEquals("one", TestSupport.read(new File(local, "one.txt")));
		assertEquals("a", TestSupport.read(new File(local, "tree/a.txt")));
		assertEquals("b", TestSupport.read(new File(local, "tree/sub/b.txt")));
		assertEquals("/tffs0", ftp.pwd());
	}

	@Test
	void putFilesThenDeleteFolderTree() throws Exception {
		File one = TestSupport.write(new File(local, "one.txt"), "one");
		TestSupport.write(new File(local, "up/a.txt"), "a");
		TestSupport.write(new File(local, "up/sub/b.txt"), "b");
		login();
		ftp.cd("/configuration");
		// The relative destination "up" lands under the current directory, /configuration.
		List<FileTask> errs = ftp.putFiles(List.of(
				new FileTask(one.getPath(), "/configuration/one.txt", 3),
				new FileTask(new File(local, "up").getPath(), "up", 0, true)));
		assertTrue(errs.isEmpty(), errs.toString());
		assertEquals("one", TestSupport.read(new File(device.home, "configuration/one.txt")));
		assertEquals("a", TestSupport.read(new File(device.home, "configuration/up/a.txt")));
		assertEquals("b", TestSupport.read(new File(device.home, "configuration/up/sub/b.txt")));

		// delFiles removes a folder tree and a file given as sources; the destination is left
		// empty.
		List<FileTask> errs2 = ftp.delFiles(List.of(new FileTask("up", "", 0, true),
				new FileTask("/configuration/one.txt", "", 3)));
		assertTrue(errs2.isEmpty(), () -> errs2.stream().map(FileTask::getSrcFile).toList().toString());
		assertFalse(new File(device.home, "configuration/up").exists());
		assertFalse(new File(device.home, "configuration/one.txt").exists());
		assertEquals("/configuration", ftp.pwd());
	}

	@Test
	void stampsMarkLocalFilesSyncOrUnsync() throws Exception {
		File same = TestSupport.write(new File(device.home, "tffs0/deviceinfo.bin"), "device info");
		TestSupport.write(new File(device.home, "tffs0/shr_vx.out"), "program v1");
		TestSupport.write(new File(local, "deviceinfo.bin"), "device info");
		TestSupport.write(new File(local, "shr_vx.out"), "program v2");
		TestSupport.write(new File(local, "other.txt"), "x");
		login();
		ftp.cd("/tffs0");
		// A plain device listing leaves the state UNKNOWN but already reads the stamp of
		// deviceinfo.bin. The stamp equals the file's CRC32 masked to its low 32 bits, so a CRC
		// returned as a negative int still compares as unsigned.
		List<FileEntry> remote = ftp.list();
		FileEntry info = find(remote, "deviceinfo.bin");
		assertEquals(FileEntry.State.UNKNOWN, info.getState());
		assertEquals(CRC32File.calcFileCrc(same.getPath()) & 0xFFFFFFFFL, info.getStamp());

		// The local listing compares its files with the stamps read from the device: the same
		// content gives SYNC, different content UNSYNC, and a file with no device stamp NONE.
		LocalClient loc = new LocalClient(local.getPath());
		List<FileEntry> lst = loc.list();
		assertEquals(FileEntry.State.SYNC, find(lst, "deviceinfo.bin").getState());
		assertEquals(FileEntry.State.UNSYNC, find(lst, "shr_vx.out").getState());
		assertEquals(FileEntry.State.NONE, find(lst, "other.txt").getState());

		// A stamp read from the end of files past 2 GB, on the device and here.
		for (File dir : List.of(new File(device.home, "tffs0"), local)) {
			try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.bin"), "rw")) {
				// 3L << 30 is 3,221,225,472 bytes, beyond the range of an int offset.
				big.setLength(3L << 30);
			}
		}
		// checklist reads big.bin's stamp with a FileStamp in END seek mode. The device entry
		// stays UNKNOWN, while the local copy, read the same way, comes out SYNC.
		remote = ftp.checklist(Map.of("big.bin", new FileStamp(FileStamp.SeekMode.END, 4, 4)));
		assertEquals(FileEntry.State.UNKNOWN, find(remote, "big.bin").getState());
		assertEquals(FileEntry.State.SYNC, find(loc.list(), "big.bin").getState());
		// Removing the 3 GB device file and the kept stamps stops them from affecting other tests
		// that share the device and the stamp list.
		new File(device.home, "tffs0/big.bin").delete();
		FileFactory.resetStampList();
	}

	static FileEntry find(List<FileEntry> lst, String name) {
		return lst.stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
	}
}
