// Stand-in for the Eclipse workbench (org.eclipse.ui), the host program that loads this plug-in.
package org.eclipse.ui.actions;

/**
 * Empty base class: the code fills its tool bars and menus through its own methods.
 */
public abstract class ActionGroup {
}
