/*
 * Wraps one FtpConnect session to a remote host and keeps the current remote directory in the
 * local field path, so relative names can be resolved without asking the server. Directory
 * listings are cached by that path. Long operations run inside anonymous RunnableProgress
 * subclasses whose run method receives an IProgressMonitor. Each public method reads the field
 * that run filled (online, listFiles or errorFiles) right after constructing that object. login
 * must come first because it creates the connection. Batch transfers and deletes collect per-item
 * failures in the shared errorFiles list and cd back to path after they have entered folders.
 */
package com.norrezo.ftp.core;

import com.norrezo.found.file.util.CRC32File;
import com.norrezo.ftp.net.FtpConnect;
import com.norrezo.ftp.ui.FtpDataMoniterListener;
import com.norrezo.ftp.ui.RunnableProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @Description: Ftp客户端
 */
public class FtpClient {

	/**
	 * Remote paths are always joined with this character, whatever the local platform; local paths
	 * use File.separator instead.
	 */
	public static final String separator = "/";

	public static final char separatorChar = '/';

	/**
	 * These fixed remote directory strings are exposed only through the static getters below, and
	 * nothing in this class changes them.
	 */
	private static String home = "/tffs0";

	private static String record = "/IDE0/LD/COMTRADE";

	private static String record66 = "/IDE0:0/LD/COMTRADE";

	private static String ied = "/IDE0";

	private static String ied66 = "/IDE0:0";

	public static String getHomePath() {
		return home;
	}

	public static String getRecordPath() {
		return record;
	}

	public static String getRecordPath66() {
		return record66;
	}

	public static String getIedPath() {
		return ied;
	}

	public static String getIedPath66() {
		return ied66;
	}
	
	/** IP地址 **/
	private String host;

	/** 端口 **/
	private int port = 21;

	/** 连接处理类 **/
	private FtpConnect ftp;

	/** 是否在线 **/
	private boolean online;

	/** 上传后的延迟时间 **/
	private int sleepNum = 5;

	/** 传输状态监听器 **/
	private FtpDataMoniterListener listener = new FtpDataMoniterListener();

	/** 所选目录下文件列表 **/
	private List<FileEntry> listFiles;

	/** 文件缓存 **/
	private Map<String, List<FileEntry>> cache = new HashMap<String, List<FileEntry>>();

	/** 传输失败文件 **/
	private List<FileTask> errorFiles = new ArrayList<FileTask>();

	/**
	 * 构造函数
	 */
	public FtpClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 构造函数
	 */
	public FtpClient(String host) {
		// The port keeps its default of 21.
		this.host = host;
	}

	/**
	 * Returns null until login has been called, since the connection is created there.
	 */
	public FtpConnect getFtpConnect() {
		return ftp;
	}

	/*-------------连接操作-------------*/

	public void setHost(String host, int port) {
		// Only the next login uses the new host and port, because login builds a fresh FtpConnect
		// from them; an existing connection is left as it is.
		this.host = host;
		this.port = port;
	}

