// Stand-in for the Eclipse workbench (org.eclipse.ui), the host program that loads this plug-in.
package org.eclipse.ui;

import org.eclipse.ui.progress.IProgressService;

public interface IWorkbench {
	public IProgressService getProgressService();

	public ISharedImages getSharedImages();
}
