/*
 * Wraps local file system access for a file browser that keeps its current directory as a string,
 * where an empty path means the top level showing drive roots. cd, cdup and cdroot move that path,
 * and the list methods turn each child into a FileEntry. list also checks stamps: when FileFactory
 * holds a FileStamp for a name, it takes 4 bytes from the file's start, its end or a whole-file
 * CRC32 and compares them with the stamp's destination data to set the entry's sync state. get
 * reads at most 1024 bytes at an offset, and the remaining methods delete, rename, create folders
 * or open a folder in Explorer.
 */
package com.norrezo.ftp.core;

import com.norrezo.found.file.util.CRC32File;
import com.norrezo.found.file.util.FileManipulate;
import com.norrezo.ftp.core.FileEntry.State;
import com.norrezo.ftp.core.FileEntry.Type;
import com.norrezo.ftp.core.FileStamp.SeekMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地文件操作包装类
 * 
 */
public class LocalClient {
    /**
     * Windows-style separator constants; they only build the default home value, while getPath
     * joins names with the platform File.separator.
     */
    public final static String separator = "\\";
    public final static char separatorChar = '\\';

    /**
     * Only stored and returned here; no other method in this class reads it.
     */
    private String home = "D:" + separator;

    public void setHomePath(String home) {
        this.home = home;
    }

    public String getHomePath() {
        return this.home;
    }

    /**
     * Empty means the top level, where listings show drive roots instead of a folder's contents.
     */
    private String path = "";

    public LocalClient() {
        super();
    }

