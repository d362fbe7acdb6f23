// Stand-in for the Eclipse workbench (org.eclipse.ui), the host program that loads this plug-in.
package org.eclipse.ui.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;

public interface IProgressService {
	public void busyCursorWhile(IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException;
}
