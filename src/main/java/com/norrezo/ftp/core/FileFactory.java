/*
 * Holds static, process-wide state: a registry of FileStamp maps keyed by device directory, seeded
 * with one map for "/tffs0", plus the map and path currently in use. Callers choose the current
 * map by path with selectPathStamp or supply one with setStampList, then look stamps up by file
 * name with findFileStamp. resetStampList clears both current fields together.
 */
package com.norrezo.ftp.core;

import java.util.HashMap;
import java.util.Map;

public class FileFactory {

	/** 比对文件集 */
	private static Map<String, FileStamp> currStamp;
	/** ftp下载工作目录 */
	private static String currPath;
	/** 文件stamp集合 */
	private static Map<String, Map<String, FileStamp>> stamps = new HashMap<String, Map<String, FileStamp>>();

	static {
		// These FileStamp objects are shared by every selection of "/tffs0", so device-side values
		// set earlier remain valid after reselection until clearStampDstData runs.
		final Map<String, FileStamp> map = new HashMap<String, FileStamp>();
		map.put("deviceinfo.bin", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 4));
		map.put("deviceinfo.chk", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 4));
		map.put("hardwareInfo.bin", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 4));
		map.put("shr_vx.out", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 0));
		map.put("DPU_V1.bin", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 0));
		map.put("DPU_V3.bin", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 0));
		map.put("DPU_V7.bin", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 0));
		map.put("fpgaImage.rbf", new FileStamp(FileStamp.SeekMode.WHOLE, 0, 0));
		stamps.put("/tffs0", map);
	}

	/**
	 * 获取当前工作目录
	 * @return 工作目录，未选择时返回空串
	 */
	public static String getStampPath() {
		// Returns an empty string rather than null when nothing is selected.
		return currPath != null ? currPath : "";
	}
	
	public static void resetStampList() {
		currPath = null;
		currStamp = null;
	}

	/**
	 * 设置当前stamp列表
	 * @param path 工作目录
	 * @param fss 比较的文件数据列表
	 */
	public static void setStampList(String path, Map<String, FileStamp> fss) {
		currPath = path;
		currStamp = fss;
	}

	public static boolean hasStampList() {
		if (currStamp != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 选择framepc工作目录
	 * @param path 工作目录
	 */
	public static boolean selectPathStamp(final String path) {
		currStamp = stamps.get(path);
		// An unknown path clears both fields, so currPath is set only while a matching stamp map
		// is current.
		currPath = currStamp != null ? path : null;
		if (currStamp != null) {
			return true;
		}
		return false;
	}

	public static void clearStampDstData() {
		if (currStamp != null) {
			for (final FileStamp s : currStamp.values()) {
				// Only the device-side flag is cleared; source-side data stays valid.
				s.invaildDstData();
			}
		}
	}

	public static FileStamp findFileStamp(final String filename) {
		// Null both when no map is current and when the name has no entry.
		return currStamp != null ? currStamp.get(filename) : null;
	}

}
