/*
 * Tests FtpConnect, the command-level FTP client. Most tests run against the embedded server from
 * TestSupport, logging in with USER, SLOW_USER or a wrong password, and one runs against a
 * StubFtpServer that replays a fixed directory text. They check login with the password masked in
 * the log, a refused port, and that replies stay matched to commands after idle time and failed
 * transfers. They also check directory commands, transfers with their listener events, partial
 * reads and listing parsing. Any test that sets ftp has it logged out by the AfterEach hook.
 */
package com.norrezo.ftp.net;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.ftp.TestSupport;
import com.norrezo.ftp.core.FileEntry;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.stub.StubFtpServer;

class FtpConnectTest {
	static TestSupport device;
	FtpConnect ftp;

	@TempDir
	File local;

	@BeforeAll
	static void start() throws Exception {
		device = new TestSupport();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	@AfterEach
	void logout() {
		if (ftp != null) {
			ftp.logout();
		}
	}

	FtpConnect login() {
		ftp = new FtpConnect("127.0.0.1", device.port);
		assertTrue(ftp.login(TestSupport.USER, TestSupport.PASSWORD));
		return ftp;
	}

	@Test
	void loginLogsCommandsWithPasswordMasked() {
		login();
		assertTrue(ftp.isLogin());
		// FtpLogger keeps the command lines that were sent. PASS appears with asterisks, and the
		// real password appears nowhere in that list.
		assertTrue(FtpLogger.getOutList().contains(">> PASS ******"), FtpLogger.getOutList().toString());
		assertFalse(FtpLogger.getOutList().toString().contains(TestSupport.PASSWORD));
		ftp.logout();
		assertFalse(ftp.isLogin());
	}

	@Test
	void wrongPasswordFails() {
		ftp = new FtpConnect("127.0.0.1", device.port);
		assertFalse(ftp.login(TestSupport.USER, "wrong"));
		assertFalse(ftp.isLogin());
	}

	@Test
	void refusedPortFailsAtOnce() throws Exception {
		int closed;
		// Port 0 picks a free port, and closing the socket at once leaves a port that refuses
		// connections.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		ftp = new FtpConnect("127.0.0.1", closed);
		long start = System.currentTimeMillis();
		assertFalse(ftp.login(TestSupport.USER, TestSupport.PASSWORD));
		// login has to give up on the refusal quickly, within 5 s, rather than waiting on a
		// timeout.
		assertTrue(System.currentTimeMillis() - start < 5000);
		// The loop waits until isEstablished reports true; after that, receive returns null
		// because no server replied.
		FtpCmdConnect cmd = new FtpCmdConnect("127.0.0.1", closed);
		while (!cmd.isEstablished()) {
			Thread.sleep(10);
		}
		assertNull(cmd.receive());
	}

	@Test
	void keepAliveRepliesStayInStep() throws Exception {
		login();
		// After an 11 s idle wait, each following command must still get its own reply: deleting a
		// missing file fails and cd succeeds.
		Thread.sleep(11000);
		assertFalse(ftp.dele("/configuration/none.txt"));
		assertTrue(ftp.cd("/configuration"));
	}

	@Test
	void directoriesAndListing() throws Exception {
		TestSupport.write(new File(device.home, "tffs0/a.bin"), "12345");
		login();
		assertEquals("/", ftp.pwd());
		assertTrue(ftp.cd("/tffs0"));
		assertEquals("/tffs0", ftp.pwd());
		assertFalse(ftp.cd("missing"));
		assertTrue(ftp.mkd("sub"));
		List<FileEntry> lst = ftp.list();
		FileEntry file = find(lst, "a.bin");
		assertEquals(FileEntry.Type.FILE, file.getType());
		assertEquals(5, file.getLength());
		assertEquals(FileEntry.Type.PATH, find(lst, "sub").getType());
		// list with a path argument lists another directory without changing into it.
		assertNotNull(find(ftp.list("/"), "configuration"));
		assertTrue(ftp.rename("sub", "sub2"));
		assertTrue(new File(device.home, "tffs0/sub2").isDirectory());
		assertTrue(ftp.rmd("sub2"));
		assertFalse(new File(device.home, "tffs0/sub2").exists());
		assertTrue(ftp.cdup());
		assertEquals("/", ftp.pwd());
	}

	@Test
	void putGetWithEventsThenDelete() throws Exception {
		// 3000 bytes, enough for PUTTING events between BEGIN_PUT and END_PUT.
		File src = TestSupport.write(new File(local, "src.txt"), "0123456789".repeat(300));
		List<Integer> events = new ArrayList<Integer>();
		login();
		// events.add always returns true, so the listener never refuses and the transfer runs to
		// its end.
		ftp.setDataListener((event, file, bytes, par) -> events.add(event), null);
		assertTrue(ftp.putFile(src.getPath(), "/configuration/dst.txt"));
		assertEquals(TestSupport.read(src), TestSupport.read(new File(device.home, "configuration/dst.txt")));
		assertEquals(FtpConnect.BEGIN_PUT, events.get(0));
		assertTrue(events.contains(FtpConnect.PUTTING));
		assertEquals(FtpConnect.END_PUT, events.get(events.size() - 1));

		events.clear();
		File back = new File(local, "back.txt");
		assertTrue(ftp.getFile("/configuration/dst.txt", back.getPath()));
		assertEquals(TestSupport.read(src), TestSupport.read(back));
		// A 3000-byte download gives exactly one GETTING event between BEGIN_GET and END_GET.
		assertEquals(List.of(FtpConnect.BEGIN_GET, FtpConnect.GETTING, FtpConnect.END_GET), events);

		// get returns the given number of bytes from the offset, so offset 4, length 3 of
		// "0123456789…" gives "456". Repeating the call gives the same bytes, and offset 0 works
		// as well.
		assertEquals("456", new String(ftp.get("/configuration/dst.txt", 4, 3)));
		assertEquals("456", new String(ftp.get("/configuration/dst.txt", 4, 3)));
		assertEquals("0123", new String(ftp.get("/configuration/dst.txt", 0, 4)));

		events.clear();
		assertFalse(ftp.getFile("/configuration/none.txt", back.getPath()));
		// A missing remote file gives BEGIN_GET followed by ERROR_GET, with no END_GET.
		assertEquals(List.of(FtpConnect.BEGIN_GET, FtpConnect.ERROR_GET), events);
		// A local file that can't be opened leaves the replies in step.
		TestSupport.write(new File(device.home, "configuration/big.bin"), "x".repeat(8000000));
		assertFalse(ftp.getFile("/configuration/big.bin", new File(local, "no/dir.txt").getPath()));
		assertTrue(ftp.cd("/configuration"));
		// A local folder can't be sent, and the replies stay in step.
		assertFalse(ftp.putFile(local.getPath(), "/configuration/d"));
		assertTrue(ftp.cdup());
		// A missing folder still fails, which shows the reply read belongs to this cd.
		assertFalse(ftp.cd("missing"));

		assertTrue(ftp.dele("/configuration/dst.txt"));
		assertFalse(new File(device.home, "configuration/dst.txt").exists());
	}

	@Test
	void getFillsTheWholeBufferFromSeveralReads() throws Exception {
		TestSupport.write(new File(device.home, "configuration/mid.bin"), "y".repeat(60000));
		ftp = new FtpConnect("127.0.0.1", device.port);
		// With SLOW_USER the 59,990 bytes from offset 10 (60,000 minus 10) arrive over several
		// reads, and get must keep reading until its buffer is full.
		assertTrue(ftp.login(TestSupport.SLOW_USER, TestSupport.PASSWORD));
		assertEquals("y".repeat(59990), new String(ftp.get("/configuration/mid.bin", 10, 59990)));
	}

	@Test
	void listenerRefusalAbortsTransfer() throws Exception {
		TestSupport.write(new File(device.home, "configuration/big.txt"), "x".repeat(100000));
		List<Integer> events = new ArrayList<Integer>();
		login();
		// The listener returns false on GETTING, since add gives true and the result is event !=
		// GETTING. The transfer then stops with ABORT_GET instead of END_GET, and getFile returns
		// false.
		ftp.setDataListener((event, file, bytes, par) -> events.add(event) && event != FtpConnect.GETTING, null);
		assertFalse(ftp.getFile("/configuration/big.txt", new File(local, "big.txt").getPath()));
		assertEquals(List.of(FtpConnect.BEGIN_GET, FtpConnect.GETTING, FtpConnect.ABORT_GET), events);
		// With the listener cleared, the control connection still answers the next command.
		ftp.setDataListener(null, null);
		assertTrue(ftp.cd("/configuration"));
	}

	@Test
	void vxWorksListingIsParsed() throws Exception {
		// Each line holds the size, an upper-case month date, the time and the name. A name may
		// contain a space, and a trailing <DIR> marks a folder.
		StubFtpServer stub = TestSupport.stub("     74754 JAN-05-2025 08:09:10   DPU V3.bin\r\n"
				+ "       512 DEC-17-2026 10:20:30   IEC61850        <DIR>\r\n");
		try {
			ftp = new FtpConnect("127.0.0.1", stub.getServerControlPort());
			assertTrue(ftp.login("user", "pwd"));
			List<FileEntry> lst = ftp.list();
			assertEquals(2, lst.size());
			FileEntry bin = lst.get(0);
			assertEquals("DPU V3.bin", bin.getName());
			assertEquals(74754, bin.getLength());
			assertEquals(FileEntry.Type.FILE, bin.getType());
			// "JAN-05-2025 08:09:10" becomes "2025-01-05 08:09:10" in getDateString.
			assertEquals("2025-01-05 08:09:10", bin.getDateString());
			FileEntry dir = lst.get(1);
			assertEquals("IEC61850", dir.getName());
			assertEquals(FileEntry.Type.PATH, dir.getType());
			Calendar c = Calendar.getInstance();
			c.setTime(dir.getDate());
			assertEquals(2026, c.get(Calendar.YEAR));
			assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
		} finally {
			ftp.logout();
			stub.stop();
		}
	}

	/**
	 * Returns null when no entry has the name, so a later call on the result fails instead of
	 * matching a wrong entry.
	 */
	static FileEntry find(List<FileEntry> lst, String name) {
		for (FileEntry e : lst) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}
}
