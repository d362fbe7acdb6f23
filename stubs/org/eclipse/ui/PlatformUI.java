// Stand-in for the Eclipse workbench (org.eclipse.ui), the host program that loads this plug-in.
// It has no workbench window or image registry: work runs in JFace's ProgressMonitorDialog, and
// shared images are null.
package org.eclipse.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressService;

public class PlatformUI {

	private static final IWorkbench workbench = new IWorkbench() {
		public IProgressService getProgressService() {
			return new IProgressService() {
				public void busyCursorWhile(IRunnableWithProgress runnable)
						throws InvocationTargetException, InterruptedException {
					new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, true, runnable);
				}
			};
		}

		public ISharedImages getSharedImages() {
			return new ISharedImages() {
				public Image getImage(String symbolicName) {
					return null;
				}
			};
		}
	};

	public static IWorkbench getWorkbench() {
		return workbench;
	}
}
