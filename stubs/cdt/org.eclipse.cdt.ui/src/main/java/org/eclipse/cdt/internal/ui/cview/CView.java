/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * The C/C++ Projects view (org.eclipse.cdt.ui.CView): the workspace's projects and their
 * folders and files; its selection and context menu serve the actions contributed to the view. In
 * its selection a C project is the project's C element, as in CDT's view.
 */
public class CView extends ViewPart {

	private TreeViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
			public ISelection getSelection() {
				// A tree selection, as the tree viewer's own code casts it to one.
				TreePath[] paths = ((ITreeSelection) super.getSelection()).getPaths();
				for (int i = 0; i < paths.length; i++) {
					ICProject project = paths[i].getLastSegment() instanceof IProject ? CoreModel.getDefault().create((IProject) paths[i].getLastSegment()) : null;
					if (project != null)
						paths[i] = paths[i].getParentPath().createChildPath(project);
				}
				return new TreeSelection(paths, getComparer());
			}
		};
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setComparator(new ResourceComparator(ResourceComparator.NAME));
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public TreeViewer getViewer() {
		return viewer;
	}
}
