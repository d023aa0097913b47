/*
 * Tree content provider over RemoteFile nodes: children are fetched by the node's path, with an
 * error dialog and an empty array on failure, while whether a node can expand is judged without
 * listing its children.
 */
package com.pelviza.lxnetes.internal.ui.remoteExploration;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple Content Provider for the RemoteExplorerView TreeViewer
 */
public class FileTreeContentProvider extends ArrayContentProvider
		implements
			ITreeContentProvider {

	@Override
	public Object[] getChildren(Object parent) {
		Object[] kids = null;
		try {
			kids = ((RemoteFile) parent).getChildren(((RemoteFile) parent).getPath());
		} catch (RemoteFileException e) {
			Shell shell = new Shell();
			try {
				MessageDialog.openError(shell, "Remote Explorer", e
						.getMessage());
			} finally {
				shell.dispose();
			}
		}
		// A null result from a failed listing becomes an empty array.
		if (kids == null) {
			kids = new Object[0];
		}
		return kids;
	}

	@Override
	public boolean hasChildren(Object parent) {
		// A node named "/" is always expandable; any other node needs a positive child count.
		if (((RemoteFile) parent).getName().equals("/"))
			return true;
		if (((RemoteFile) parent).getNumberChildren() > 0)
			return true;
		return false;
	}

	@Override
	public Object getParent(Object child) {
		RemoteFile remoteFile = null;
		if (child instanceof RemoteFile) {
			remoteFile = (RemoteFile) child;
		} else if (child instanceof RemoteFile[]) {
			// For an array element, the parent of the first entry is used.
			remoteFile = ((RemoteFile[]) child)[0];
		}
		return remoteFile.getParent();
	}
}