	/**
	 * Ftp登陆
	 * 
	 * @param user
	 * @param pwd
	 * 
	 * @return boolean
	 */
	public boolean login(final String user, final String pwd) {
		// The old connection is logged out before it is replaced, and cache, online and path are
		// reset so that no listing or directory from the previous session survives.
		if (ftp != null) {
			ftp.logout();
		}
		this.ftp = new FtpConnect(host, port);
		this.cache.clear();
		this.online = false;
		this.path = "";
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("正在登录Ftp服务器...", 1);
				online = ftp.login(user, pwd);
				if (online) {
					monitor.worked(1);
				}
				else {
					monitor.done();
				}
			}
		};
		return online;
	}

	/**
	 * Ftp登出
	 */
	public void logout() {
		// Does nothing before the first login.
		if (ftp != null) {
			ftp.logout();
		}
	}

	/**
	 * 是否在线
	 * @return
	 */
	public boolean isLogin() {
		// Asks the connection instead of the online flag, so the answer follows the connection's
		// current state.
		if (ftp == null || !ftp.isLogin()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据相对路径获取绝对路径
	 * 
	 * @param dir
	 * @return
	 */
	public String getPath(String dir) {
		// An absolute name is returned unchanged; an empty path counts as the root. Examples: path
		// "/tffs0" with dir "a.cfg" gives "/tffs0/a.cfg", path "" gives "/a.cfg", and path "/"
		// also gives "/a.cfg" through the endsWith branch.
		if (dir.startsWith(separator)) {
			return dir;
		}
		if (path.equals("")) {
			return separator + dir;
		}
		if (path.endsWith(separator)) {
			return path + dir;
		}
		return path + separator + dir;
	}

	/*-------------文件目录操作-------------*/

	/**
	 * 当前目录
	 * 
	 * @return
	 */
	public String pwd() {	
		// A null or empty reply from the server keeps the locally tracked path.
		String p = ftp.pwd();
		if (p != null && !p.equals("")) {
			path = p;
			// The trailing slash is trimmed except for the root: "/tffs0/" becomes "/tffs0" while
			// "/" stays. Backslashes are converted only on this trimmed branch.
			if (path.endsWith(separator) && path.length() > 1) {
				 path = path.substring(0, path.length() - 1).replace('\\', '/');
			}
		}
		return path;
	}

	/**
	 * 空操作
	 */
	public void noop() {
		// Requires a prior login, because ftp is created there.
		ftp.noop();
	}

	/**
	 * An empty string is treated as the root by both getPath methods; getPath() maps it to "/".
	 */
	private String path = "";

	public String getPath() {
		return path.equals("") ? separator : path;
	}

	/**
	 * Changes only the local record and sends no cd, so the value must match the server's
	 * directory for relative names to resolve correctly.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public List<FileEntry> getList() {
		// A cache hit returns the stored list without contacting the server, and a miss lists
		// through fastList, which also fills the cache. A cached list stays until the directory is
		// listed again or login clears the cache.
		List<FileEntry> fl = cache.get(path);
		if (fl == null) {
			fl = fastList();
		}
		return fl;
	}

	/**
	 * 跳到上一级目录
	 * 
	 * @return 操作是否成功
	 */
	public boolean cdup() {
		boolean ret = ftp.cdup();
		if (ret) {
			// The local path is trimmed only when the server accepted the command. For example,
			// "/tffs0/LD" becomes "/tffs0", and "/tffs0" (separator at position 0) becomes "", the
			// root.
			int pos = path.lastIndexOf(separatorChar);
			if (pos > 0) {
				path = path.substring(0, pos);
			}
			else {
				path = "";
			}
		}
		return ret;
	}

	/**
	 * 根据下级目录名切换到当前目录下的下级目录
	 * 
	 * @param dir 下级目录名
	 * @return 操作是否成功
	 */
	public boolean cd(String dir) {
		boolean ret = false;
		if (ftp.cd(dir)) {
			// Mirrors the server-side change on path: an absolute name replaces it, "." leaves it,
			// ".." trims it as cdup does, and any other name is appended.
			if (dir.startsWith(separator)) {
				this.path = dir;
			}
			else if (dir.equals(".")) {}
			else if (dir.equals("..")) {
				int pos = this.path.lastIndexOf(separatorChar);
				if (pos > 0) {
					this.path = this.path.substring(0, pos);
				}
				else {
					this.path = "";
				}
			}
			else {
				// The length check avoids "//" when path is "/". Examples: path "" with cd "tffs0"
				// gives "/tffs0", path "/" gives "/tffs0", and path "/tffs0" with cd "LD" gives
				// "/tffs0/LD".
				if (this.path.equals("")) {
					this.path = separator;
				}
				else if (this.path.length() > 1) {
					this.path += separator;
				}
				this.path += dir;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 显示当前目录下的文件和目录列表
	 * 
	 * @return 文件列表
	 */
	public List<FileEntry> fastList() {
		// Lists without reading any stamps. A null listing is returned as null and is not cached.
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("正在获取文件列表信息...", 1);
				listFiles = ftp.list();
				monitor.worked(1);
			}
		};
		if (listFiles != null) {
			cache.put(path, listFiles);
		}
		return listFiles;
	}

	/**
	 * The name is passed to the server as given, and the result is cached only through the check
	 * below.
	 */
	public List<FileEntry> fastList(final String file) {
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("正在获取文件列表信息...", 1);
				listFiles = ftp.list(file);
				monitor.worked(1);
			}
		};
		// Only a listing of the current directory is cached as its listing.
		if (listFiles != null && getPath(file).equals(getPath())) {
			cache.put(path, listFiles);
		}
		return listFiles;
	}

	/**
	 * When fss is null, FileFactory stamps are reset and the plain listing is returned. Otherwise
	 * fss is registered for the current path, earlier destination data is cleared, and a 4-byte
	 * stamp is read for each listed file that has an entry in fss.
	 */
	public List<FileEntry> checklist(final Map<String, FileStamp> fss) {
		new RunnableProgress() {
            @Override
            protected void run(IProgressMonitor monitor) {
                monitor.beginTask("正在获取文件列表信息...", 1);
                listFiles = ftp.list();
                if (listFiles == null || monitor.isCanceled()) {
                	return;
                }
                monitor.worked(1);
                if (fss == null) {
                	FileFactory.resetStampList();
                	return;
                }
                FileFactory.setStampList(getPath(), fss);
    			monitor.beginTask("正在获取文件校验信息...", listFiles.size());
    			FileFactory.clearStampDstData();
    			for (int i = 0; i < listFiles.size() && !monitor.isCanceled(); i++) {
    				FileEntry entry = listFiles.get(i);
    				FileStamp sp = fss.get(entry.getName());
    				if (sp != null) {
    					monitor.subTask(String.format("正在读取 %s 文件的校验信息...", entry.getName()));
    					byte[] buf = null;
    					// BENGIN reads getSize bytes starting at getPos from the start of the
    					// remote file. WHOLE downloads the file and computes its CRC32. Any other
    					// mode counts back from the end.
    					if (sp.getMode() == FileStamp.SeekMode.BENGIN) {
    						buf = ftp.get(entry.getName(), sp.getPos(), sp.getSize());
    					}
    					else if (sp.getMode() == FileStamp.SeekMode.WHOLE){
    						File tempFile = null; 
    						try {
								// The temporary copy is deleted in finally whether or not the
								// download and CRC succeeded. Exceptions are only printed, which
								// leaves buf null so the entry is marked FAILD.
								tempFile = File.createTempFile(entry.getName(), "tmp");
								if (ftp.getFile(entry.getName(), tempFile.getAbsolutePath())) {
									int crc = CRC32File.calcFileCrc(tempFile.getAbsolutePath());
									buf = new byte[4];
									buf[0] = (byte) ((crc >> 24) & 0xFF);
									buf[1] = (byte) ((crc >> 16) & 0xFF);	
									buf[2] = (byte) ((crc >> 8) & 0xFF);
									buf[3] = (byte) (crc & 0xFF);	
								}
							} catch (IOException | IllegalArgumentException e) {
								e.printStackTrace();
							}
    						finally{
    							if(tempFile != null) {
    								tempFile.delete();
    							}
    						}
    					}
    					else {
    						// For a remote length of 1000, pos 0 and size 4, the offset is 996,
    						// which gives the last four bytes. A negative offset means the file is
    						// too short, buf stays null, and the entry fails.
    						if (entry.getLength() - sp.getPos() - sp.getSize() >= 0) {
    							buf = ftp.get(entry.getName(), entry.getLength() - sp.getPos() - sp.getSize(), sp.getSize());
    						}
    					}
    					
    					if (buf != null && buf.length >= 4) {
    						// The first four bytes are combined big-endian into an unsigned long;
    						// masking with 0xFFL stops a byte such as 0x80 from sign-extending.
    						// Bytes 12 34 56 78 give 0x12345678.
    						entry.setStamp(((buf[0] & 0xFFL) << 24) | ((buf[1] & 0xFFL) << 16) | ((buf[2] & 0xFFL) << 8) | (buf[3] & 0xFFL));
    						sp.setDstData(entry.getStamp());
    						entry.setState(FileEntry.State.UNKNOWN);
    					}
    					else {
    						sp.invaildDstData();
    						entry.setState(FileEntry.State.FAILD);
    					}
    				}
    				// Progress advances once for every entry, including entries without a stamp,
    				// so the total matches listFiles.size().
    				monitor.worked(1);
    			}
            }
		};
		if (listFiles != null) {
			cache.put(path, listFiles);
		}
		return listFiles;
	}

	/**
	 * Works like checklist, but stamps come from FileFactory. If selectPathStamp(path) returns
	 * false, the plain listing is returned without reading any stamps, and each stamp is looked up
	 * by file name.
	 */
	public List<FileEntry> list() {
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				monitor.beginTask("正在获取文件列表信息...", 1);
				listFiles = ftp.list();
				if (listFiles == null || monitor.isCanceled()) {
                	return;
                }
                monitor.worked(1);
                if (!FileFactory.selectPathStamp(path)) {
                	return;
                }
    			FileFactory.clearStampDstData();
    			monitor.beginTask("正在获取文件校验信息...", listFiles.size());
    			FileFactory.clearStampDstData();
    			for (int i = 0; i < listFiles.size() && !monitor.isCanceled(); i++) {
    				FileEntry entry = listFiles.get(i);
    				FileStamp sp = FileFactory.findFileStamp(entry.getName());
    				if (sp != null) {
    					monitor.subTask(String.format("正在读取 %s 文件的校验信息...", entry.getName()));
    					byte[] buf = null;
    					if (sp.getMode() == FileStamp.SeekMode.BENGIN) {
    						buf = ftp.get(entry.getName(), sp.getPos(), sp.getSize());
    					}
    					else if (sp.getMode() == FileStamp.SeekMode.WHOLE){
    						File tempFile = null; 
    						try {
								tempFile = File.createTempFile(entry.getName(), "tmp");
								if (ftp.getFile(entry.getName(), tempFile.getAbsolutePath())) {
									int crc = CRC32File.calcFileCrc(tempFile.getAbsolutePath());
									buf = new byte[4];
									buf[0] = (byte) ((crc >> 24) & 0xFF);
									buf[1] = (byte) ((crc >> 16) & 0xFF);	
									buf[2] = (byte) ((crc >> 8) & 0xFF);
									buf[3] = (byte) (crc & 0xFF);
								}
    						} catch (IOException | IllegalArgumentException e) {
    							e.printStackTrace();
    						}
    						finally{
    							if(tempFile != null) {
    								tempFile.delete();
    							}
    						}
    					}
    					else {
    						if (entry.getLength() - sp.getPos() - sp.getSize() >= 0) {
    							buf = ftp.get(entry.getName(), entry.getLength() - sp.getPos() - sp.getSize(), sp.getSize());
    						}
    					}
    					
    					if (buf != null && buf.length >= 4) {
    						entry.setStamp(((buf[0] & 0xFFL) << 24) | ((buf[1] & 0xFFL) << 16) | ((buf[2] & 0xFFL) << 8) | (buf[3] & 0xFFL));
    						sp.setDstData(entry.getStamp());
    						entry.setState(FileEntry.State.UNKNOWN);
    					}
    					else {
    						sp.invaildDstData();
    						entry.setState(FileEntry.State.FAILD);
    					}
    				}
    				monitor.worked(1);
    			}
			}		
		};
		if (listFiles != null) {
			cache.put(path, listFiles);
		}
		return listFiles;
	}

	/*-------------文件和目录传输-------------*/

	private void getFolder(String folder, String local, IProgressMonitor monitor, List<FileTask> errs) {
		// Enters the remote folder, lists it, creates the local directory, downloads the files and
		// then recurses into subfolders. A failed cd, listing or mkdir records the whole folder as
		// one failed folder task and skips it. The server is left in the last folder entered.
		int i = 0;
		monitor.beginTask(String.format("正在切换到目录 %s ...", folder), 1);
		if (!ftp.cd(folder)) {
			errs.add(new FileTask(folder, local, 0L, true));
			return;
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return;
		}
		monitor.beginTask(String.format("正在获取 %s 目录下的文件列表信息...", folder), 3);
		List<FileEntry> lst = ftp.list();
		// One initial listing plus up to two retries makes three attempts, matching the task total
		// of 3.
		for (i = 0; i < 2; i++) {
			if ((lst != null) || monitor.isCanceled()) {
				break;
			}
			monitor.worked(1);
			lst = ftp.list();
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return;
		}
		if (lst == null) {
			errs.add(new FileTask(folder, local, 0L, true));
			return;
		}
		File f = new File(local);
		// File.mkdir creates only the last level, so the parent local directory must already
		// exist.
		if (!f.exists() && !f.mkdir()) {
			errs.add(new FileTask(folder, local, 0L, true));
			return;
		}
		for (int k = 0; k < lst.size() && !monitor.isCanceled(); k++) {
			FileEntry entry = lst.get(k);
			if (entry.getType() == FileEntry.Type.FILE) {
				// An unusable name is recorded as a failure instead of being downloaded, which
				// keeps each local path a direct child of local.
				if (!isPlainName(entry.getName())) {
					errs.add(new FileTask(folder + separator + entry.getName(), local, entry.getLength()));
					continue;
				}
				// Remote paths are joined with "/" and local paths with the platform separator.
				getFile(folder + separator + entry.getName(), local + File.separator + entry.getName(), entry.getLength(), monitor, errs);
			}
		}
		for (int k = 0; k < lst.size() && !monitor.isCanceled(); k++) {
			FileEntry entry = lst.get(k);
			if (entry.getType() == FileEntry.Type.PATH) {
				if (!isPlainName(entry.getName())) {
					errs.add(new FileTask(folder + separator + entry.getName(), local, 0L, true));
					continue;
				}
				getFolder(folder + separator + entry.getName(), local + File.separator + entry.getName(), monitor, errs);
			}
		}
	}

	/**
	 * Rejects null, empty, "." and "..", and any name containing '/', '\\' or ':'. For example,
	 * "a.cfg" passes, while "../x" and "C:x" are rejected.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0;
	}

	private void getFile(String file, String local, long size, IProgressMonitor monitor, List<FileTask> errs) {
		// The listener is told the expected size before each transfer and is closed afterwards
		// whether or not the transfer failed.
		listener.beginTransmit(size);
		if (!ftp.getFile(file, local)) {
			errs.add(new FileTask(file, local, size));
		}
		listener.endTransmit();
	}

	/**
	 * errorFiles is cleared at the start, so the returned list is the same object that the next
	 * batch call reuses. Plain files are handled in the first pass; folder sources are resolved
	 * against path in the second.
	 */
	public List<FileTask> getFiles(final List<FileTask> files) {
		errorFiles.clear();
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				ftp.setDataListener(listener, monitor);
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (tsk.isFolder()) {
						continue;
					}
					listener.beginTransmit(tsk.getSize());
					if (!ftp.getFile(tsk.getSrcFile(), tsk.getDstFile())) {
						errorFiles.add(tsk);
					}
					listener.endTransmit();
				}
				boolean bcd = false;
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (!tsk.isFolder()) {
						continue;
					}
					getFolder(getPath(tsk.getSrcFile()), tsk.getDstFile(), monitor, errorFiles);
					bcd = true;
				}
				// getFolder changes the server's directory, so the client cds back to path; a
				// batch of files only leaves the directory unchanged.
				if (bcd) {
					ftp.cd(path);
				}
				ftp.setDataListener(null, null);
			}
		};
		return errorFiles;
	}

	/**
	 * If cd into the remote folder fails, the folder is created with mkd and entered again; either
	 * failure records the folder task and stops. Files are uploaded first, then subfolders are
	 * handled recursively.
	 */
	private void putFolder(String folder, String remote, IProgressMonitor monitor, List<FileTask> errs) {
		int i = 0;
		monitor.beginTask(String.format("正在切换到目录 %s ...", remote), 1);
		if (!ftp.cd(remote)) {
			monitor.worked(1);
			monitor.beginTask(String.format("正在创建 %s 文件夹...", remote), 1);
			if (!ftp.mkd(remote)) {
				errs.add(new FileTask(folder, remote, 0L, true));
				return;
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return;
			}
			monitor.beginTask(String.format("正在切换到目录 %s ...", remote), 1);
			if (!ftp.cd(remote)) {
				errs.add(new FileTask(folder, remote, 0L, true));
				return;
			}
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return;
		}
		List<FileEntry> lst = LocalClient.listFile(folder);
		for (i = 0; i < lst.size() && !monitor.isCanceled(); i++) {
			FileEntry entry = lst.get(i);
			if (entry.getType() == FileEntry.Type.FILE) {
				// Local paths use the platform separator and remote paths "/". Files go first, then
				// subfolders recursively.
				putFile(folder + File.separator + entry.getName(), remote + separator + entry.getName(), entry.getLength(), monitor, errs);
			}
		}
		for (i = 0; i < lst.size() && !monitor.isCanceled(); i++) {
			FileEntry entry = lst.get(i);
			if (entry.getType() == FileEntry.Type.PATH) {
				putFolder(folder + File.separator + entry.getName(), remote + separator + entry.getName(), monitor, errs);
			}
		}
	}

	private void putFile(String file, String remote, long size, IProgressMonitor monitor, List<FileTask> errs) {
		listener.beginTransmit(size);
		if (!ftp.putFile(file, remote)) {
			errs.add(new FileTask(file, remote, size));
		}
		listener.endTransmit();
	}

	/**
	 * Only when every plain file uploaded without failure, the client waits sleepNum seconds
	 * before handling folders. With the default of 5, the subtasks count down from "延时5秒" to
	 * "延时1秒". Cancelling ends the wait, and an interrupt is only printed.
	 */
	public List<FileTask> putFiles(final List<FileTask> files) {
		errorFiles.clear();
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				ftp.setDataListener(listener, monitor);
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (tsk.isFolder()) {
						continue;
					}
					listener.beginTransmit(tsk.getSize());
					if (!ftp.putFile(tsk.getSrcFile(), tsk.getDstFile())) {
						errorFiles.add(tsk);
					}
					listener.endTransmit();
				}
				if (errorFiles.size() < 1) {
					for (int j = 0; j < sleepNum && !monitor.isCanceled(); j++) {
						monitor.subTask("延时" + (sleepNum - j) + "秒");
						try {
							Thread.sleep(1000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				boolean bcd = false;
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (!tsk.isFolder()) {
						continue;
					}
					putFolder(tsk.getSrcFile(), getPath(tsk.getDstFile()), monitor, errorFiles);
					bcd = true;
				}
				if (bcd) {
					ftp.cd(path);
				}
				ftp.setDataListener(null, null);
			}
		};
		return errorFiles;
	}

	/**
	 * Removes depth first: the files, then each subfolder recursively, then the folder itself with
	 * rmd. Cancelling skips the final rmd. Failures use "" as the destination.
	 */
	private void delFolder(String folder, IProgressMonitor monitor, List<FileTask> errs) {
		int i = 0;
		monitor.beginTask(String.format("正在切换到目录 %s ...", folder), 1);
		if (!ftp.cd(folder)) {
			errs.add(new FileTask(folder, "", 0L, true));
			return;
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return;
		}
		monitor.beginTask(String.format("正在获取 %s 目录下的文件列表信息...", folder), 3);
		List<FileEntry> lst = ftp.list();
		for (i = 0; i < 2; i++) {
			if ((lst != null) || monitor.isCanceled()) {
				break;
			}
			monitor.worked(1);
			lst = ftp.list();
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return;
		}
		if (lst == null) {
			errs.add(new FileTask(folder, "", 0L, true));
			return;
		}
		for (i = 0; i < lst.size() && !monitor.isCanceled(); i++) { // 删除文件
			FileEntry entry = lst.get(i);
			if (entry.getType() == FileEntry.Type.FILE) {
				delFile(folder + separator + entry.getName(), entry.getLength(), monitor, errs);
			}
		}
		for (i = 0; i < lst.size() && !monitor.isCanceled(); i++) { // 删除目录
			FileEntry entry = lst.get(i);
			if (entry.getType() == FileEntry.Type.PATH) {
				delFolder(folder + separator + entry.getName(), monitor, errs);
			}
		}
		if (monitor.isCanceled()) {
			return;
		}
		monitor.beginTask(String.format("正在删除 %s 文件夹...", folder), 1);
		if (!ftp.rmd(folder)) {
			errs.add(new FileTask(folder, "", 0L, true));
		}
		monitor.worked(1);
	}

	/**
	 * Each file counts as one unit of progress and is recorded with its size on failure.
	 */
	private void delFile(String file, long size, IProgressMonitor monitor, List<FileTask> errs) {
		monitor.beginTask(String.format("正在删除 %s 文件...", file), 1);
		if (!ftp.dele(file)) {
			errs.add(new FileTask(file, "", size));
		}
		monitor.worked(1);
	}

	/**
	 * Plain files are deleted first without transfer bracketing, then folder tasks are resolved
	 * against path and removed recursively, followed by a cd back if any folder was visited.
	 */
	public List<FileTask> delFiles(final List<FileTask> files) {
		errorFiles.clear();
		new RunnableProgress() {
			@Override
			protected void run(IProgressMonitor monitor) {
				ftp.setDataListener(listener, monitor);
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (tsk.isFolder()) {
						continue;
					}
					if (!ftp.dele(tsk.getSrcFile())) {
						errorFiles.add(tsk);
					}
				}
				boolean bcd = false;
				for (int i = 0; i < files.size() && !monitor.isCanceled(); i++) {
					FileTask tsk = files.get(i);
					if (!tsk.isFolder()) {
						continue;
					}
					delFolder(getPath(tsk.getSrcFile()), monitor, errorFiles);
					bcd = true;
				}
				if (bcd) {
					ftp.cd(path);
				}
				ftp.setDataListener(null, null);
			}
		};
		return errorFiles;
	}

	/**
	 * Neither this nor rename updates path or the cache, so a cached listing of the current
	 * directory does not show the change until the directory is listed again.
	 */
	public boolean mkd(String folder) {
		return ftp.mkd(folder);
	}

	public boolean rename(String from, String to) {
		return ftp.rename(from, to);
	}

	/**
	 * Host, port, user and password come from system properties, with fallback defaults. A new
	 * client has no connection, so isLogin is false and login is always attempted.
	 */
	public static void main(String[] args) {
		FtpClient ftp = new FtpClient(System.getProperty("ftp.host", "10.10.5.197"), Integer.getInteger("ftp.port", 21));
		if (!ftp.isLogin()) {
			if (!ftp.login(System.getProperty("ftp.user", "<user>"), System.getProperty("ftp.password", "<password>"))) {
				return;
			}
		}
		ftp.cd("/tffs0");
		// list() also reads stamps if FileFactory holds stamps for this path.
		List<FileEntry> lst = ftp.list();
		for (int i = 0; i < lst.size(); i++) {
			System.out.println("xh>>" + lst.get(i).getName() + " " + lst.get(i).getLength() + " " + lst.get(i).getDateString());
		}
		ftp.logout();
	}
}
