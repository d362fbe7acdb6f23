/*
 * Orders FileEntry rows in a JFace viewer by name, size, type, date or state, with one shared
 * sorter instance per column and direction. The sign of sortType picks the direction, and compare
 * switches on it, swapping the operands for negative values.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.core.FileEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * 文件或路径列表排序比较器
 *
 */
public class FileViewerSorter extends ViewerSorter {
	/**
	 * Column codes; each is used both positive (ascending) and negated (descending), so they must
	 * stay distinct and non-zero.
	 */
	private static final int NAME = 1;//名称
	private static final int SIZE = 2;//大小
	private static final int TYPE = 3;//类型
	private static final int DATE = 4;//日期
	private static final int STATE = 5;//状态
	
	//正数为升序，负数为降序
	private int sortType;
	public static final FileViewerSorter NAME_ASC = new FileViewerSorter(NAME);
	public static final FileViewerSorter NAME_DESC = new FileViewerSorter(-NAME);
	public static final FileViewerSorter SIZE_ASC = new FileViewerSorter(SIZE);
	public static final FileViewerSorter SIZE_DESC = new FileViewerSorter(-SIZE);
	public static final FileViewerSorter TYPE_ASC = new FileViewerSorter(TYPE);
	public static final FileViewerSorter TYPE_DESC = new FileViewerSorter(-TYPE);
	public static final FileViewerSorter DATE_ASC = new FileViewerSorter(DATE);
	public static final FileViewerSorter DATE_DESC = new FileViewerSorter(-DATE);
	public static final FileViewerSorter STATE_ASC = new FileViewerSorter(STATE);
	public static final FileViewerSorter STATE_DESC = new FileViewerSorter(-STATE);
	
	private FileViewerSorter(int type) {
		sortType = type;
	}

	/**
	 * Casts both elements to FileEntry, so the viewer may only hold FileEntry objects or the cast
	 * throws.
	 */
	public int compare(Viewer view, Object obj1, Object obj2) {
		FileEntry f1 = (FileEntry) obj1;
		FileEntry f2 = (FileEntry) obj2;
		switch(sortType) {
			case NAME:
				if (f1.getType() == f2.getType()) {
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
				// Entries of different type: ascending name order puts the PATH entry first,
				// before the names are looked at.
				return f1.getType() == FileEntry.Type.PATH ? -1 : 1;
			case -NAME:
				if (f1.getType() == f2.getType()) {
					return f2.getName().compareToIgnoreCase(f1.getName());
				}
				// Descending mirrors it: when f2 is the PATH entry f1 goes first, so non-path
				// entries come before paths.
				return f2.getType() == FileEntry.Type.PATH ? -1 : 1;
			case SIZE: {
				Long s1 = f1.getLength();
				Long s2 = f2.getLength();
				return s1.compareTo(s2);
			}
			case -SIZE: {
				Long s1 = f1.getLength();
				Long s2 = f2.getLength();
				return s2.compareTo(s1);
			}
			case TYPE :
				// Uses the natural order of the type values.
				return f1.getType().compareTo(f2.getType());
			case -TYPE :
				return f2.getType().compareTo(f1.getType());
			case DATE :
				return f1.getDate().compareTo(f2.getDate());				
			case -DATE :
				return f2.getDate().compareTo(f1.getDate());
			case STATE :
				return f1.getState().compareTo(f2.getState());				
			case -STATE :
				return f2.getState().compareTo(f1.getState());			
		}
		// Not reached by the shared instances, since the private constructor only receives the ten
		// codes above.
		return 0;
	}

}
