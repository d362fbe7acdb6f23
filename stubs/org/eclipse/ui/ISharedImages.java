// Stand-in for the Eclipse workbench (org.eclipse.ui), the host program that loads this plug-in.
package org.eclipse.ui;

import org.eclipse.swt.graphics.Image;

public interface ISharedImages {
	public static final String IMG_OBJ_FOLDER = "IMG_OBJ_FOLDER";

	public Image getImage(String symbolicName);
}
