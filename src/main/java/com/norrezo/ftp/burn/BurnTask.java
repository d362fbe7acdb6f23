/*
 * Holds one transfer item between a local folder and a remote folder: its paths, a name filter,
 * option bits packed into an int flag, and scan state that callers fill in. The constructors
 * normalise the paths and derive fileName from the filter; the match, scan and query methods then
 * work on that state. Local and remote scans each move a tri-state counter from -1 (not scanned)
 * to 0 (none, through finsh...Inited) or to 1 (found, through the add methods). Remote hits are
 * always listed. Local hits are listed only for filter names with LOCALMULTI; otherwise each hit
 * overwrites fileName and localLength.
 */
package com.norrezo.ftp.burn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BurnTask {

    /**
     * A name and length pair for one found file.
     */
    private static class BurnFile {
        
        BurnFile(String file, long len) {
            name = file;
            size = len;
        }
        
        String name;
        long size;
        
    }
    
    private String localPath;
    
    private String remotePath;
    
    private String backupPath;
    
    private String fileFilter;
    
    private String fileName;
    
    private String fileDesc;
    
    private String filePrefixDesc;
    
    /**
     * Used only when a filter name is combined with LOCALMULTI; otherwise the single hit lives in
     * fileName and localLength.
     */
    private List<BurnFile> localFiles = null;
    
    private List<BurnFile> remoteFiles = null;
    
    /**
     * -1 means not yet known; getLocalLength fills it from the file system once.
     */
    private long localLength = -1;
    
    /**
     * -1 not scanned, 0 scanned with no hit, 1 at least one hit; remoteExisted uses the same
     * scheme.
     */
    private int localExisted = -1;
    
    private int remoteExisted = -1;
    
    /**
     * -1 means no result yet, 0 failed, 1 succeeded; only 0 makes isBurnFailed true.
     */
    private int burnResult = -1;
    
    private boolean burnReady = true;
    
    private boolean burnRequired = true;
    
    private BurnStamp compareStamp;
    
    private BurnStamp checkStamp;
    
    /**
     * Compiled from fileFilter on the first regex match and reused after that.
     */
    private Pattern pattern;
    
    /**
     * The low eight bits hold the level returned by getLevel and the higher bits hold the option
     * constants. For example, 0x2103 is level 3 with CLEAR and PREFIX set.
     */
    private int flag;
    
    public static final int PREFIX = 0x100;
    public static final int SUFFIX = 0x200;
    public static final int REGEX = 0x400;
    public static final int FOLDER = 0x800;
    public static final int OPTION = 0x1000;
    public static final int CLEAR = 0x2000;
    public static final int BACKUP = 0x4000;
    public static final int LOCALMULTI = 0x10000;
    public static final int LOCALMAX = 0x20000;
    public static final int LOCALMIN = 0x40000;
    
    public BurnTask(String localPath, String remotePath, String backupPath, String fileFilter,
            int flag, String fileDesc) {
        // A null fileDesc leaves the field null, so getFileDesc falls back to the filter text.
        this(localPath, remotePath, backupPath, fileFilter, flag);
        if (fileDesc != null)
            this.fileDesc = fileDesc;
    }
    
    public BurnTask(String localPath, String remotePath, String backupPath, String fileFilter, int flag) {
        this(localPath, remotePath, fileFilter, flag);
        // Only one trailing separator is removed, as for the other paths. A null backupPath makes
        // getBackupPath use localPath.
        if (backupPath != null)
            if (backupPath.endsWith("\\") || backupPath.endsWith("/"))
                this.backupPath = backupPath.substring(0, backupPath.length() - 1);
            else
                this.backupPath = backupPath;
    }
    
    private BurnTask(String localPath, String remotePath, String fileFilter, int flag) {
        // The assert runs only when assertions are enabled. Otherwise a null path fails with
        // NullPointerException at endsWith, and a null filter leaves fileName null.
        assert(localPath != null && remotePath != null && fileFilter != null) : "Path can't be null";
        if (localPath.endsWith("\\") || localPath.endsWith("/"))
            this.localPath = localPath.substring(0, localPath.length() - 1);
        else
            this.localPath = localPath;
        if (remotePath.endsWith("/") || remotePath.endsWith("\\"))
            this.remotePath = remotePath.substring(0, remotePath.length() - 1);
        else
            this.remotePath = remotePath;
        this.fileFilter = fileFilter;
        this.flag = flag;
        // Exact and regex filters keep the filter text as fileName. Prefix and suffix filters
        // start with an empty name, which a later local hit sets. For example, filter "app.bin"
        // with flag 0 gives fileName "app.bin".
        if (!isSuffixName() && !isPrefixName())
            this.fileName = fileFilter;
        else
            this.fileName = "";
    }
    
    public void setPrefixDesc(String prefix) {
        filePrefixDesc = prefix;
    }
    
    public String getPrefixDesc() {
        // Returns an empty string rather than null.
        return filePrefixDesc != null ? filePrefixDesc : "";
    }
    
    public String getDisplayName(String fileName) {
        return filePrefixDesc != null ? filePrefixDesc + fileName : fileName;
    }
    
    public String getLocalPath() {
        return localPath;
    }
    
    public String getRemotePath() {
        return remotePath;
    }
    
    public String getBackupPath() {
        return backupPath != null ? backupPath : localPath;
    }
    
    /**
     * Local and backup paths join with the platform separator, while remote paths always use a
     * forward slash. For example, on Windows, backup "C:\bak", parent "dev1" and file "a.bin" give
     * "C:\bak\dev1\a.bin".
     */
    public String getBackupFilePath(String parent, String file) {
        return new StringBuilder(getBackupPath()).append(File.separator).append(parent)
                .append(File.separator).append(file).toString();
    }
    
    public String getBackupFilePath(String file) {
        return new StringBuilder(getBackupPath()).append(File.separator).append(file).toString();
    }
    
    public String getBackupFilePath() {
        // Before a local hit on a prefix or suffix task fileName is empty, so the no-argument
        // forms then give the folder path followed by a separator.
        return getBackupFilePath(fileName);
    }
    
    public String getLocalFilePath(String file) {
        return new StringBuilder(localPath).append(File.separator).append(file).toString();
    }
    
    public String getLocalFilePath() {
        return getLocalFilePath(fileName);
    }
    
    /**
     * For example, remotePath "/tffs0/" is stored as "/tffs0", and "a.bin" gives "/tffs0/a.bin".
     */
    public String getRemoteFilePath(String file) {
        return new StringBuilder(remotePath).append("/").append(file).toString();
    }
    
    public String getRemoteFilePath() {
        return getRemoteFilePath(fileName);
    }
    
    public void setCheckStamp(BurnStamp check) {
        this.checkStamp = check;
    }
    
    public BurnStamp getCheckStamp() {
        return this.checkStamp;
    }
    
    public void setCompareStamp(BurnStamp exist) {
        this.compareStamp = exist;
    }
    
    public BurnStamp getCompareStamp() {
        return this.compareStamp;
    }
    
    public boolean isClear() {
        if ((flag & CLEAR) == CLEAR)
            return true;
        return false;
    }
    
    public boolean isBackup() {
        if ((flag & BACKUP) == BACKUP)
            return true;
        return false;
    }
    
    public boolean isFile() {
        return !isFolder();
    }
    
    public boolean isPrefixName() {
        if ((flag & PREFIX) == PREFIX)
            return true;
        return false;
    }

    public boolean isSuffixName() {
        if ((flag & SUFFIX) == SUFFIX)
            return true;
        return false;
    }
    
    public boolean isRegexName() {
        if ((flag & REGEX) == REGEX)
            return true;
        return false;
    }

    public boolean isFilterName() {
        if (isPrefixName() || isSuffixName() || isRegexName())
            return true;
        return false;
    }

    public boolean isFolder() {
        if ((flag & FOLDER) == FOLDER)
            return true;
        return false;
    }
    
    public boolean isIgnore() {
        if ((flag & OPTION) == OPTION)
            return true;
        return false;
    }
    
    public boolean isLocalMulti() {
        if ((flag & LOCALMULTI) == LOCALMULTI)
            return true;
        return false;
    }
    
    public boolean isLocalMax() {
        if ((flag & LOCALMAX) == LOCALMAX)
            return true;
        return false;
    }
    
    public boolean isLocalMin() {
        if ((flag & LOCALMIN) == LOCALMIN)
            return true;
        return false;
    }
    
    public int getLevel() {
        return flag & 0x000000ff;
    }
    
    public String getFileDesc() {
        return fileDesc != null ? fileDesc : fileFilter;
    }
    
    public long getLocalLength() {
        // The value is cached after the first call. File.length gives 0 for a missing file, and
        // that 0 is cached too, so later changes to fileName do not update it unless
        // addLocalExistedFile sets localLength.
        if (localLength < 0) {
            File file = new File(getLocalFilePath());
            localLength = file.length();
        }
        return localLength;
    }
    
    public boolean isBurnReady() {
        return burnReady;
    }
    
    public void setBurnReady(boolean ready) {
        this.burnReady = ready;
    }
    
    public void setBurnRequired(boolean required) {
        this.burnRequired = required;
    }
    
    public boolean isBurnRequired() {
        return this.burnRequired;
    }
    
    public void setBurnResult(boolean burnResult) {
        this.burnResult = burnResult ? 1 : 0;
    }
    
    public boolean isBurnFailed() {
        if (this.burnResult == 0)
            return true;
        return false;
    }
    
    public String getFileFilter() {
        return fileFilter;
    }
    
    /**
     * Checks run in the order prefix, suffix, regex, exact, so when several bits are set the first
     * one wins. The prefix and suffix tests are case-sensitive, while the exact test ignores case.
     */
    public boolean matchFileName(String fileName) {
        if (isPrefixName())
            return fileName.startsWith(getFileFilter());
        if (isSuffixName())
            return fileName.endsWith(getFileFilter());
        if (isRegexName()) {
            if (pattern == null)
               pattern = Pattern.compile(getFileFilter());
            // matches requires the whole name to fit the pattern, not just a part of it.
            if (pattern != null && pattern.matcher(fileName).matches())
                return true;
            return false;
        }
        return fileName.equalsIgnoreCase(getFileFilter());
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public boolean isLocalFileExistedInited() {
        if (localExisted >= 0)
            return true;
        return false;
    }
    
    public boolean isLocalFileExisted() {
        if (localExisted > 0)
            return true;
        return false;
    }
    
    public boolean isRemoteFileExistedInited() {
        if (remoteExisted >= 0)
            return true;
        return false;
    }

    public boolean isRemoteFileExisted() {
        // The list is also required, so the state after resetRemoteExistedFile reads as not
        // existing.
        if (remoteExisted > 0 && remoteFiles != null)
            return true;
        return false;
    }

    /**
     * Marks a local hit without recording a length; localLength keeps its earlier value.
     */
    public void setLocalExistedFile(String fileName) {
        this.fileName = fileName;
        this.localExisted = 1;
    }

    /**
     * Moves only -1 to 0, so a hit recorded during the scan stays at 1.
     */
    public void finshLocalFileExistedInited() {
        if (localExisted < 0)
            localExisted = 0;
    }

    public void finshRemoteFileExistedInited() {
        if (remoteExisted < 0)
            remoteExisted = 0;
    }

    public void resetRemoteExistedFile() {
        // Returns the remote side to unscanned so a new scan can start.
        this.remoteExisted = -1;
        remoteFiles = null;
    }
    
    public void addRemoteExistedFile(String fileName, long len) {
        if (remoteFiles == null)
            remoteFiles = new ArrayList<BurnFile>();
        remoteFiles.add(new BurnFile(fileName, len));
        this.remoteExisted = 1;
    }
    
    public int getRemoteExistedFileCount() {
        return remoteFiles != null ? remoteFiles.size() : 0;
    }

    public String getRemoteExistedFile(int index) {
        // An index out of range gives an empty name here and -1 as the length below.
        return remoteFiles != null && index >= 0 && index < remoteFiles.size() ? 
                remoteFiles.get(index).name : "";
    }

    public long getRemoteExistedLength(int index) {
        return remoteFiles != null && index >= 0 && index < remoteFiles.size() ? 
                remoteFiles.get(index).size : -1;
    }
    
    public void addLocalExistedFile(String fileName, long len) {
        // Multi mode collects every hit; otherwise each call overwrites the name and length, so
        // the last hit wins.
        if (isFilterName() && isLocalMulti()) {
            if (localFiles == null)
                localFiles = new ArrayList<BurnFile>();
            localFiles.add(new BurnFile(fileName, len));
        } else {
            this.fileName = fileName;
            this.localLength = len;
        }
        this.localExisted = 1;
    }
    
    public int getLocalExistedFileCount() {
        if (isFilterName() && isLocalMulti()) {
            return localFiles != null ? localFiles.size() : 0;
        } else {
            // Single mode reports at most one file, and this method and the two getters below
            // ignore index.
            return isLocalFileExisted() ? 1 : 0;
        }
    }

    public String getLocalExistedFile(int index) {
        if (isFilterName() && isLocalMulti()) {
            return localFiles != null && index >= 0 && index < localFiles.size() ? 
                    localFiles.get(index).name : "";
        } else {
            return isLocalFileExisted() ? fileName : "";
        }
    }

    public long getLocalExistedLength(int index) {
        if (isFilterName() && isLocalMulti()) {
            return localFiles != null && index >= 0 && index < localFiles.size() ? 
                    localFiles.get(index).size : -1;
        } else {
            return isLocalFileExisted() ? localLength : -1;
        }
    }

}