    public LocalClient(String path) {
        super();
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Joins without checks; with an empty path the result starts with the separator, e.g. "" and
     * "a" give "\a" on Windows.
     */
    public String getPath(String file) {
        return path + File.separator + file;
    }

    /**
     * Absolute names are used as they are, relative ones are resolved against the current path.
     */
    private File getPathFile(String file) {
        File f = new File(file);
        if (f.isAbsolute()) return f;
        return new File(getPath(file));
    }

    public void cdroot() {
        path = "";
    }

    /**
     * The path changes only if the target exists and is a directory, and is then stored as the
     * resolved file's getPath.
     */
    public boolean cd(String dir) {
        File f = getPathFile(dir);
        if (!f.exists() || !f.isDirectory()) {
            return false;
        }
        path = f.getPath();
        return true;
    }

    /**
     * At the top level returns false; a drive root such as D:\ has no parent, so the path becomes
     * empty and the next listing shows drives.
     */
    public boolean cdup() {
        if (path.equals("")) return false;
        File f = new File(path);
        String p = f.getParent();
        if (p != null)
            path = p;
        else
            path = "";
        return true;
    }

    /**
     * One DISK entry per root, named by its absolute path, with total space (not free space) as
     * length and no date.
     */
    public static List<FileEntry> listDisk() {
        File[] fl = File.listRoots();
        List<FileEntry> lst = new ArrayList<FileEntry>();
        for (int i = 0; i < fl.length; i++) {
            FileEntry entry = new FileEntry();
            entry.setName(fl[i].getAbsolutePath());
            entry.setType(Type.DISK);
            entry.setLength(fl[i].getTotalSpace());
            lst.add(entry);
        }
        return lst;
    }

    /**
     * No stamp checks here; a missing path or a null listFiles result gives an empty list, and
     * directories get length 0.
     */
    public static List<FileEntry> listFile(String path) {
        if (path.equals("")) return LocalClient.listDisk();
        List<FileEntry> lst = new ArrayList<FileEntry>();
        File f = new File(path);
        if (!f.exists()) {
            return lst;
        }
        File[] fl = f.listFiles();
        if (fl == null) return lst;
        for (int i = 0; i < fl.length; i++) {
            FileEntry entry = new FileEntry();
            entry.setName(fl[i].getName());
            entry.setType(fl[i].isFile() ? Type.FILE : Type.PATH);
            entry.setLength(fl[i].isFile() ? fl[i].length() : 0);
            entry.setDate(new Date(fl[i].lastModified()));
            lst.add(entry);
        }
        return lst;
    }

    public List<FileEntry> fastlist() {
        return listFile(this.path);
    }

    public List<FileEntry> list() {
        if (path.equals("")) return listDisk();
        File f = new File(path);
        List<FileEntry> lst = new ArrayList<FileEntry>();
        File fl[] = f.listFiles();
        if (fl == null) return lst;
        for (int i = 0; i < fl.length; i++) {
            FileEntry entry = new FileEntry();
            entry.setName(fl[i].getName());
            entry.setType(fl[i].isFile() ? Type.FILE : Type.PATH);
            entry.setLength(fl[i].isFile() ? fl[i].length() : 0);
            entry.setDate(new Date(fl[i].lastModified()));
            // Looked up by bare file name, not by full path, so one stamp matches that name in any
            // folder.
            FileStamp sp = FileFactory.findFileStamp(entry.getName());
            if (sp != null) {
                byte[] buf = null;
                // BENGIN reads size bytes at pos from the start, WHOLE uses the file's CRC32, any
                // other mode counts back from the end. Example for the last case: length 100, pos
                // 10, size 4 reads bytes 86 to 89.
                if (sp.getMode() == SeekMode.BENGIN) {
                    buf = get(entry.getName(), sp.getPos(), sp.getSize());
                } else if (sp.getMode() == SeekMode.WHOLE) {
                    try {
                        int crc = CRC32File.calcFileCrc(getPath(entry.getName()));
                        buf = new byte[4];
                        // Big-endian split of the CRC, so the same 4-byte decoding below serves
                        // every mode.
                        buf[0] = (byte) (crc >> 24 & 0xFF);
                        buf[1] = (byte) (crc >> 16 & 0xFF);
                        buf[2] = (byte) (crc >> 8 & 0xFF);
                        buf[3] = (byte) (crc & 0xFF);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Skipped when the window would start before the file, leaving buf null and
                    // the entry FAILD.
                    if (entry.getLength() - sp.getPos() - sp.getSize() >= 0) {
                        buf = get(entry.getName(), entry.getLength() - sp.getPos() - sp.getSize(), sp.getSize());
                    }
                }
                // Fewer than 4 bytes, including get refusing a size outside 1..1024, cannot form a
                // stamp.
                if (buf == null || buf.length < 4) {
                    sp.invaildSrcData();
                    entry.setState(State.FAILD);
                } else {
                    // Reads the first 4 bytes as an unsigned big-endian value; the 0xFFL masks
                    // stop negative bytes sign-extending, e.g. FF 00 00 01 gives 4278190081.
                    entry.setStamp((buf[0] & 0xFFL) << 24 | (buf[1] & 0xFFL) << 16 | (buf[2] & 0xFFL) << 8
                            | (buf[3] & 0xFFL));
                    sp.setSrcData(entry.getStamp());
                    // Without valid destination data the state is UNKNOWN; otherwise the stamps
                    // decide SYNC or UNSYNC.
                    if (sp.isDstDataVaild()) {
                        if (sp.isStampEqual()) {
                            entry.setState(State.SYNC);
                        } else {
                            entry.setState(State.UNSYNC);
                        }
                    } else {
                        entry.setState(State.UNKNOWN);
                    }
                }
            }
            lst.add(entry);
        }
        return lst;
    }

    /**
     * Null for a null name, a negative offset, a length outside 1..1024, a missing file or a
     * failed open or seek. The buffer always has len bytes, and a single read may fill fewer,
     * leaving trailing zeros near the end of the file.
     */
    public byte[] get(String file, long seek, int len) {
        if (file == null || seek < 0 || len <= 0 || len > 1024) {
            return null;
        }
        File f = getPathFile(file);
        if (!f.exists()) {
            return null;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(f.getPath(), "r");
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            in.seek(seek);
            byte[] buf = new byte[len];
            in.read(buf);
            in.close();
            return buf;
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException e1) {
            }
            return null;
        }
    }

    /**
     * Deletes each task's file, or its folder tree for folder tasks; true when all are gone.
     */
    public boolean delFiles(List<FileTask> files) {
        // Every task is tried even after a failure; true only if every target is gone afterwards.
        boolean ret = true;
        for (FileTask tsk : files) {
            File f = getPathFile(tsk.getSrcFile());
            if (tsk.isFolder()) {
                FileManipulate.deleteDir(f);
            } else {
                f.delete();
            }
            ret = ret && !f.exists();
        }
        return ret;
    }

    /**
     * Renames the file or folder at path to newName in the same folder.
     */
    public boolean renameFile(String path, String newName) {
        File f = getPathFile(path);
        // The new name stays in the same parent folder; the result is renameTo's.
        return f.renameTo(new File(f.getParentFile(), newName));
    }

    public boolean newFolder(String path) {
        // mkdir creates only the last level, so a missing parent or an existing folder gives
        // false.
        return getPathFile(path).mkdir();
    }

    /**
     * The path is not resolved against the current path; existing files open nothing, and any
     * existing path returns true even if launching fails.
     */
    public boolean openShell(String path) {
    	File file = new File(path);
    	if (!file.exists())
    		return false;
    	if (file.isDirectory()) {
			try {
				Runtime.getRuntime().exec(new String[] { "explorer", file.getAbsolutePath() });
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return true;
    }
    
    /**
     * Tries isAbsolute and a sequence of absolute and relative cd calls, then cdup, printing
     * nothing.
     */
    public static void main(String[] args) {
        File f = new File("D:\\test");
        boolean b = f.isAbsolute();
        f = new File("test\\cmd");
        b = f.isAbsolute();
        b = !b;
        LocalClient loc = new LocalClient();
        loc.cd("E:\\Test");
        loc.cd("zxl");
        loc.cd("data");
        loc.cdup();
    }

}
