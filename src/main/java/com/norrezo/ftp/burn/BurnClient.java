/*
 * Sends files from local directories to a device over FTP, and can back up, erase, compare and
 * verify them there, all driven by fixed lists of task objects. Each public entry point builds a
 * task list from the current path settings and hands it to a ProgressJob. The job's monitor-based
 * method connects, runs the stages and disconnects. The stages share the FTP connection and two
 * per-path listing caches, which are cleared on connect and disconnect. They also pass results
 * through flags on each task: existence listings feed the ready flag, comparison sets the required
 * flag, and sending sets the result. Paths and configuration must be set before an entry point is
 * called, because they are read when the tasks are built.
 */
package com.norrezo.ftp.burn;

import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.core.LocalClient;
import com.norrezo.ftp.net.FtpConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 文件下载客户端
 * 
 */
public class BurnClient {
	/** 远程 IP 地址 */
	private String host = "127.0.0.1";
	/** 远程端口号 */
	private int port = 21;
	/** 远程连接用户名*/
	private String username = "";
	/** 远程连接密码*/
	private String password = "";
	/** 远程连接默认路径 */
	private String initpath = "/";
	
	/** 装置读写目录 */
	private String workpath = "";
	/** 装置备份目录 */
	private String backuppath = "Backup";
	/** 是否初始化备份目录设置 */
	private boolean backupInited;
	/** 一次性输出目录设置 */
	private String outputpath;
	
	/**
	 * Local source for system program tasks; null means those tasks read from workpath instead.
	 */
	private String libSystemPath;
	/**
	 * Local source for IEC61850 library tasks; null means workpath is used, as with libSystemPath.
	 */
	private String lib61850Path;
	
	/** 装置连接实例 */
	private FtpConnect ftp;
	/** 本地读写实例 */
	private LocalClient local;
	/** 装置连接状态 */
	private boolean online;
	/** 下载事件监听 */
	private FtpBurnMonitorListener listener;
	/** 装置侧文件缓存 */
	private Map<String, List<FileEntry>> cacheRemote;
	/** 本地文件缓存 */
	private Map<String, List<FileEntry>> cacheLocal;
	
	/**
	 * Host the current ftp instance was created for; connect compares it, lastport and lastuser
	 * with the settings to decide whether the instance can be reused.
	 */
	private String lasthost;
	
	private int lastport;
	
	private String lastuser;
	
	/**
	 * Stage switches read by burnTasks, compareFiles and checkFiles; replaced as a whole by
	 * setConfig, never null.
	 */
	private BurnConfig config = new BurnConfig();

	/**
	 * Relative paths resolve against the process working directory, so every stored path is
	 * absolute from then on.
	 */
	private String getAbsolutePath(String path) {
		return new File(path).getAbsolutePath();
	}
	
	private String getAbsolutePath(String path, String sub) {
		return new File(path, sub).getAbsolutePath();
	}
	
	/**
	 * 设置 DPU 系统升级部分本地读写路径
	 * 
	 * @param path 本地读写路径
	 */
	public void setSystemLibraryPath(String path){
		// Null is allowed here and makes the system program tasks fall back to workpath.
		if (path == null) {
			libSystemPath = null;
		} else {
			libSystemPath = getAbsolutePath(path);
		}
	}
	
	/**
	 * 设置 DPU IEC61850 服务部分本地读写路径
	 * 
	 * @param path IEC61850 服务部分本地读写路径
	 */
	public void set61850LibraryPath(String path){
		// Null makes IEC61850 library tasks fall back to workpath, as in setSystemLibraryPath.
		if (path == null) {
			lib61850Path = null;
		} else {
			lib61850Path = getAbsolutePath(path);
		}
	}
	
	/**
	 * 设置工作目录
	 * 
	 * @param path 工作目录
	 */
	public void setWorkPath(String path){
		if (path == null) {
			throw new NullPointerException();
		}
		workpath = getAbsolutePath(path);
		// The backup directory follows the work directory until setBackupPath is called once;
		// after that it is never overwritten. For example, setWorkPath("work") alone yields
		// <cwd>/work/Backup.
		if (!backupInited) {
			backuppath = getAbsolutePath(path, "Backup");
		}
	}
	
	/**
	 * 设置备份目录
	 * 
	 * @param path 备份目录
	 */
	public void setBackupPath(String path){
		if (path == null) {
			throw new NullPointerException();
		}
		backuppath = getAbsolutePath(path);
		// Marks the backup path as set explicitly, so a later setWorkPath leaves it alone.
		backupInited = true;
	}
	
	/**
	 * 设置装置连接地址
	 * 
	 * @param host 装置连接 IP 地址或域名
	 * @param port 装置连接端口
	 * @param username 装置连接用户名
	 * @param password 装置连接密码
	 * @param initpath 装置连接目录
	 */
	public void setHost(String host, int port, String username, String password, String initpath) {
		// initpath is not checked: a null value is accepted and connect then changes to "/".
		if (host == null || username == null || password == null) {
			throw new NullPointerException();
		}
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.initpath = initpath;
	}
	
	/**
	 * 设置下载配置
	 * 
	 * @param cfg 下载配置
	 */
	public void setConfig(BurnConfig cfg) {
		if (cfg == null) {
			throw new NullPointerException();
		}
		this.config = cfg;
	}
	
