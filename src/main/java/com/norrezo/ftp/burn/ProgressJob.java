/*
 * Base class for long tasks: constructing a subclass opens a ProgressDialog that calls run on a
 * worker thread with a monitor tied to the dialog.
 */
package com.norrezo.ftp.burn;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * 进度处理框抽象类
 * 
 */
public abstract class ProgressJob {

	public ProgressJob() {
		this(null, null);
	}

	public ProgressJob(String title) {
		this(null, title);
	}

	public ProgressJob(Shell shell) {
		this(shell, null);
	}

	/**
	 * Dialog.open blocks until the dialog closes, so run executes before any subclass field
	 * initialisers or constructor body, and the constructor returns only after the job ends.
	 */
	public ProgressJob(Shell shell, String title) {
		ProgressDialog dlg = new ProgressDialog(shell);
		dlg.setJob(this);
		if (title != null)
			dlg.setTitle(title);
		dlg.open();
	}

	/**
	 * 实现执行细节
	 * 
	 * @param monitor
	 *            监视器，可以用来查看和设置进度
	 */
	protected abstract void run(IProgressMonitor monitor);

}
