package com.pelviza.lxnetes.internal.ui.remoteExploration;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxUiPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A simple LabelProvider for the RemoteExplorerView TreeViewer
 */
public class FileTreeLabelProvider extends LabelProvider {

	/**
	 * Maps an element to an image.
	 * 
	 * Note: If you program dynamically and need to destructively update images
	 * or are updating large #'s frequently you will need to change this map to
	 * be a reference counting table to avoid that destroyed images overwrite
	 * new images.
	 */
	private Map<Object, Image> fImages = new HashMap<Object, Image>();

	@Override
	public Image getImage(Object element) {
		// Images are cached per element and created once from the plugin descriptors; this
		// provider owns them until dispose.
		Image image = fImages.get(element);
		if (image == null) {
			ImageDescriptor descriptor = null;
			// Directory takes precedence over link; a link needs a non-null, non-empty target.
			if (((RemoteFile) element).isDirectory()) {
				descriptor = LxUiPlugin.getImageDescriptor("icons/full/obj16/fldr_obj.gif"); //$NON-NLS-1$
			}
			else if(((RemoteFile) element).getLink() != null && ((RemoteFile) element).getLink().length() > 0) {
				descriptor = LxUiPlugin.getImageDescriptor("icons/full/obj16/link_obj.gif");				
			}
			else {
				descriptor = LxUiPlugin.getImageDescriptor("icons/full/obj16/file_obj.gif");
			}
			if (descriptor != null) {
				image = descriptor.createImage();
				fImages.put(element, image);
			}
		}
		return image;
	}

	@Override
	public String getText(Object element) {
		RemoteFile remoteFile = (RemoteFile) element;
		// Links render as "name -> target".
		if (remoteFile.getLink() != null && !remoteFile.getLink().equals("")) {
			return remoteFile.getName() + " -> " + remoteFile.getLink();
		}
		return remoteFile.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Every image created in getImage is disposed here, because this provider created it.
		for (Image image : fImages.values()) {
			image.dispose();
		}
	}

}
