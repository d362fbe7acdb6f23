/*
 * Alternates between an ascending and a descending sorter each time its column header is clicked,
 * starting with ascending. It also marks that column as the table's sort column with a direction
 * arrow. Each instance keeps its own toggle, so every column tracks its direction separately.
 */
package com.norrezo.ftp.ui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * DTS工作区ftp中的本地文件列表的FileEntry排序
 *
 */
public class FileViewerSortSelectionListener extends SelectionAdapter {
	private boolean isAsc = true;
	private TableColumn column;
	private ViewerSorter asc;
	private ViewerSorter desc;
	private TableViewer viewer;
	
	public FileViewerSortSelectionListener(TableViewer v, TableColumn column, ViewerSorter asc, ViewerSorter desc) {
		this.viewer = v;
		this.asc = asc;
		this.desc = desc;
		this.column = column;
	}
	
	public void widgetSelected(SelectionEvent e) {
		viewer.setSorter(isAsc ? asc : desc);
		Table tb = viewer.getTable();
		// The first click applies the asc sorter with the SWT.DOWN arrow, and the second applies
		// desc with SWT.UP.
		tb.setSortDirection(isAsc ? SWT.DOWN : SWT.UP);
		tb.setSortColumn(column);
		// The flag flips only after the sorter is applied, so the next click reverses the order.
		isAsc = !isAsc;
	}
}
