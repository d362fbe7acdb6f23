/*
 * Tests FileViewerSorter's comparators and FileEntryLableProvider's column texts on FileEntry
 * objects built by entry(). No SWT widget is created, and null is passed as the viewer.
 */
package com.norrezo.ftp.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.ftp.core.FileEntry;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The sorting and labelling rules of the file tables. */
class UiRulesTest {

	/**
	 * The date is given in milliseconds since the epoch.
	 */
	static FileEntry entry(String name, FileEntry.Type type, long length, long date) {
		FileEntry e = new FileEntry();
		e.setName(name);
		e.setType(type);
		e.setLength(length);
		e.setDate(new Date(date));
		return e;
	}

	@Test
	void sorterPutsFoldersFirstAndOrdersColumns() {
		FileEntry dir = entry("zeta", FileEntry.Type.PATH, 0, 2000);
		FileEntry a = entry("Alpha", FileEntry.Type.FILE, 5000000000L, 1000);
		FileEntry b = entry("beta", FileEntry.Type.FILE, 10, 3000);
		// Folders sort before files under NAME_ASC and after them under NAME_DESC, so the
		// descending order reverses the folder rule as well.
		assertTrue(FileViewerSorter.NAME_ASC.compare(null, dir, a) < 0);
		assertTrue(FileViewerSorter.NAME_ASC.compare(null, a, b) < 0);
		assertTrue(FileViewerSorter.NAME_DESC.compare(null, a, b) > 0);
		assertTrue(FileViewerSorter.NAME_DESC.compare(null, dir, a) > 0);
		// Sizes are compared as long values: 10 comes before 5,000,000,000, which is past the int
		// range.
		assertTrue(FileViewerSorter.SIZE_ASC.compare(null, b, a) < 0);
		assertTrue(FileViewerSorter.SIZE_DESC.compare(null, b, a) > 0);
		assertTrue(FileViewerSorter.DATE_ASC.compare(null, a, b) < 0);
		// TYPE_ASC puts a file before a folder.
		assertTrue(FileViewerSorter.TYPE_ASC.compare(null, a, dir) < 0);
		b.setState(FileEntry.State.SYNC);
		// An entry with no state set sorts before a SYNC entry in ascending order and after it in
		// descending order.
		assertTrue(FileViewerSorter.STATE_ASC.compare(null, a, b) < 0);
		assertTrue(FileViewerSorter.STATE_DESC.compare(null, a, b) > 0);
	}

	@Test
	void labelsShowSizeTypeDateAndState() {
		FileEntryLableProvider p = new FileEntryLableProvider();
		FileEntry f = entry("a.bin", FileEntry.Type.FILE, 5 * 1024 - 1, 0);
		// Below 5 KB the size is shown in bytes (5 × 1024 − 1 = 5119). 6000 bytes shows as "5 KB",
		// so 6000 / 1024 ≈ 5.86 is rounded down.
		assertEquals("5119 B", p.getColumnText(f, 1));
		f.setLength(6000);
		assertEquals("5 KB", p.getColumnText(f, 1));
		f.setLength(20L * 1024 * 1024);
		assertEquals("20 MB", p.getColumnText(f, 1));
		f.setLength(3L * 1024 * 1024 * 1024);
		assertEquals("3 GB", p.getColumnText(f, 1));
		// Column 2 is the type text and column 3 the date string. Column 4 is null while the entry
		// has no stamp or state.
		assertEquals("文件", p.getColumnText(f, 2));
		assertEquals(f.getDateString(), p.getColumnText(f, 3));
		assertNull(p.getColumnText(f, 4));
		f.setStamp(0x1A2B);
		f.setState(FileEntry.State.SYNC);
		// The stamp is printed as eight upper-case hex digits after "CRC:", followed by the state
		// word. FAILD shows only the failure text.
		assertEquals("CRC:00001A2B 同步", p.getColumnText(f, 4));
		f.setState(FileEntry.State.UNSYNC);
		assertEquals("CRC:00001A2B 不同步", p.getColumnText(f, 4));
		f.setState(FileEntry.State.FAILD);
		assertEquals("读取失败", p.getColumnText(f, 4));

		FileEntry disk = entry("/", FileEntry.Type.DISK, 0, 0);
		assertEquals("驱动器", p.getColumnText(disk, 2));
		// A disk shows an empty date column.
		assertEquals("", p.getColumnText(disk, 3));
		assertEquals("文件夹", p.getColumnText(entry("d", FileEntry.Type.PATH, 0, 0), 2));
	}
}
