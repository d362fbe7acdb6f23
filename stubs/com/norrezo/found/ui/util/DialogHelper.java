// Stand-in for the maker's UI library (com.norrezo.found.ui.util), served nowhere.
package com.norrezo.found.ui.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DialogHelper {

	private static Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

	public static void showWarning(String msg) {
		MessageDialog.openWarning(getShell(), "警告", msg);
	}

	public static boolean showConfirm(String msg) {
		return MessageDialog.openConfirm(getShell(), "确认", msg);
	}

	/**
	 * 左右并排显示两段文本，返回对话框的返回码（0为确定）
	 */
	public static int showCompareDlg(final String leftName, final String leftText,
			final String rightName, final String rightText) {
		Dialog dlg = new Dialog(getShell()) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText("文件比较");
			}

			@Override
			protected int getShellStyle() {
				return super.getShellStyle() | SWT.RESIZE;
			}

			@Override
			protected Point getInitialSize() {
				return new Point(800, 500);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite top = (Composite) super.createDialogArea(parent);
				top.setLayout(new GridLayout(2, true));
				new Label(top, SWT.NONE).setText(leftName);
				new Label(top, SWT.NONE).setText(rightName);
				createText(top, leftText);
				createText(top, rightText);
				return top;
			}

			private void createText(Composite parent, String content) {
				Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
				text.setLayoutData(new GridData(GridData.FILL_BOTH));
				text.setText(content != null ? content : "");
			}
		};
		return dlg.open();
	}
}