	/**
	 * 连接装置
	 * 
	 * @param monitor 监控进度
	 * @return 连接状态
	 */
	private boolean connect(IProgressMonitor monitor){
		// Helpers and caches are created lazily on the first connect. disconnet relies on this:
		// whenever ftp exists, the caches exist too.
		if (local == null) {
			local = new LocalClient();
		}
		if (listener == null) {
			listener = new FtpBurnMonitorListener();
		}
		if (cacheRemote == null) {
			cacheRemote = new HashMap<String, List<FileEntry>>();
		}
		if (cacheLocal == null) {
			cacheLocal = new HashMap<String, List<FileEntry>>();
		}
		
		// Two units of work: one for login and one for changing to the start directory.
		monitor.beginTask("正在连接装置 "+host+"...", 2);
		// A new connection object is made only when host, port or user name differ from the last
		// ones. The password is not compared; it is only passed to each login.
		if (ftp == null
			|| !host.equals(lasthost)
			|| port != lastport
			|| !username.equals(lastuser)){
			ftp = new FtpConnect(host, port);
			lasthost = host;
			lastport = port;
			lastuser = username;
		}
		// An already logged-in connection is kept and not logged in again, so a reused instance
		// skips this step.
		if (!ftp.isLogin()){
			monitor.subTask("正在连接");
			if (ftp.login(username, password)) {
				monitor.subTask("连接成功");
			} else {
				monitor.subTask("!连接失败");
				online = false;
			}
		}
		monitor.worked(1);
		// Reached only after a successful login. If the change to the start directory fails, the
		// session is logged out so the next connect starts clean.
		if (ftp.isLogin()) {
			monitor.subTask("切换目录");
			if (ftp.cd(initpath==null?"/":initpath)) {
				monitor.subTask("连接成功");
				online = true;
			} else {
				monitor.subTask("!定位失败");
				ftp.logout();
				online = false;
			}
			monitor.worked(1);
		}
		// Listings from any earlier run are dropped, so every run sees the current files on both
		// sides.
		cacheRemote.clear();
		cacheLocal.clear();
		// If login fails, online was set false above and the directory step is skipped.
		return online;
	}
	
	/**
	 * 断开装置连接
	 */
	private void disconnet(){
		// Nothing to close when connect never ran; otherwise the caches exist too, because connect
		// creates them before ftp.
		if (ftp != null) {
			ftp.logout();
			cacheRemote.clear();
			cacheLocal.clear();
		}
	}

	/**
	 * 查询本地指定路径文件
	 * 
	 * @param monitor 监控进度
	 * @param path 指定路径
	 * @return 本地文件列表，路径不可读时为空列表
	 */
	private List<FileEntry> getLocalFiles(IProgressMonitor monitor, String path){
		// The cache is keyed by the exact path string, so the same directory reached through two
		// spellings is listed twice.
		List<FileEntry> fls = cacheLocal.get(path);
		if (fls == null) {
			fls = LocalClient.listFile(path);
			// A failed listing is not cached, so a later call tries again. The caller gets a fresh
			// empty list, which makes the task look as if it has no local files.
			if (fls != null) {
				cacheLocal.put(path, fls);
			} else {
				fls = new ArrayList<FileEntry>();
			}
		}
		return fls;
	}
	
