/*
 * Tests FtpAccountFile's stored account list and FtpConnectConfig's key strings. The storage test
 * points the ftp.accountfile system property at a file in a temporary folder and clears it in
 * finally, so each run starts from an empty file.
 */
package com.norrezo.ftp.core;

import static org.junit.jupiter.api.Assertions.*;

import com.norrezo.ftp.ui.FtpConnectConfig;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpAccountFileTest {
	@TempDir
	File dir;

	@Test
	void storesMostRecentFirstWithPasswords() throws Exception {
		System.setProperty("ftp.accountfile", new File(dir, "accounts").getPath());
		try {
			FtpAccountFile.storeAccount(new FtpConnectConfig("10.0.0.1", 21, "ftp", "p|ss wörd", "/tffs0"), 20);
			FtpAccountFile.storeAccount(new FtpConnectConfig("10.0.0.2", 2121, "user", "second", "/"), 20);
			// Storing the same user, host and path again replaces the earlier entry and moves it
			// to the front, so only two accounts remain and the newer password is kept.
			FtpAccountFile.storeAccount(new FtpConnectConfig("10.0.0.1", 21, "ftp", "again", "/tffs0"), 20);
			List<FtpConnectConfig> lst = FtpAccountFile.listAccounts();
			assertEquals(2, lst.size());
			assertEquals("ftp@10.0.0.1/tffs0", lst.get(0).getKeyString());
			assertEquals("again", lst.get(0).getPassword());
			assertEquals("10.0.0.2", lst.get(1).getHost());
			assertEquals(2121, lst.get(1).getPort());
			assertEquals("second", lst.get(1).getPassword());

			// An anonymous account at the root comes back as it was stored.
			FtpConnectConfig anon = new FtpConnectConfig("10.0.0.3", 21, "", "", "/");
			anon.setAnonymous();
			FtpAccountFile.storeAccount(anon, 20);
			FtpConnectConfig back = FtpAccountFile.listAccounts().get(0);
			assertTrue(back.isEquals(anon), back.getUsername() + " " + back.getPath());
		} finally {
			System.clearProperty("ftp.accountfile");
		}
	}

	@Test
	void keyStringsBothWays() {
		FtpConnectConfig cfg = new FtpConnectConfig("10.1.2.3", 21, "anonymous", "x", "/");
		assertEquals("10.1.2.3", cfg.getKeyString());
		cfg = new FtpConnectConfig("10.1.2.3", 2121, "ftp", "x", "/configuration");
		assertEquals("ftp@10.1.2.3:2121/configuration", cfg.getKeyString());

		FtpConnectConfig parsed = new FtpConnectConfig();
		assertTrue(parsed.setKeyString("ftp@10.1.2.3:2121/configuration"));
		assertEquals("10.1.2.3", parsed.getHost());
		assertEquals(2121, parsed.getPort());
		assertEquals("ftp", parsed.getUsername());
		assertEquals("/configuration", parsed.getPath());
		// isEquals ignores the password.
		assertTrue(parsed.isEquals(new FtpConnectConfig("10.1.2.3", 2121, "ftp", "PASSWORD", "/configuration")));

		// A string that does not parse returns false and leaves the fields from the last good
		// parse unchanged.
		assertFalse(parsed.setKeyString("not a host"));
		assertEquals("10.1.2.3", parsed.getHost());
	}
}
