/*
 * Supplies the icon and the text for each column of the local file table from a FileEntry: name,
 * size, type, date, and checksum with sync state. Every element is cast to FileEntry, so the
 * viewer's input must hold only FileEntry objects. The listener and dispose methods do nothing,
 * and isLabelProperty always returns false, so labels are only rebuilt when the viewer refreshes.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.core.FileEntry;
import com.norrezo.ftp.core.FileEntry.State;
import com.norrezo.ftp.core.FileEntry.Type;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * DTS工作区ftp中的本地文件列表的图像及标签实现
 */
public class FileEntryLableProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		FileEntry f = (FileEntry) element;
		// Only column 0 gets an icon; for files the icon also shows the sync state, and any other
		// state uses the plain file icon.
		if (columnIndex == 0) {
			if (f.getType() == Type.FILE) {
				if (f.getState() == FileEntry.State.SYNC) {
					return ImageContent.getImage("FILE_SYNC");
				} else if (f.getState() == FileEntry.State.UNSYNC) {
					return ImageContent.getImage("FILE_UNSYNC");
				} else {
					return ImageContent.getImage("FILE");
				}
			} else if (f.getType() == Type.PATH) {
				return ImageContent.getImage("FOLDER");
			} else if (f.getType() == Type.DISK) {
				return ImageContent.getImage("DISK");
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		FileEntry f = (FileEntry) element;
		switch (columnIndex) {
		case 0:
			return f.getName();
		case 1: {
			// Integer division truncates, for example 4096 gives "4096 B", 6000 gives "5 KB",
			// 10485760 gives "10 MB" and 3221225472 gives "3 GB"; the 2048L keeps the 2048 MB
			// limit in long arithmetic.
			if (f.getLength() < 5 * 1024) { //B
				return f.getLength() + " B";
			} else if (f.getLength() < 10 * 1024 * 1024) {
				return (f.getLength() / 1024) + " KB";
			} else if (f.getLength() < 2048L * 1024 * 1024) {
				return (f.getLength() / (1024 * 1024)) + " MB";
			} else {
				return (f.getLength() / (1024 * 1024 * 1024)) + " GB";
			}
		}
		case 2:
			if (f.getType() == Type.FILE) {
				return "文件";
			} else if (f.getType() == Type.PATH) {
				return "文件夹";
			} else {
				return "驱动器";
			}
		case 3:
			// Drive entries have no meaningful date, so an empty string is shown instead.
			return (f.getType() == Type.DISK) ? "" : f.getDateString();
		case 4:{
			String stateText = null;
			if (f.getState() != State.NONE) {
				if (f.getState() == State.FAILD) {
					stateText = "读取失败";
				} else {
					// The stamp is printed as eight zero-padded uppercase hex digits, for example
					// 0x1A2B becomes "CRC:00001A2B"; state NONE leaves the cell text null.
					stateText = "CRC:" + String.format("%08X", f.getStamp());
					if (f.getState() == State.SYNC) {
						stateText += " 同步";
					} else if (f.getState() == State.UNSYNC) {
						stateText += " 不同步";
					}
				}
			}
			return stateText;
		}}
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

}
