/*
 * Drill-down adapter for the remote tree that, after entering an element, replaces the tree input
 * with that remote file's children.
 */
package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.part.DrillDownAdapter;

public class NavigationAction extends DrillDownAdapter{
	
	private TreeViewer fChildTree;

	public NavigationAction(TreeViewer tree) {
		super(tree);
		fChildTree= tree;
	}
	
	public void goInto(Object newInput) {
		super.goInto(newInput);
		// Only expandable elements get their children fetched; other elements keep the input the
		// superclass set.
		if (canExpand(newInput)) {
			fChildTree.getInput();
			fChildTree.setInput(getInput(newInput));
			updateNavigationButtons();
		}
	}
	
	

	/**
	 * Gets the children of the given remote file as the new tree input.
	 */
	private RemoteFile[] getInput(Object newInput) {
		RemoteFile remoteFile = (RemoteFile)newInput;
        try {
			// A RemoteFileException yields an empty array, so the tree shows nothing instead of
			// failing.
			return remoteFile.getChildren(remoteFile.getPath());
		} catch (RemoteFileException e) {
			return new RemoteFile[0];
		}
	}
}
