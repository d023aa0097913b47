/*
 * Viewer filter that keeps only elements whose RemoteFile reports a directory; every element is
 * cast to RemoteFile, so any other element type fails.
 */
package com.pelviza.lxnetes.internal.ui.remoteExploration;

import com.pelviza.lxnetes.internal.ui.RemoteFile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A Filter to allow only folders to be shown.
 */
public class AllowOnlyFoldersFilter extends ViewerFilter {

	public AllowOnlyFoldersFilter() {
		super();
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return ((RemoteFile)element).isDirectory();
	}
}
