/*
 * Gives a JFace viewer the elements of its List input as rows; a null input yields none, and a
 * non-List input throws ClassCastException.
 */
package com.norrezo.ftp.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * 文件列表内容提供者，输入为 List&lt;FileEntry&gt;，输入为空时没有行
 */
public class FileEntryContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement == null) {
			return new Object[0];
		}
		return ((List<?>) inputElement).toArray();
	}

}
