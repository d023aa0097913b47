package com.pelviza.lxnetes.internal.ui.remoteExploration;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxnetesUIImages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Simple table label provider for the RemoteExplorerView TableViewer
 */
public class FileTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/**
	 * Maps an element to an image.
	 * 
	 * Note: If you program dynamically and need to destructively update images
	 * or are updating large #'s frequently you will need to change this map to
	 * be a reference counting table to avoid that destroyed images overwrite
	 * new images.
	 */
	
	private Map<Object, Image> fImages = new HashMap<Object, Image>();

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(Object,
	 *      int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		RemoteFile remoteFile = (RemoteFile) element;

		// Column order is name, size, permissions, owner, group, link; any other index yields an
		// empty string.
		switch (columnIndex) {
			case 0 :
				return remoteFile.getName();
			case 1 :
				return remoteFile.getSize();
			case 2 :
				return remoteFile.getPermissions();
			case 3 :
				return remoteFile.getOwner();
			case 4 :
				return remoteFile.getGroup();
			case 5 :
				return remoteFile.getLink();
			default :
				return "";
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(Object,
	 *      int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only the name column carries an icon.
		if (columnIndex != 0) {
			return null;
		}
		Image image = fImages.get(element);
		if (image == null) {
			ImageDescriptor descriptor = null;
			// Directory takes precedence over link; a file counts as a link only when getLink is
			// non-null and non-empty.
			if (((RemoteFile) element).isDirectory()) {
				image = LxnetesUIImages.getImage("IMG_OBJ_FOLDER"); 
			} else if (((RemoteFile) element).getLink() != null
					&& ((RemoteFile) element).getLink().length() > 0) { 
				image = LxnetesUIImages.getImage("IMG_OBJ_FILE_LINK"); 
			} else {
				image = LxnetesUIImages.getImage("IMG_OBJ_FILE"); 
			}
			
		}
		return image;
	}

	/**
	 * Only images held in fImages are disposed; images from LxnetesUIImages.getImage are not put
	 * into the map here.
	 */
	public void dispose() {
		for (Image image : fImages.values()) {
			image.dispose();
		}
	}

}
