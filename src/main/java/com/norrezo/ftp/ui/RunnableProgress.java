/*
 * Constructing a subclass runs its run method through the workbench progress service, which shows
 * a busy cursor and may open a progress dialog. busyCursorWhile runs the work outside the UI
 * thread, so run must not touch widgets directly. An interruption or an exception thrown from run
 * is swallowed by the constructor.
 */
package com.norrezo.ftp.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

abstract public class RunnableProgress {

	public RunnableProgress() {
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		IRunnableWithProgress run = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				RunnableProgress.this.run(monitor);
				// Marks the monitor done after run returns, whether or not run did so itself.
				monitor.done();
			}};
		try{
			progress.busyCursorWhile(run);
		} catch(Exception e) {
			//中断或者异常
		}
	}
	
	abstract protected void run(IProgressMonitor monitor);

}
