/*
 * Tests LocalClient on a temporary folder: moving between folders and listing, creating, renaming
 * and deleting, and opening a system shell on a path. Each test builds its own client, either
 * starting in the folder or with no path and then changing into it.
 */
package com.norrezo.ftp.core;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.ftp.TestSupport;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalClientTest {
	@TempDir
	File home;

	@Test
	void navigationAndListing() throws Exception {
		TestSupport.write(new File(home, "dir/a.txt"), "abc");
		LocalClient loc = new LocalClient();
		assertTrue(loc.cd(home.getPath()));
		assertTrue(loc.cd("dir"));
		assertEquals(new File(home, "dir").getPath(), loc.getPath());
		assertFalse(loc.cd("missing"));
		// cd into a file fails, just as cd into a missing folder does.
		assertFalse(loc.cd("a.txt"));
		List<FileEntry> lst = loc.fastlist();
		assertEquals(1, lst.size());
		assertEquals("a.txt", lst.get(0).getName());
		assertEquals(3, lst.get(0).getLength());
		assertTrue(loc.cdup());
		assertEquals(home.getPath(), loc.getPath());
		// The static listFile gives a folder's children, here the PATH entry "dir", and gives an
		// empty list for a path that does not exist.
		assertEquals(FileEntry.Type.PATH, LocalClient.listFile(home.getPath()).get(0).getType());
		assertTrue(LocalClient.listFile(new File(home, "none").getPath()).isEmpty());

		// cdroot moves to the disk list, where cdup fails and fastlist returns DISK entries that
		// carry a date.
		loc.cdroot();
		assertFalse(loc.cdup());
		List<FileEntry> disks = loc.fastlist();
		assertEquals(FileEntry.Type.DISK, disks.get(0).getType());
		assertNotNull(disks.get(0).getDate());
	}

	@Test
	void newFolderRenameAndDelete() throws Exception {
		LocalClient loc = new LocalClient(home.getPath());
		assertTrue(loc.newFolder("made"));
		assertTrue(new File(home, "made").isDirectory());
		// newFolder returns false when the folder already exists.
		assertFalse(loc.newFolder("made"));
		TestSupport.write(new File(home, "made/sub/x.txt"), "x");
		File file = TestSupport.write(new File(home, "f.txt"), "f");
		assertTrue(loc.renameFile("f.txt", "g.txt"));
		assertFalse(file.exists());
		assertTrue(new File(home, "g.txt").exists());
		// renameFile also accepts a full path as the source.
		assertTrue(loc.renameFile(new File(home, "made").getPath(), "tree"));

		// Unlike FtpClient's version, which lists the failed tasks, this delFiles returns a single
		// boolean.
		assertTrue(loc.delFiles(List.of(new FileTask("g.txt", "", 1),
				new FileTask(new File(home, "tree").getPath(), "", 0, true))));
		assertEquals(0, home.list().length);
	}

	@Test
	void openShellNeedsAnExistingPath() {
		LocalClient loc = new LocalClient();
		assertTrue(loc.openShell(home.getPath()));
		// openShell fails for a path that does not exist.
		assertFalse(loc.openShell(new File(home, "none").getPath()));
	}
}
