/*
 * A JFace dialog that adds nothing beyond the parent constructor.
 */
package com.norrezo.ftp;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class FtpFileDialog extends Dialog {
	protected FtpFileDialog(Shell parentShell) {
		super(parentShell);
	}

}
