/*
 * Implements an FTP client that sends commands over a control connection (FtpCmdConnect) and
 * judges each reply by its leading code digits. Listings and transfers open a passive data
 * connection (FtpDataConnect) before the command is sent, stream the data, close the data
 * connection and then read the completion reply. Support for CDUP, ABOR and REST, the current
 * TYPE, and the listing format are learned from the server and kept until the next login resets
 * them. Public command methods are synchronized, so a command and its reply are never interleaved
 * with another thread's command, including the NOOP keep-alive thread that login starts.
 */
package com.norrezo.ftp.net;

import com.norrezo.ftp.core.FileEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FtpConnect {
	private String host;
	private int port = 21;
	private FtpCmdConnect cmdConnect;
	/**
	 * Event codes passed to the data listener: 0 to 4 for downloads and 10 to 14 for uploads.
	 * GETTING and PUTTING carry the running byte count, and each transfer ends with exactly one
	 * ABORT, ERROR or END event.
	 */
	public static final int BEGIN_GET = 0;
	public static final int GETTING = 1;
	public static final int END_GET = 2;
	public static final int ABORT_GET = 3;
	public static final int ERROR_GET = 4;
	public static final int BEGIN_PUT = 10;
	public static final int PUTTING = 11;
	public static final int END_PUT = 12;
	public static final int ABORT_PUT = 13;
	public static final int ERROR_PUT = 14;

	/**
	 * Read once when the class loads; used as the year for listing lines that show a time of day
	 * instead of a year.
	 */
	private static int thisyear = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * OK means the reply starts with one of the expected prefixes, FAIL means some other reply
	 * arrived, and NONE means no connection or no reply text.
	 */
	protected static enum RespResult {
	    OK, NONE, FAIL    
	}
	
	protected static enum FtpType {
		UNKNOWN, ASCII, BINARY
	}

	/**
	 * Probe state per optional command: UNKNOWN until the first attempt, then fixed by the
	 * server's answer until the next successful login.
	 */
	protected static enum FtpCompatible {
		UNKNOWN, UNSUPPORTED, SUPPORT
	}

	/**
	 * Listing format, chosen from the first token of the first listing line parsed after login and
	 * then applied to every later line.
	 */
	protected static enum FtpSys {
		UNKNOWN, NORMAL, VXWORKS
	}

	protected static class Host {
		String host;
		int port;
	}
	
	/**
	 * The opaque parameter is handed back to the listener unchanged with every callback.
	 */
	private IFtpDataListener dataListener;
	private Object dataListenerPar;

	/**
	 * Raw text of the most recent reply, or null when none arrived; read through lastResp so
	 * callers never see null.
	 */
	private String lastResponses;
	private boolean online;
	private FtpSys ftpSys = FtpSys.UNKNOWN;
	/**
	 * Cached so list, get, getFile and putFile send TYPE only when the mode has to change.
	 */
	private FtpType ftpType = FtpType.UNKNOWN;
	private FtpCompatible restComp = FtpCompatible.UNKNOWN;
	private FtpCompatible cdupComp = FtpCompatible.UNKNOWN;
	private FtpCompatible aborComp = FtpCompatible.UNKNOWN;
	private long ftpRest = 0;

	public FtpConnect(String host) {
		this.host = host;
	}

	public FtpConnect(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setDataListener(IFtpDataListener dataListener, Object p) {
		this.dataListener = dataListener;
		this.dataListenerPar = p;
	}

	// ---- FTP Command ->
	public static String USER = "USER";
	public static String PASS = "PASS";
	public static String QUIT = "QUIT";
	public static String PWD = "PWD";
	public static String CWD = "CWD";
	public static String CDUP = "CDUP";
	public static String PASV = "PASV";
	public static String LIST = "LIST";
	public static String REST = "REST";
	public static String RETR = "RETR";
	public static String STOR = "STOR";
	public static String DELE = "DELE";
	public static String MKD = "MKD";
	public static String RMD = "RMD";
	public static String RNFR = "RNFR";
	public static String RNTO = "RNTO";
	public static String ABOR = "ABOR";
	public static String NOOP = "NOOP";
	public static String TYPE = "TYPE";
	/**
	 * ASCII and BINARY are arguments to TYPE, and STREAM is the argument to MODE.
	 */
	public static String ASCII = "A";
	public static String BINARY = "I";
	public static String MODE = "MODE";
	public static String STREAM = "S";

	// <- FTP Command ----

	public synchronized boolean login(String user, String pwd) {
		// Lets login be called again on a live object: the old control connection is dropped
		// before a new one is made.
		if (cmdConnect != null && cmdConnect.isConnected()){
			cmdConnect.close();
		}
		online = false;
		cmdConnect = new FtpCmdConnect(host, port);
		// Polls every 10 ms, at most timeout/10 times, until the connect attempt has ended.
		for (int i = 0; i < cmdConnect.timeout / 10; i++) {
			sleep(10);
			if (cmdConnect.isEstablished()) {
				break;
			}
		}
		// Checked again because the wait loop may have ended on timeout rather than on an
		// established connection.
		if (cmdConnect.isConnected()) {
			// The server greeting must start with 220 before USER is sent.
			if(recvResp("220") == RespResult.OK) {
				sendCmd(USER + " " + user);
				// 230 means no password is needed and 33x asks for one; PASS is sent only then,
				// and only a 2xx reply to it counts as logged in.
				boolean noPass = recvResp("230") == RespResult.OK;
				if (noPass || lastResp().startsWith("33")) {
					if (!noPass)
						sendCmd(PASS + " " + pwd);
					if(noPass || recvResp("2") == RespResult.OK) {
						online = true;
						ftpSys = FtpSys.UNKNOWN;
						ftpType = FtpType.UNKNOWN;

						restComp = FtpCompatible.UNKNOWN;
						cdupComp = FtpCompatible.UNKNOWN;
						aborComp = FtpCompatible.UNKNOWN;
						ftpRest = 0;

						// Issued right after login so ABOR support is probed once per session;
						// later cancellations in getFile and putFile then skip ABOR if it was
						// refused here.
						tryAbort();
					}
				}
			}
		}
		// keep-alive: send NOOP every 10 seconds while online; the command methods are synchronized,
		// so a NOOP and its reply never fall between another command and its reply
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(online) {
					try {
						Thread.sleep(10 * 1000);
						noop();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}}).start();
		return online;
	}

	private void sleep(long i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a live connection the command is dropped silently; the following recvResp then
	 * returns NONE.
	 */
	private void sendCmd(String cmd) {
		if (cmdConnect != null && cmdConnect.isConnected())
			cmdConnect.send(cmd);
	}

	private RespResult recvResp(String resp) {
		return recvResp(new String[]{resp});
	}

	/**
	 * The expected prefixes go to receive, and the reply is kept in lastResponses for lastResp.
	 * For {"200","250"}, a reply "250 done" gives OK and "550 denied" gives FAIL; a prefix of "2"
	 * accepts any 2xx reply and "1" any preliminary reply.
	 */
	private RespResult recvResp(String[] resps) {
		if (cmdConnect != null && cmdConnect.isConnected()){
			lastResponses = cmdConnect.receive(resps);
			if(lastResponses == null) {
				return RespResult.NONE;
			}
			for(String resp : resps) {
				if (lastResponses.startsWith(resp)){
					return RespResult.OK;
				}
			}
			return RespResult.FAIL;
		}
		return RespResult.NONE;
	}

	private String lastResp() {
		return lastResponses == null ? "" : lastResponses;
	}

	public synchronized void logout() {
		if (cmdConnect != null) {
			sendCmd(QUIT);
			cmdConnect.close();
			online = false;
		}
	}

	public boolean isLogin() {
		return online;
	}

	/**
	 * Returns the text between the first two double quotes of a 257 reply, e.g. 257 "/tffs0" is
	 * current gives /tffs0. It returns an empty string when the reply is not 257 or has no quoted
	 * part after the first character.
	 */
	public synchronized String pwd() {
		String pwd = "";
		sendCmd(PWD);
		if (recvResp("257") == RespResult.OK) {
			String resp = lastResp();
			int b = resp.indexOf('"');
			int e = resp.indexOf('"', b+1);
			if (b > 0 && e > b) {
				pwd = resp.substring(b+1, e);
			}
		}
		return pwd;
	}

	/**
	 * The reply is read only to keep replies paired with commands; its code is ignored.
	 */
	public synchronized void noop(){
		sendCmd(NOOP);
		recvResp("2");
	}

	public synchronized boolean cd(String dir) {
		return cdRaw(dir);
	}

	/**
	 * The first call tries CDUP; if it is refused, the server is marked unsupported and the same
	 * call falls back to CWD "..". Later calls go straight to whichever form was learned.
	 */
	public synchronized boolean cdup() {
		if (cdupComp == FtpCompatible.UNKNOWN) {
			sendCmd(CDUP);
			if (recvResp("2") == RespResult.OK) {
				cdupComp = FtpCompatible.SUPPORT;
				return true;
			} else {
				cdupComp = FtpCompatible.UNSUPPORTED;
			}
		}

		if (cdupComp == FtpCompatible.UNSUPPORTED) {
			return cdRaw("..");
		} else {
			sendCmd(CDUP);
			if (recvResp("2") == RespResult.OK) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only a 250 reply counts as success.
	 */
	public synchronized boolean cdRaw(String dir) {
		sendCmd(CWD + " " + dir);
		if (recvResp("250") == RespResult.OK) {
			return true;
		}
		return false;
	}

	/**
	 * A reply whose text contains "not found" also returns true, so deleting a file that is
	 * already gone counts as success.
	 */
	public synchronized boolean dele(String file) {
		sendCmd(DELE + " " + file);
		if (recvResp(new String[]{"200", "250"}) == RespResult.OK) {
			return true;
		}
		String last = lastResp();
		if (last.contains("not found")) {
			return true;
		}
		return false;
	}

	public synchronized boolean rmd(String folder) {
		sendCmd(RMD + " " + folder);
		if (recvResp(new String[]{"200", "250"}) == RespResult.OK) {
			return true;
		}
		return false;
	}

	public synchronized boolean mkd(String folder) {
		sendCmd(MKD + " " + folder);
		if (recvResp("257") == RespResult.OK) {
			return true;
		}
		return false;
	}

	/**
	 * RNTO is sent only after RNFR is accepted with 350; otherwise the rename stops there and
	 * returns false.
	 */
	public synchronized boolean rename(String from, String to) {
		sendCmd(RNFR + " " + from);
		if (recvResp("350") == RespResult.OK) {
			sendCmd(RNTO + " " + to);
			if (recvResp(new String[]{"200", "250"}) == RespResult.OK) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean ascii() {
		sendCmd(TYPE + " " + ASCII);
		if (recvResp("200") == RespResult.OK) {
			ftpType = FtpType.ASCII;
			return true;
		}
		return false;
	}

	public synchronized boolean binary() {
		sendCmd(TYPE + " " + BINARY);
		if (recvResp("200") == RespResult.OK) {
			ftpType = FtpType.BINARY;
			return true;
		}
		return false;
	}

	public synchronized boolean abort() {
		sendCmd(ABOR);
		if (recvResp("2") == RespResult.OK) {
			return true;
		}
		return false;
	}

	/**
	 * Sends ABOR unless an earlier attempt was refused. A 2xx reply or a 426 (transfer aborted)
	 * counts as success. The first failure marks ABOR unsupported for the rest of the session. The
	 * method is not synchronized itself and is called only from synchronized methods.
	 */
	private boolean tryAbort() {
		if (aborComp == FtpCompatible.UNSUPPORTED)
			return false;

		if (aborComp == FtpCompatible.UNKNOWN) {
			sendCmd(ABOR);
			if(recvResp("2") == RespResult.OK ||
					lastResp().startsWith("426")) {
				aborComp = FtpCompatible.SUPPORT;
				return true;
			}else {
				aborComp = FtpCompatible.UNSUPPORTED;
				return false;
			}
		} else {
			sendCmd(ABOR);
			if (recvResp("2") == RespResult.OK ||
					lastResp().startsWith("426")) {
				return true;
			}
			else {

				return false;
			}
		}
	}

	public synchronized boolean stream() {
		sendCmd(MODE + " " + STREAM);
		if (recvResp("200") == RespResult.OK) {
			return true;
		}
		return false;
	}

	/**
	 * Sends PASV and connects to the address in its 227 reply. It returns null when the reply
	 * differs or cannot be parsed, and callers then report failure without sending the transfer
	 * command.
	 */
	private FtpDataConnect createDataConnect() {
		sendCmd(PASV);
		Host host = null;
		if (recvResp("227") == RespResult.OK) {
			if ((host = splitPasvString(lastResp())) != null) {
				return new FtpDataConnect(host.host, host.port);
			}
		}

		return null;
	}

	// 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2).
	private Host splitPasvString(String resp) {
		// Index just before the first comma; negative when there is no comma or the comma is the
		// first character.
		int b = resp.indexOf(',') - 1;
		if (b < 0)
			return null;

		// Walks back over the digits of the first number so the substring starts at that number;
		// the b > 0 test stops at the start of the string.
		while (Character.isDigit(resp.charAt(b)) && b > 0)
			b--;

		// Splitting on comma, ')' and space yields the six numbers; the first four form the dotted
		// host and the port is p1*256+p2. For example, p1=19 and p2=137 give 19*256+137=5001.
		// Fewer than six tokens or a non-numeric port ends in the catch and returns null.
		StringTokenizer tk = new StringTokenizer(resp.substring(b + 1), ",) ");

		try {
			String host = "";
			int port = 0;

			host += tk.nextToken();
			host += ".";
			host += tk.nextToken();
			host += ".";
			host += tk.nextToken();
			host += ".";
			host += tk.nextToken();

			port = Integer.valueOf(tk.nextToken()) * 256 + Integer.valueOf(tk.nextToken());

			Host h = new Host();

			h.host = host;
			h.port = port;

			return h;
		} catch (java.util.NoSuchElementException | NumberFormatException e) {

		}

		return null;
	}

	/**
	 * Lists the given path in ASCII mode. The data connection is opened before LIST, a 1xx reply
	 * is required, and lines are read until the server closes the stream. Blank lines, unparsable
	 * lines and the "." and ".." entries are dropped. It returns null when the setup fails or a
	 * read error cuts the listing short.
	 */
	public synchronized List<FileEntry> list(String file) {

		if (ftpType != FtpType.ASCII) {
			ascii();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getInputStream() != null) {

			BufferedReader input = new BufferedReader(new InputStreamReader(dataConnect.getInputStream()));

			sendCmd(LIST + " " + file);
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				return null;
			}

			String line = "";
			List<FileEntry> lst = new ArrayList<FileEntry>();
			boolean abort = false;
			int total = 0;
			try {
				while ((line = input.readLine()) != null) {
					total++;
					FtpLogger.out("-> " + line);
					if (line.trim().equals("")) {
						continue;
					}

					FileEntry entry = parseListLine(line);
					if (entry != null && !entry.getName().equals(".") && !entry.getName().equals("..")) {
						lst.add(entry);
					}
				}
			} catch (IOException e) {
				abort = true;
				FtpLogger.out("## Error: " + e.getMessage() + ", list " + total + " lines");
			}

			dataConnect.close();
			// The completion reply is consumed after the data connection closes, so the next
			// command sees its own reply; its code is not checked.
			recvResp("2");

			return abort ? null : lst;
		} else {
			return null;
		}
	}

	/**
	 * Lists the current directory, since LIST is sent with no argument; the steps and results
	 * match list(String).
	 */
	public synchronized List<FileEntry> list() {

		if (ftpType != FtpType.ASCII) {
			ascii();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getInputStream() != null) {
			BufferedReader input = new BufferedReader(new InputStreamReader(dataConnect.getInputStream()));

			sendCmd(LIST);
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				return null;
			}

			String line = "";
			List<FileEntry> lst = new ArrayList<FileEntry>();
			boolean abort = false;
			int total = 0;

			try {
				while ((line = input.readLine()) != null) {
					total++;
					FtpLogger.out("-> " + line);
					if (line.trim().equals("")) {
						continue;
					}

					FileEntry entry = parseListLine(line);

					if (entry != null && !entry.getName().equals(".") && !entry.getName().equals("..")) {
						lst.add(entry);
					}
				}
			} catch (IOException e) {
				abort = true;
				FtpLogger.out("## Error: " + e.getMessage() + ", list " + total + " lines");
			}

			dataConnect.close();
			recvResp("2");

			return abort ? null : lst;
		} else {
			return null;
		}
	}

	/**
	 * An IOException becomes null, so a read error ends the nlst loop the same way as end of
	 * stream.
	 */
	private String readLine(BufferedReader input) {
		String line = null;
		try {
			line = input.readLine();
		} catch (IOException e) {
			line = null;
		}
		return line;
	}

	/**
	 * Only logs each returned name; nothing is handed back to the caller.
	 */
	public synchronized void nlst(String file) {
		if (ftpType != FtpType.ASCII) {
			ascii();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getInputStream() != null) {

			BufferedReader input = new BufferedReader(new InputStreamReader(dataConnect.getInputStream()));

			sendCmd("NLST " + file);
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				return;
			}

			String line = readLine(input);
			while (line != null) {
				FtpLogger.out("-> " + line);

				line = readLine(input);
			}

			dataConnect.close();
			recvResp("2");

			return;
		}
	}

	/**
	 * Parses one listing line token by token, with counter as the field index. An unknown format
	 * is set from the first token: a leading digit selects VXWORKS, a token longer than 8
	 * characters such as a permission string selects NORMAL, and anything else rejects the line.
	 * An entry is returned only once the name field is reached.
	 */
	private FileEntry parseListLine(String line) {
		FileEntry entry = new FileEntry();
		Calendar time = Calendar.getInstance();
		time.set(2000, 1, 1, 0, 0, 0);

		String defaultDelim = " \t\n\r\f";
		StringTokenizer tk = new StringTokenizer(line);

		String nextDelim = null;
		String str = null;

		int counter = 0;
		boolean valid = false;
		boolean ret = true;

		while (true) {
			str = null;
			try {
				if (nextDelim != null) {
					// nextToken with a delimiter argument switches the tokenizer's delimiters for
					// this and later tokens. That is how the name field takes the rest of the
					// line, spaces included, before whitespace splitting is restored.
					str = tk.nextToken(nextDelim).trim();
					nextDelim = null;
				} else {
					str = tk.nextToken().trim();
				}
			} catch (java.util.NoSuchElementException e) {
				break;
			}

			// A token that trims to empty, such as a whitespace-only name, ends parsing.
			if (str.equals(""))
				break;

			if (FtpSys.UNKNOWN == ftpSys && counter == 0) {
				if (Character.isDigit(str.charAt(0))) {
					ftpSys = FtpSys.VXWORKS;
				} else if (str.length() > 8) {
					ftpSys = FtpSys.NORMAL;
				} else {
					break;
				}
			}

			// VXWORKS fields are size, then a month-day-year date joined by '-', then a time, then
			// the name up to '<' or line end, then an optional "<DIR>" marker that makes the entry
			// a directory.
			if (FtpSys.VXWORKS == ftpSys) {
				ret = true;
				switch (counter) {
				case 0:
					try {
						entry.setLength(Long.valueOf(str).longValue());
					} catch (NumberFormatException e) {
						ret = false;
					}
					break;
				case 1:
					ret = splitVxDateString(str, time);
					break;
				case 2:
					ret = splitTimeString(str, time);
					nextDelim = "\r\n<";
					break;
				case 3:
					entry.setName(str);
					valid = true;
					nextDelim = defaultDelim;
					break;
				case 4:
					entry.setType(str.equals("<DIR>") ? FileEntry.Type.PATH : FileEntry.Type.FILE);
					break;
				default:
					ret = true;
					break;
				}
			} else {
				ret = true;
				int month = 0;
				switch (counter) {
				case 0:
					entry.setType(str.startsWith("d") ? FileEntry.Type.PATH : FileEntry.Type.FILE);
					break;
				case 1:
				case 2:
				case 3:
					break;
				case 4:
					try {
						entry.setLength(Long.valueOf(str).longValue());
					} catch (NumberFormatException e) {
						ret = false;
					}
					break;
				case 5:
					month = valueOfMonth(str);
					time.set(Calendar.MONTH, month > 0 ? month - 1 : 0);
					break;
				case 6:
					try {
						time.set(Calendar.DATE, Integer.valueOf(str).intValue());
					} catch (NumberFormatException e) {
						ret = false;
					}
					break;
				case 7:
					if (str.indexOf(':') < 0) {
						try {
							time.set(Calendar.YEAR, Integer.valueOf(str).intValue());
						} catch (NumberFormatException e) {
							ret = false;
						}
					} else {
						time.set(Calendar.YEAR, thisyear);
						ret = splitTimeString(str, time);
					}
					nextDelim = "\r\n";
					break;
				case 8:
					entry.setName(str);
					valid = true;
					nextDelim = defaultDelim;
					break;
				default:
					ret = true;
					break;
				}
			}

			// A numeric field that fails to parse stops the line; unless the name was already
			// reached, the line yields null.
			if (!ret)
				break;

			counter++;
		}

		if (valid) {
			entry.setDate(time.getTime());
			return entry;
		}

		return null;
	}

	/**
	 * Maps a month name to 1-12 by a case-insensitive three-letter prefix, so "March" gives 3. It
	 * returns 0 when nothing matches, which callers turn into January.
	 */
	private int valueOfMonth(String str) {
		String[] months = new String[] { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

		for (int i = 0; i < months.length; i++) {
			if (str.toUpperCase().startsWith(months[i]))
				return i + 1;
		}

		return 0;
	}

	/**
	 * Splits on '-' into month name, day and year. A missing or bad part stops the parse and
	 * leaves the later calendar fields as they were, and the result is always true.
	 */
	private boolean splitVxDateString(String str, Calendar date) {
		StringTokenizer tk = new StringTokenizer(str, "-");

		try {
			String item = tk.nextToken();
			int month = valueOfMonth(item);
			date.set(Calendar.MONTH, month > 0 ? month - 1 : 0);

			item = tk.nextToken();
			date.set(Calendar.DATE, Integer.valueOf(item).intValue());

			item = tk.nextToken();
			date.set(Calendar.YEAR, Integer.valueOf(item).intValue());
		} catch (NoSuchElementException | NumberFormatException e) {

		}

		return true;
	}

	/**
	 * Sets hour, minute and second from colon-separated parts. "12:30" sets hour and minute and
	 * keeps the previous seconds. Parse failures stop silently, and the result is always true.
	 */
	private boolean splitTimeString(String str, Calendar time) {
		StringTokenizer tk = new StringTokenizer(str, ":");
		try {
			String item = tk.nextToken();
			time.set(Calendar.HOUR_OF_DAY, Integer.valueOf(item).intValue());

			item = tk.nextToken();
			time.set(Calendar.MINUTE, Integer.valueOf(item).intValue());

			item = tk.nextToken();
			time.set(Calendar.SECOND, Integer.valueOf(item).intValue());
		} catch (java.util.NoSuchElementException | NumberFormatException e) {
		}

		return true;
	}

	/**
	 * Returns len bytes of a remote file starting at byte seek. When REST is accepted the server
	 * starts at the offset; otherwise the transfer starts at 0 and seek bytes are skipped locally.
	 * For example, seek 4096 and len 512 with REST refused skips 4096 bytes and reads 512. The
	 * buffer is always len long, and bytes past the end of the file stay zero.
	 */
	public synchronized byte[] get(String file, long seek, int len) {

		if (ftpType != FtpType.BINARY) {
			binary();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getInputStream() != null) {
			BufferedInputStream input = new BufferedInputStream(dataConnect.getInputStream());

			// A negative offset is treated as the start of the file.
			if (seek < 0)
				seek = 0;

			boolean rest = tryRest(seek);

			sendCmd(RETR + " " + file);
			// RETR uses up the REST offset on the server.
			ftpRest = 0;
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				return null;
			}

			byte[] buf = new byte[len];
			try {
				if (!rest && seek > 0) {
					input.skip(seek);
				}
				input.readNBytes(buf, 0, len);
			} catch (IOException e) { // error
				buf = null;
				FtpLogger.out("## Error: " + e.getMessage() + ", get bytes failed");
			}

			// The rest of the file is not read, so ABOR ends the transfer before the data
			// connection is closed and the reply is read.
			tryAbort();

			dataConnect.close();
			recvResp("2");
			return buf;
		} else {
			return null;
		}
	}

	private boolean tryRest(long pos) {
		// ftpRest holds the offset the server still keeps for the next transfer, so an unchanged
		// offset sends nothing.
		// REST is probed once; after one refusal it is never sent again until the next login.
		if (pos == ftpRest) {
			return true;
		}

		if (restComp == FtpCompatible.UNSUPPORTED || pos < 0) {
			return false;
		}

		if (restComp == FtpCompatible.UNKNOWN) {
			sendCmd(REST + " " + pos);
			if (recvResp("350") == RespResult.OK) {

				restComp = FtpCompatible.SUPPORT;
				ftpRest = pos;
				return true;
			} else {
				restComp = FtpCompatible.UNSUPPORTED;
			}

		} else {
			sendCmd(REST + " " + pos);
			if (recvResp("350") == RespResult.OK) {
				ftpRest = pos;
				return true;
			}

		}

		return false;
	}

	/**
	 * Returns the listener's answer, where false asks to cancel the transfer; with no listener it
	 * always returns true.
	 */
	private boolean updateDataListener(String file, long bytes, int type){
		if(dataListener != null){
			return dataListener.dataTransmit(type, file, bytes, dataListenerPar);
		}
		return true;
	}

	/**
	 * Downloads a remote file into a local path with progress events. The transfer runs in binary
	 * mode in 8192-byte chunks, reporting the total after each chunk. If the listener returns
	 * false, ABOR is sent and the copy stops. It returns true only when no error occurred and the
	 * transfer was not cancelled.
	 */
	public synchronized boolean getFile(String file, String local) {
		updateDataListener(file, 0, BEGIN_GET);

		if (ftpType != FtpType.BINARY) {
			binary();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getInputStream() != null) {
			BufferedInputStream input = new BufferedInputStream(dataConnect.getInputStream());

			// Resets any offset the server still holds from an earlier REST, so the download
			// starts at byte 0.
			tryRest(0);

			sendCmd(RETR + " " + file);
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				updateDataListener(file, 0, ERROR_GET);
				return false;
			}

			File fl = new File(local);
			// Any existing local file is deleted first, so the output starts empty.
			if (fl.exists()) {
				fl.delete();
			}
			BufferedOutputStream output = null;
			try {
				output = new BufferedOutputStream(new FileOutputStream(local));
			} catch (FileNotFoundException e) {
				dataConnect.close();
				recvResp("2");
				updateDataListener(file, 0, ERROR_GET);
				return false;
			}
			byte[] buf = new byte[8192];
			boolean error = false;
			boolean abort = false;
			long total = 0;
			try {
				int ret = 0;

				// read returns -1 at end of stream, which ends the loop.
				while ((ret = input.read(buf)) > 0) {
					output.write(buf, 0, ret);
					total += ret;

					if(!updateDataListener(file, total, GETTING)) {
						tryAbort();
						abort = true;
						break;
					}
				}
			} catch (IOException e) { // error
				error = true;
				FtpLogger.out("## Error: " + e.getMessage() + ", receive " + total + " bytes");
			}

			try {
				output.flush();
			} catch (IOException e1) {
				error = true;
			}
			recvResp("2");


			try {
				input.close();
			} catch (IOException e) {
			}

			dataConnect.close();
			try {
				output.close();
			} catch (IOException e) {
			}

			if (abort){
				updateDataListener(file, total, ABORT_GET);
			}else if(error){
				updateDataListener(file, total, ERROR_GET);
			}else{
				updateDataListener(file, total, END_GET);
			}

			return (!error && !abort);
		} else {
			updateDataListener(file, 0, ERROR_GET);
			return false;
		}
	}

	/**
	 * Uploads a local file to a remote name, mirroring getFile: the local file must exist, data
	 * goes in 1024-byte chunks with PUTTING events, and a false from the listener sends ABOR and
	 * stops. In stream mode the server ends STOR when the data connection closes, so the output
	 * and data connection are closed before the completion reply is read.
	 */
	public synchronized boolean putFile(String local, String file) {
		updateDataListener(file, 0, BEGIN_PUT);

		File fl = new File(local);
		if(!fl.exists()){
			updateDataListener(file, 0, ERROR_PUT);
			return false;
		}

		if (ftpType != FtpType.BINARY) {
			binary();
		}

		FtpDataConnect dataConnect = createDataConnect();
		if (dataConnect != null && dataConnect.getOutputStream() != null) {
			BufferedOutputStream output = new BufferedOutputStream(dataConnect.getOutputStream());

			// Makes sure no leftover REST offset applies to the STOR.
			tryRest(0);

			sendCmd(STOR + " " + file);
			if (recvResp("1") != RespResult.OK) {
				dataConnect.close();
				updateDataListener(file, 0, ERROR_PUT);
				return false;
			}

			BufferedInputStream input = null;
			try {
				input = new BufferedInputStream(new FileInputStream(local));
			} catch (FileNotFoundException e) {
				dataConnect.close();
				recvResp("2");
				updateDataListener(file, 0, ERROR_PUT);
				return false;
			}
			byte[] buf = new byte[1024];
			boolean error = false;
			boolean abort = false;
			long total = 0;
			try {
				int ret = 0;

				while ((ret = input.read(buf)) > 0) {
					output.write(buf, 0, ret);
					total += ret;

					if(!updateDataListener(file, total, PUTTING)) {
						tryAbort();
						abort = true;
						break;
					}
				}
				output.flush();
			} catch (IOException e) { // error
				error = true;
				FtpLogger.out("## Error: " + e.getMessage() + ", send " + total + " bytes");
			}

			try {
				output.close();
			} catch (IOException e) {
			}

			dataConnect.close();

			try {
				input.close();
			} catch (IOException e) {
			}

			recvResp("2");
			if (abort){
				updateDataListener(file, total, ABORT_PUT);
			}else if(error){
				updateDataListener(file, total, ERROR_PUT);
			}else{
				updateDataListener(file, total, END_PUT);
			}


			return (!error && !abort);
		} else {
			updateDataListener(file, 0, ERROR_PUT);
			return false;
		}
	}

	/**
	 * Connects using the ftp.host, ftp.port, ftp.user and ftp.password system properties, falling
	 * back to built-in defaults. It stops if login fails, then runs cd, pwd, abort and logout once
	 * each.
	 */
	public static void main(String[] args) {
		FtpConnect ftp = new FtpConnect(System.getProperty("ftp.host", "10.10.5.197"), Integer.getInteger("ftp.port", 21));
		if (!ftp.login(System.getProperty("ftp.user", "vxworks"), System.getProperty("ftp.password", "PASSWORD")))
			return;

		ftp.cd("/tffs0");
		ftp.pwd();
		ftp.abort();
		ftp.logout();
		
	}

}
