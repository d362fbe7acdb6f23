// Stand-in for the maker's UI library (com.norrezo.found.ui.app), served nowhere.
package com.norrezo.found.ui.app;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 带标题区的对话框
 */
public class WrappedTitleAreaDialog extends TitleAreaDialog {
	public WrappedTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}
}
