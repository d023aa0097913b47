/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.part.ViewPart;

/** The C/C++ projects view. */
public abstract class CView extends ViewPart {
	public abstract TreeViewer getViewer();
}
