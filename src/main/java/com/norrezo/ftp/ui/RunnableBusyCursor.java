/*
 * Constructing a subclass runs its run method at once, on the calling thread, with a busy cursor
 * shown on the default display until it returns.
 */
package com.norrezo.ftp.ui;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

abstract public class RunnableBusyCursor {
	public RunnableBusyCursor() {
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				RunnableBusyCursor.this.run();
			}
		});
	}
	abstract protected void run();

}