	/**
	 * 查询本地文件列表
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 查询结果
	 */
	private boolean listLocalFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Fills each task's local existence data once; tasks already marked as listed are skipped.
		// Cancellation stops the loop, and tasks left unlisted are picked up by a later stage.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (!tsk.isLocalFileExistedInited()) {
				if (tsk.isFilterName()) {
					List<FileEntry> fls = getLocalFiles(monitor, tsk.getLocalPath());
					// Multi tasks record every matching name together with its length, and burn,
					// compare and check later loop over them.
					if (tsk.isLocalMulti()) {
						for (FileEntry fl : fls) {
							if (tsk.matchFileName(fl.getName()))
								tsk.addLocalExistedFile(fl.getName(), fl.getLength());
						}
					} else if (tsk.isLocalMax()) {
						// With several matches, the first match is taken, and a later one replaces
						// it only when getFileName() sorts before it by String.compareTo.
						boolean existed = false;
						for (FileEntry fl : fls) {
							if (tsk.matchFileName(fl.getName())) {
								if (!existed || 
									tsk.getFileName().compareTo(fl.getName()) < 0) {
									tsk.setLocalExistedFile(fl.getName());
									existed = true;
								}
							}
						}
					} else if (tsk.isLocalMin()) {
						// The reverse rule: a later match replaces the current one only when
						// getFileName() sorts after it.
						boolean existed = false;
						for (FileEntry fl : fls) {
							if (tsk.matchFileName(fl.getName())) {
								if (!existed || 
									tsk.getFileName().compareTo(fl.getName()) > 0) {
									tsk.setLocalExistedFile(fl.getName());
									existed = true;
								}
							}
						}
					} else {
						// Without a selection mode, only the first match in listing order is kept.
						for (FileEntry fl : fls) {
							if (tsk.matchFileName(fl.getName())) {
								tsk.setLocalExistedFile(fl.getName());
								break;
							}
						}
					}
				} else {
					// Exact-name tasks compare names ignoring case, and record the name as listed
					// so the real spelling is used in paths.
					List<FileEntry> fls = getLocalFiles(monitor, tsk.getLocalPath());
					for (FileEntry fl : fls) {
						if (fl.getName().equalsIgnoreCase(tsk.getFileFilter())) {
							tsk.setLocalExistedFile(fl.getName());
							break;
						}
					}
				}
				// Marked as listed even when nothing matched, so a missing file is reported rather
				// than listed again.
				tsk.finshLocalFileExistedInited();
			}
		}
		// Always true; the per-task flags carry the outcome.
		return true;
	}

	/**
	 * 查询装置侧指定路径文件列表
	 * 
	 * @param monitor 监控进度
	 * @param path 指定路径
	 * @return 文件列表
	 */
	private List<FileEntry> getRemoteFiles(IProgressMonitor monitor, String path){
		// Unlike getLocalFiles, a failed listing returns null; callers must check for it.
		List<FileEntry> fls = cacheRemote.get(path);
		if (fls == null) {
			fls = ftp.list(path);
			if (fls != null) {
				cacheRemote.put(path, fls);
			}
		}
		return fls;
	}
	
	/**
	 * 查询装置侧文件列表
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 查询结果
	 */
	private boolean listRemoteFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Records which files each task finds on the device, once per task. Unlike the local
		// version, every match is recorded with its length, whatever the selection mode.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (!tsk.isRemoteFileExistedInited()) {
				if (tsk.isFilterName()) {
					List<FileEntry> fls = getRemoteFiles(monitor, tsk.getRemotePath());
					// A null listing leaves the task with no remote files but still marks it as
					// listed.
					if (fls != null) {
						for (FileEntry fl : fls) {
							if (tsk.matchFileName(fl.getName()))
								tsk.addRemoteExistedFile(fl.getName(), fl.getLength());
						}
					}
				} else {
					List<FileEntry> fls = getRemoteFiles(monitor, tsk.getRemotePath());
					if (fls != null) {
						for (FileEntry fl : fls) {
							if (fl.getName().equalsIgnoreCase(tsk.getFileFilter())) {
								tsk.addRemoteExistedFile(fl.getName(), fl.getLength());
								break;
							}
						}
					}
				}
				tsk.finshRemoteFileExistedInited();
			}
		}
		return true;
	}

	/**
	 * 下载文件
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 下载结果
	 */
	private boolean burnFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Returns false only when cancelled before starting; the listener is attached only after
		// this check.
		if (monitor.isCanceled()) return false;
		ftp.setDataListener(listener, monitor);
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			// One missing local listing triggers a listing pass over the whole list, and that pass
			// skips tasks already listed.
			if (!tsk.isLocalFileExistedInited()) {
				listLocalFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			// A file is sent only when existFiles marked it ready and compareFiles (or BurnTask's
			// default) marked it required.
			if (tsk.isFile() && tsk.isBurnRequired() && tsk.isBurnReady()) {
				if (tsk.isLocalFileExisted()) {
					if (tsk.isLocalMulti()) {
						// Starts as success; any failed putFile turns the multi-file result false,
						// and later files are still sent.
						tsk.setBurnResult(true);
						for (int f = 0; f < tsk.getLocalExistedFileCount(); f++) {
							String file = tsk.getLocalExistedFile(f);
							listener.beginTransmit("下载", tsk.getDisplayName(file), tsk.getLocalExistedLength(f));
							if (!ftp.putFile(tsk.getLocalFilePath(file), tsk.getRemoteFilePath(file))) {
								tsk.setBurnResult(false);
							}
							listener.endTransmit();
						}
					} else {
						listener.beginTransmit("下载", tsk.getDisplayName(tsk.getFileName()), tsk.getLocalLength());
						if (!ftp.putFile(tsk.getLocalFilePath(), tsk.getRemoteFilePath())) {
							tsk.setBurnResult(false);
						} else {
							tsk.setBurnResult(true);
						}
						listener.endTransmit();
					}
				} else {
					// A required file with no local copy is recorded as failed, so checkFiles
					// skips it.
					monitor.beginTask("正在下载 "+tsk.getFileDesc()+"...", 1);
					monitor.subTask("!文件不存在");
					tsk.setBurnResult(false);
				}
			} else if (tsk.isFolder() && !isRemoteFolderExisted(monitor, tsk)) {
				monitor.beginTask("创建路径 "+tsk.getDisplayName(tsk.getFileName())+"...", 1);
				monitor.subTask("正在创建");
				if (!ftp.mkd(tsk.getRemoteFilePath())) {
					monitor.subTask("!创建失败");
					tsk.setBurnResult(false);
				} else {
					monitor.subTask("创建成功");
					tsk.setBurnResult(true);
					// The parent is listed afresh, so a later task for the same folder finds it.
					cacheRemote.remove(tsk.getRemotePath());
				}
			}
		} // end for burn files
		// Detaches the listener so later FTP calls outside a stage do not report progress.
		ftp.setDataListener(null, null);
		return true;
	}
	
	/**
	 * Lists the folder task's parent on the device (from the cache while nothing was created
	 * there), so a folder that already exists is not created again.
	 */
	private boolean isRemoteFolderExisted(IProgressMonitor monitor, BurnTask tsk) {
		tsk.resetRemoteExistedFile();
		listRemoteFiles(monitor, Collections.singletonList(tsk));
		return tsk.isRemoteFileExisted();
	}
	
	/**
	 * 备份文件
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 备份结果
	 */
	private boolean saveFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Downloads each file the device holds for a task into the task's backup location; getFile
		// results are not checked.
		if (monitor.isCanceled()) return false;
		ftp.setDataListener(listener, monitor);
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			// Backup needs remote listings; a single unlisted task starts a listing pass over the
			// whole list.
			if (!tsk.isRemoteFileExistedInited()) {
				listRemoteFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (tsk.isFile()) {
				if (tsk.isRemoteFileExisted()) {
					// The backup directory is created before each download so getFile has a
					// target.
					new File(tsk.getBackupPath()).mkdirs();
					for (int f = 0; f < tsk.getRemoteExistedFileCount(); f++) {
						String filename = tsk.getRemoteExistedFile(f);
						listener.beginTransmit("备份", tsk.getDisplayName(filename), tsk.getRemoteExistedLength(f));
						ftp.getFile(tsk.getRemoteFilePath(filename), tsk.getBackupFilePath(filename));
						listener.endTransmit();
					}
				}
			} else if (tsk.isFolder()) {
				// Backup folders are created with mkdirs, so a missing backup folder above them is
				// created too.
				File file = new File(tsk.getBackupFilePath());
				if (!file.exists()) {
					monitor.beginTask("创建路径 "+tsk.getDisplayName(tsk.getFileName())+"...", 1);
					monitor.subTask("正在创建");
					if (!file.mkdirs()){
						monitor.subTask("!创建失败");
					} else {
						monitor.subTask("创建成功");
					}
				}
			}
		}
		ftp.setDataListener(null, null);
		return true;
	}
	
	/**
	 * 擦除文件
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 擦除结果
	 */
	private boolean eraseFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Only clearing tasks can trigger the listing pass, but that pass lists every task in the
		// list.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (tsk.isClear() && !tsk.isRemoteFileExistedInited()) {
				listRemoteFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			// Deletes every device file recorded for the task. Delete failures are only reported
			// to the monitor.
			if (tsk.isFile() && tsk.isClear() && 
				tsk.isBurnRequired() && tsk.isBurnReady() &&tsk.isRemoteFileExisted()) {
				for (int f = 0; f < tsk.getRemoteExistedFileCount(); f++) {
					String filename = tsk.getRemoteExistedFile(f);
					monitor.beginTask("正在擦除 "+tsk.getDisplayName(filename)+"...", 1);
					monitor.subTask("正在删除");
					if (ftp.dele(tsk.getRemoteFilePath(filename))) {
						monitor.subTask("成功擦除");
					} else {
						monitor.subTask("!删除失败");
					}
				}
				// Clears the recorded remote files, so the deleted files are not counted as
				// present in later stages.
				tsk.resetRemoteExistedFile();
			}
		}
		return true;
	}
	
	/**
	 * 比较文件
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 比较结果
	 */
	private boolean compareFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Decides per task whether sending is needed, and writes that into the required flag,
		// which burnFiles and eraseFiles read.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (!tsk.isLocalFileExistedInited()) {
				listLocalFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (tsk.isFile() && tsk.isBurnReady()) {
				if (!tsk.isLocalFileExisted()) {
					monitor.beginTask("正在比对 "+tsk.getFileDesc()+"...", 1);
					monitor.subTask("!文件不存在");
				} else if (config.checkWholeFile || tsk.getCheckStamp() == null) {
					ftp.setDataListener(listener, monitor);
					if (tsk.isLocalMulti()) {
						// The task is required when any of its files differs.
						tsk.setBurnRequired(false);
						for (int f = 0; f < tsk.getLocalExistedFileCount(); f++) {
							boolean ret = false;
							String file = tsk.getLocalExistedFile(f);
							listener.beginTransmit("比对", tsk.getDisplayName(file), tsk.getLocalExistedLength(f), false);
							File tempFile = null;
							try {
								// Each device file is copied into a temporary file. An IOException
								// leaves ret false, so the file is treated as different. The
								// finally block deletes the temporary file in every case.
								tempFile = File.createTempFile(file, "tmp");
								if (ftp.getFile(tsk.getRemoteFilePath(file), tempFile.getAbsolutePath())
									&& fileEquals(tempFile.getAbsolutePath(), tsk.getLocalFilePath(file))) {
											ret = true;
								}
							} catch (IOException e) {
								
							} finally {
								if (tempFile != null) 
									tempFile.delete();
							}
							listener.endTransmit();
							if (ret) {
								monitor.subTask("无需下载");
							} else {
								tsk.setBurnRequired(true);
								monitor.subTask("需要下载");
							}
						}
					} else {
						boolean ret = false;
						listener.beginTransmit("比对", tsk.getDisplayName(tsk.getFileName()), tsk.getLocalLength(), false);
						File tempFile = null;
						try {
							tempFile = File.createTempFile(tsk.getFileName(), "tmp");
							if (ftp.getFile(tsk.getRemoteFilePath(), tempFile.getAbsolutePath())
								&& fileEquals(tempFile.getAbsolutePath(), tsk.getLocalFilePath())) {
									ret = true;
							}
						} catch (IOException e) {
							
						} finally {
							if (tempFile != null) 
								tempFile.delete();
						}
						listener.endTransmit();
						if (ret) {
							tsk.setBurnRequired(false);
							monitor.subTask("无需下载");
						} else {
							tsk.setBurnRequired(true);
							monitor.subTask("需要下载");
						}
					}
					ftp.setDataListener(null, null);
				} else {
					BurnStamp st = tsk.getCheckStamp();
					// Slice offset: 0 for a stamp at the start. For an end stamp it counts back
					// from the local length, e.g. a local length of 10000 with getPos() 16 reads
					// getSize() bytes from offset 9984.
					int pos = 0;
					if (st.isEnd()) {
						pos = (int)(tsk.getLocalLength() - st.getPos());
					}
					if (tsk.isLocalMulti()) {
						tsk.setBurnRequired(false);
						for (int f = 0; f < tsk.getLocalExistedFileCount(); f++) {
							boolean ret = false;
							String file = tsk.getLocalExistedFile(f);
							monitor.beginTask("正在比对 "+tsk.getDisplayName(file)+"...", 1);
							monitor.subTask("正在比对");
							byte[] rbuf = ftp.get(tsk.getRemoteFilePath(file), pos, st.getSize());
							byte[] lbuf = local.get(tsk.getLocalFilePath(file), pos, st.getSize());
							// A failed read on either side gives null and counts as a difference,
							// so the file is marked required.
							if (rbuf != null && lbuf != null && st.bufferEquals(rbuf, lbuf)) {
								ret = true;
							}
							if (ret) {
								monitor.subTask("无需下载");
							} else {
								tsk.setBurnRequired(true);
								monitor.subTask("需要下载");
							}
						}
					} else {
						boolean ret = false;
						monitor.beginTask("正在比对 "+tsk.getDisplayName(tsk.getFileName())+"...", 1);
						monitor.subTask("正在比对");
						byte[] rbuf = ftp.get(tsk.getRemoteFilePath(), pos, st.getSize());
						byte[] lbuf = local.get(tsk.getLocalFilePath(), pos, st.getSize());
						if (rbuf != null && lbuf != null && st.bufferEquals(rbuf, lbuf)) {
							ret = true;
						}
						if (ret) {
							tsk.setBurnRequired(false);
							monitor.subTask("无需下载");
						} else {
							tsk.setBurnRequired(true);
							monitor.subTask("需要下载");
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 检查本地文件是否存在
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 检查结果
	 */
	private boolean existFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Sets the ready flag from local existence. Folder tasks are always ready; a file task is
		// ready only when a local file was found.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (!tsk.isLocalFileExistedInited()) {
				listLocalFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (tsk.isFile() && !tsk.isLocalFileExisted()) {
				monitor.beginTask("正在检查 "+tsk.getFileDesc()+"...", 1);
				monitor.subTask("!文件不存在");
				tsk.setBurnReady(false);
			} else {
				tsk.setBurnReady(true);
			}
		}
		return true;
	}
	
	/**
	 * 检验文件
	 * 
	 * @param monitor 监控进度
	 * @param list 下载任务列表
	 * @return 检验结果
	 */
	private boolean checkFiles(IProgressMonitor monitor, List<BurnTask> list){
		// Verifies files after sending. It only reports through the monitor and changes no task
		// flags.
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			if (tsk.isFile() && !tsk.isLocalFileExistedInited()) {
				listLocalFiles(monitor, list);
				break;
			}
		}
		for (int i = 0; i < list.size() && !monitor.isCanceled(); i++) {
			BurnTask tsk = list.get(i);
			// Skips failed, unneeded and not-ready tasks, so only files burnFiles actually sent
			// are checked.
			if (tsk.isFile() && !tsk.isBurnFailed() 
				&& tsk.isBurnRequired() && tsk.isBurnReady()) {
				if (!tsk.isLocalFileExisted()) {
					monitor.beginTask("正在校验 "+tsk.getFileDesc()+"...", 1);
					monitor.subTask("!文件不存在");
				} else if (config.checkWholeFile || tsk.getCheckStamp() == null) {
					// The check mirrors compareFiles: a whole-file comparison through a temporary
					// copy, or a stamp slice.
					ftp.setDataListener(listener, monitor);
					if (tsk.isLocalMulti()) {
						for (int f = 0; f < tsk.getLocalExistedFileCount(); f++) {
							boolean ret = false;
							String file = tsk.getLocalExistedFile(f);
							listener.beginTransmit("校验", tsk.getDisplayName(file), tsk.getLocalExistedLength(f));
							File tempFile = null;
							try {
								tempFile = File.createTempFile(file, "tmp");
								if (ftp.getFile(tsk.getRemoteFilePath(file), tempFile.getAbsolutePath())
									&& fileEquals(tempFile.getAbsolutePath(), tsk.getLocalFilePath(file))) {
											ret = true;
								}
							} catch (IOException e) {
								
							} finally {
								if (tempFile != null) 
									tempFile.delete();
							}
							listener.endTransmit();
							if (ret) {
								monitor.subTask("校验通过");
							} else {
								monitor.subTask("!检验失败");
							}
						}
					} else {
						boolean ret = false;
						listener.beginTransmit("校验", tsk.getDisplayName(tsk.getFileName()), tsk.getLocalLength());
						File tempFile = null;
						try {
							tempFile = File.createTempFile(tsk.getFileName(), "tmp");
							if (ftp.getFile(tsk.getRemoteFilePath(), tempFile.getAbsolutePath())
								&& fileEquals(tempFile.getAbsolutePath(), tsk.getLocalFilePath())) {
									ret = true;
							}
						} catch (IOException e) {
							
						} finally {
							if (tempFile != null) 
								tempFile.delete();
						}
						listener.endTransmit();
						if (ret) {
							monitor.subTask("校验通过");
						} else {
							monitor.subTask("!检验失败");
						}
					}
					ftp.setDataListener(null, null);
				} else {
					BurnStamp st = tsk.getCheckStamp();
					int pos = 0;
					// Same offset rule as in compareFiles: an end stamp counts back from the local
					// length.
					if (st.isEnd()) {
						pos = (int)(tsk.getLocalLength() - st.getPos());
					}
					if (tsk.isLocalMulti()) {
						for (int f = 0; f < tsk.getLocalExistedFileCount(); f++) {
							boolean ret = false;
							String file = tsk.getLocalExistedFile(f);
							monitor.beginTask("正在校验 "+tsk.getDisplayName(file)+"...", 1);
							monitor.subTask("正在校验");
							byte[] rbuf = ftp.get(tsk.getRemoteFilePath(file), pos, st.getSize());
							byte[] lbuf = local.get(tsk.getLocalFilePath(file), pos, st.getSize());
							if (rbuf != null && lbuf != null && st.bufferEquals(rbuf, lbuf)) {
								ret = true;
							}
							if (ret) {
								monitor.subTask("校验通过");
							} else {
								monitor.subTask("!检验失败");
							}
						}
					} else {
						boolean ret = false;
						monitor.beginTask("正在校验 "+tsk.getDisplayName(tsk.getFileName())+"...", 1);
						monitor.subTask("正在校验");
						byte[] rbuf = ftp.get(tsk.getRemoteFilePath(), pos, st.getSize());
						byte[] lbuf = local.get(tsk.getLocalFilePath(), pos, st.getSize());
						if (rbuf != null && lbuf != null && st.bufferEquals(rbuf, lbuf)) {
							ret = true;
						}
						if (ret) {
							monitor.subTask("校验通过");
						} else {
							monitor.subTask("!检验失败");
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Compares two files byte by byte. The result is true only when both are non-empty, have the
	 * same total length and have no differing byte; an IOException gives false.
	 */
	private static boolean fileEquals(String file1, String file2) {
		FileInputStream in1 = null;
		FileInputStream in2 = null;
		boolean ret = false;
		try {
			in1 = new FileInputStream(file1);
			in2 = new FileInputStream(file2);
			byte[] buf1 = new byte[1024];
			byte[] buf2 = new byte[1024];
			long len1 = 0, len2 = 0;
			int ret1 = 0, ret2 = 0;
			int pos1 = 0, pos2 = 0;
			boolean vaild = true;
			// The side with fewer bytes read so far reads next, and each position is reset only
			// when its own buffer refills. For example, reads of 1024 and 500 bytes compare 500
			// bytes; then file 2 refills and comparison continues at pos1 500.
			while(true) {
				if (len1 > len2) {
					ret2 = in2.read(buf2);
					pos2 = 0;
					len2 += (ret2 > 0 ? ret2 : 0);
				} else if (len1 < len2) {
					ret1 = in1.read(buf1);
					pos1 = 0;
					len1 += (ret1 > 0 ? ret1 : 0);
				} else {
					ret1 = in1.read(buf1);
					ret2 = in2.read(buf2);
					pos1 = 0;
					pos2 = 0;
					len1 += (ret1 > 0 ? ret1 : 0);
					len2 += (ret2 > 0 ? ret2 : 0);
				}
				// Stops at the first end of stream on either side; the length test below then
				// catches files of different sizes.
				if (ret1 > 0 && ret2 > 0) {
					while (pos1 < ret1 && pos2 < ret2) {
						if (buf1[pos1] != buf2[pos2]) {
							vaild = false;
							break;
						}
						pos1++;
						pos2++;
					}
					if (!vaild) break;
				} else {
					break;
				}
			}
			// Two empty files give len1 0 and therefore false.
			if (len1 > 0 && len2 > 0 && len1 == len2 && vaild) {
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in1 != null) in1.close();
				if (in2 != null) in2.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * 退出关闭
	 */
	public void exit() {
		// Logs out and drops the cached listings; the connection object is kept for a later
		// connect.
		disconnet();
	}
	
	/**
	 * 装置下载任务
	 * 
	 * @return 下载任务列表
	 */
	private List<BurnTask> getSystemConfigTasks(){
		return getSystemConfigTasks(new ArrayList<BurnTask>());
	}
	
	/**
	 * 装置下载任务
	 * 
	 * @param list 下载任务列表 
	 * @return 下载任务列表
	 */
	private List<BurnTask> getSystemConfigTasks(List<BurnTask> list){
		// Device paths use "/" while local paths use File.separator. The copy target is outputpath
		// during saveAll and the backup path otherwise.
		String remotePath = "/tffs0";
		String localPath = workpath;
		String copyPath = outputpath != null ? outputpath : backuppath;
		
		// Both device info files go straight into the work directory; they are not affected by the
		// library path settings.
		list.add(new BurnTask(localPath, remotePath, copyPath, "deviceinfo.bin", BurnTask.CLEAR));
		
		list.add(new BurnTask(localPath, remotePath, copyPath, "deviceinfo.chk", BurnTask.CLEAR));

		return list;
	}
	
	/**
	 * 装置系统程序下载任务
	 * 
	 * @return 下载任务列表
	 */
	private List<BurnTask> getSystemLibraryTasks(){
		return getSystemLibraryTasks(new ArrayList<BurnTask>());
	}
	
	/**
	 * 装置系统程序下载任务
	 * 
	 * @param list 下载任务列表
	 * @return 下载任务列表
	 */
	private List<BurnTask> getSystemLibraryTasks(List<BurnTask> list){
		String remotePath = "/tffs0";
		String localPath = libSystemPath != null ? libSystemPath : workpath;
		String copyPath = outputpath != null ? outputpath : backuppath;
		
		// This file always comes from workpath, even when a system library path is set.
		list.add(new BurnTask(
				workpath, remotePath, copyPath,
				"shr_vx.out", BurnTask.CLEAR));
		// The trailing 2 is combined into the flags and gives this task a higher level than the
		// others here, so it runs in a later pass of burnTasks.
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"DPU_V(7|3|1)\\.bin", BurnTask.LOCALMULTI | BurnTask.CLEAR | BurnTask.REGEX | 2,
				"系统镜像DPU_Vx.bin"));
		
		// The folder task runs at the default level, so the bak folder exists before the level-3
		// task puts files into it.
		String folder = "bak";
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				folder, BurnTask.FOLDER));
		
		BurnTask tsk = new BurnTask(
				localPath+File.separator+folder, remotePath+"/"+folder, copyPath+File.separator+folder,
				"DPU_V(7|3|1)\\.bin", BurnTask.LOCALMULTI | BurnTask.CLEAR | BurnTask.REGEX | 3,
				"系统镜像备份DPU_Vx.bin");
		// The prefix makes shown names include bak/, which tells these images apart from the
		// level-2 ones with the same names.
		tsk.setPrefixDesc(folder+"/");
		list.add(tsk);
		
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"fpgaImage.rbf", BurnTask.CLEAR));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"shr_app.bat", BurnTask.CLEAR));
	
		return list;
	}
	
	/**
	 * 装置通讯配置下载任务
	 * 
	 * @return 下载任务列表
	 */
	private List<BurnTask> get61850ConfigTasks(){
		return get61850ConfigTasks(new ArrayList<BurnTask>());
	}
	
	/**
	 * 装置通讯配置下载任务
	 * 
	 * @param list 下载任务列表
	 * @return 下载任务列表
	 */
	private List<BurnTask> get61850ConfigTasks(List<BurnTask> list){
		String remotePath = "/tffs0";
		String localPath = workpath;
		String copyPath = outputpath != null ? outputpath : backuppath;
		
		// The folder task comes before its contents in the list, and all of them run in the same
		// level pass, so burnFiles creates the folder first.
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"IEC61850", BurnTask.FOLDER | BurnTask.OPTION));
		remotePath += ("/" + "IEC61850");
		localPath += (File.separator + "IEC61850");
		copyPath += (File.separator + "IEC61850");
		
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"logcfg.xml", BurnTask.CLEAR));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"smemcfg.xml", BurnTask.CLEAR));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"osicfg.xml", BurnTask.CLEAR));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"appMap.xml", BurnTask.CLEAR));
		// A multi task: every local file the ".cid" suffix filter matches is sent, compared and
		// checked on its own.
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				".cid", BurnTask.LOCALMULTI | BurnTask.CLEAR | BurnTask.SUFFIX));
		
		return list;
	}
	
	/**
	 * 装置通讯系统程序下载任务
	 * 
	 * @return 下载任务列表
	 */
	private List<BurnTask> get61850LibraryTasks(){
		return get61850LibraryTasks(new ArrayList<BurnTask>());
	}
	
	/**
	 * 装置通讯系统程序下载任务
	 * 
	 * @param list 下载任务列表
	 * @return 下载任务列表
	 */
	private List<BurnTask> get61850LibraryTasks(List<BurnTask> list){
		String remotePath = "/tffs0";
		// Its local root may differ from the 61850 config tasks, yet both remote roots are
		// /tffs0/IEC61850.
		String localPath = lib61850Path != null ? lib61850Path : workpath;
		String copyPath = outputpath != null ? outputpath : backuppath;
		
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"IEC61850", BurnTask.FOLDER | BurnTask.OPTION));
		remotePath += ("/" + "IEC61850");
		localPath += (File.separator + "IEC61850");
		copyPath += (File.separator + "IEC61850");
		
		// LOCALMAX with PREFIX: among the local files matching the prefix, listLocalFiles keeps
		// the one its ordering rule selects, and only that file is sent.
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"libc.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"asn1.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"slog.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"mem.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"mmsl.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"mmsle.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"ositcpe.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"util.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"acsis.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"msg.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"uca.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"mvlu.so", BurnTask.LOCALMAX | BurnTask.CLEAR | BurnTask.PREFIX));
		list.add(new BurnTask(
				localPath, remotePath, copyPath,
				"iec61850Rtp.vxe", BurnTask.CLEAR));
		
		return list;
	}

	/**
	 * 处理下载任务列表
	 * 
	 * @param tasks 下载任务列表
	 * @param monitor 监控进度
	 */
	private void burnTasks(List<BurnTask> tasks, IProgressMonitor monitor){
		// Nothing runs if connection or the change to the start directory fails.
		if (!connect(monitor)) return;
		List<BurnTask> srcList = new ArrayList<BurnTask>();
		List<BurnTask> tarList = new ArrayList<BurnTask>();
		srcList.addAll(tasks);
		// Tasks run in groups by ascending level. Each pass takes the lowest level left in srcList
		// and collects every task with exactly that level. It runs the stages on that group, then
		// keeps only tasks with a higher level. The system program tasks have levels 0, 2 and 3,
		// so the passes handle every level-0 task, then the level-2 one, then the level-3 one, and
		// every lower level finishes before a higher one starts.
		while (srcList.size() > 0) {
			// The start value 64*1024 is above every level the builders here assign, so the first
			// task always becomes the start of a group.
			int level = 64*1024;
			for (BurnTask tsk : srcList) {
				if (tsk.getLevel() < level) {
					tarList.clear();
					tarList.add(tsk);
					level = tsk.getLevel();
				} else if (tsk.getLevel() == level){
					tarList.add(tsk);
				}
			}
			// Stage order matters. Backup runs before any erase. existFiles sets the ready flags
			// that later stages need. Comparison sets the required flags before burnFiles. With
			// clearAll, erasing replaces comparison, so the required flags keep whatever they
			// held.
			if (config.backupAll) {
				saveFiles(monitor, tarList);
			}
			existFiles(monitor, tarList);
			if (config.clearAll) {
				eraseFiles(monitor, tarList);
			} else {
				compareFiles(monitor, tarList);
				if (config.eraseBeforeBurn) {
					eraseFiles(monitor, tarList);
				}
			}
			burnFiles(monitor, tarList);
			if (config.checkAfterBurn) {
				checkFiles(monitor, tarList);
			}
			srcList.clear();
			// Rebuilt from the full list so only higher levels remain. Each group is handled
			// exactly once, and the loop ends when no higher level is left.
			for (BurnTask tsk : tasks){
				if (tsk.getLevel() > level) {
					srcList.add(tsk);
				}
			}
		}
		disconnet();
	}
	
	/**
	 * 处理下载任务列表
	 * 
	 * @param taskName 下载任务名称
	 * @param tasks 下载任务列表
	 */
	private void burnTasks(String taskName, List<BurnTask> tasks){
		// The job's run method hands its own monitor to the monitor-based overload, which does the
		// work.
		new ProgressJob(taskName) {
			@Override
			protected void run(IProgressMonitor monitor) {
				BurnClient.this.burnTasks(tasks, monitor);
			}
		};
	}
	
	/**
	 * 处理检验任务列表
	 * 
	 * @param tasks 下载任务列表
	 * @param monitor 监控进度
	 */
	private void checkTasks(List<BurnTask> tasks, IProgressMonitor monitor){
		// Runs only verification. The flags it reads come from the tasks' initial state, because
		// no other stage runs first.
		if (!connect(monitor)) return;
		checkFiles(monitor, tasks);
		disconnet();
	}
	
	/**
	 * 处理检验任务列表
	 * 
	 * @param taskName 检验任务名称
	 * @param tasks 下载任务列表
	 */
	private void checkTasks(String taskName, List<BurnTask> tasks){
		new ProgressJob(taskName) {
			@Override
			protected void run(IProgressMonitor monitor) {
				BurnClient.this.checkTasks(tasks, monitor);
			}
		};
	}
	
	/**
	 * 处理擦除任务列表
	 * 
	 * @param tasks 下载任务列表
	 * @param monitor 监控进度
	 */
	private void clearTasks(List<BurnTask> tasks, IProgressMonitor monitor){
		// Erases device files for the tasks; nothing is sent afterwards.
		if (!connect(monitor)) return;
		eraseFiles(monitor, tasks);
		disconnet();
	}
	
	/**
	 * 处理擦除任务列表
	 * 
	 * @param taskName 擦除任务名称
	 * @param tasks 下载任务列表
	 */
	private void clearTasks(String taskName, List<BurnTask> tasks){
		new ProgressJob(taskName) {
			@Override
			protected void run(IProgressMonitor monitor) {
				BurnClient.this.clearTasks(tasks, monitor);
			}
		};
	}
	
	/**
	 * 处理备份任务列表
	 * 
	 * @param tasks 下载任务列表
	 * @param monitor 监控进度
	 */
	private void saveTasks(List<BurnTask> tasks, IProgressMonitor monitor){
		if (!connect(monitor)) return;
		saveFiles(monitor, tasks);
		// Clears the one-time output path after saving. The tasks built with it already hold their
		// copy paths.
		outputpath = null;
		disconnet();
	}
	
	/**
	 * 处理备份任务列表
	 * 
	 * @param taskName 备份任务名称
	 * @param tasks 下载任务列表
	 */
	private void saveTasks(String taskName, List<BurnTask> tasks){
		new ProgressJob(taskName) {
			@Override
			protected void run(IProgressMonitor monitor) {
				BurnClient.this.saveTasks(tasks, monitor);
			}
		};
	}
	
	/**
	 * 下载 DPU 系统程序
	 */
	public void burnSystemLibrary(){
		// Each public entry point builds a fresh task list, so its tasks start with no cached
		// existence data.
		burnTasks("下载系统程序", getSystemLibraryTasks());
	}
	
	/**
	 * 检验 DPU 系统程序
	 */
	public void checkSystemLibrary(){
		checkTasks("校验系统程序", getSystemLibraryTasks());
	}
	
	/**
	 * 擦除 DPU 系统程序
	 */
	public void clearSystemLibrary(){
		clearTasks("清除系统程序", getSystemLibraryTasks());
	}
	
	/**
	 * 下载 DPU 系统配置文件
	 */
	public void burnSystemConfig(){
		burnTasks("下载系统配置", getSystemConfigTasks());
	}
	
	/**
	 * 检验 DPU 系统配置文件
	 */
	public void checkSystemConfig(){
		checkTasks("校验系统配置", getSystemConfigTasks());
	}
	
	/**
	 * 擦除 DPU 系统配置文件
	 */
	public void clearSystemConfig(){
		clearTasks("清除系统配置", getSystemConfigTasks());
	}
	
	/**
	 * 下载 DPU 通讯服务程序
	 */
	public void burn61850Library(){
		burnTasks("下载通讯程序", get61850LibraryTasks());
	}
	
	/**
	 * 检验 DPU 通讯服务程序
	 */
	public void check61850Library(){
		checkTasks("校验通讯程序", get61850LibraryTasks());
	}
	
	/**
	 * 擦除 DPU 通讯服务程序
	 */
	public void clear61850Library(){
		clearTasks("清除通讯程序", get61850LibraryTasks());
	}
	
	/**
	 * 下载 DPU 通讯配置文件
	 */
	public void burn61850Config(){
		burnTasks("下载通讯配置", get61850ConfigTasks());
	}
	
	/**
	 * 检验 DPU 通讯配置文件
	 */
	public void check61850Config(){
		checkTasks("校验通讯配置", get61850ConfigTasks());
	}
	
	/**
	 * 擦除 DPU 通讯配置文件
	 */
	public void clear61850Config(){
		clearTasks("清除通讯配置", get61850ConfigTasks());
	}
	
	/**
	 * 下载所有装置程序和配置文件
	 */
	public void burnAll(){
		// Combines all four builders into one list. It holds two IEC61850 folder tasks; the second
		// one sees the folder the first created, because the parent listing is refreshed after
		// creation.
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		burnTasks("下载装置文件", tskList);
	}
	
	/**
	 * 校验所有装置程序和配置文件
	 */
	public void checkAll(){
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		checkTasks("校验装置文件", tskList);
	}
	
	/**
	 * 擦除所有装置程序和配置文件
	 */
	public void clearAll(){
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		clearTasks("删除装置文件", tskList);
	}
	
	/**
	 * 备份所有装置程序和配置文件
	 * 
	 * @param path 输出目录
	 */
	public void saveAll(String path){
		// Must be set before the builders run, since each task takes its copy path when it is
		// built. Resetting it afterwards does not change tasks already built.
		outputpath = path;
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		saveTasks("备份装置文件", tskList);
		outputpath = null;
	}
	
	/**
	 * Runs in the caller's monitor and thread, without a ProgressJob.
	 */
	void burnAll(IProgressMonitor monitor){
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		burnTasks(tskList, monitor);
	}
	
	/**
	 * No output path is set here, so the tasks copy into the backup path.
	 */
	void saveAll(IProgressMonitor monitor){
		List<BurnTask> tskList = getSystemLibraryTasks();
		getSystemConfigTasks(tskList);
		get61850LibraryTasks(tskList);
		get61850ConfigTasks(tskList);
		saveTasks(tskList, monitor);
		outputpath = null;
	}
	
}
