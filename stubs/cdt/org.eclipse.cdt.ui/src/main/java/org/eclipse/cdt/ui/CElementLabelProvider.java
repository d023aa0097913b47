/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.LabelProvider;

/** Labels C elements with the name of their resource. */
public class CElementLabelProvider extends LabelProvider {
	public String getText(Object element) {
		if (element instanceof ICElement)
			return ((ICElement) element).getResource().getName();
		return super.getText(element);
	}
}
