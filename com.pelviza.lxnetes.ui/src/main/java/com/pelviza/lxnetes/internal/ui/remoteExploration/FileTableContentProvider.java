/*
 * Table content provider that lists a RemoteFile directory's children by its path and shows an
 * error dialog when listing fails.
 */
package com.pelviza.lxnetes.internal.ui.remoteExploration;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple table content provider for the RemoteExplorerView TableViewer
 */
public class FileTableContentProvider extends ArrayContentProvider
		implements
			IStructuredContentProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object parent) {

		Object[] kids = null;
		RemoteFile remoteFile = (RemoteFile) parent;
		String directoryPath;

		try {
			directoryPath = remoteFile.getPath();
			kids = remoteFile.getChildren(directoryPath);
			// A directory with no children yields a single row holding the directory itself.
			if (kids == null || kids.length == 0) {
				kids = new Object[] { remoteFile };
			}
		} catch (RemoteFileException e) {
			// A temporary shell parents the error dialog and is disposed after it.
			Shell shell = new Shell();
			try {
				MessageDialog.openError(shell, "Remote Explorer", e.getMessage());
			} finally {
				shell.dispose();
			}
		}
		// This is reached after a listing error, so the viewer gets an empty array rather than
		// null.
		if (kids == null) {
			kids = new Object[0];
		}
		return kids;
	}
}
