/*
 * Wraps an IStorage as an editor input. The name and tooltip come from the storage's path, and
 * getPersistable returns null. There is no image and no adapters.
 */
package com.pelviza.lxnetes.internal.ui.remoteExploration;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input of a remote file's text (a {@link StringStorage}); it is not saved with the
 * workbench.
 */
public class StringInput implements IStorageEditorInput {

	private final IStorage storage;

	public StringInput(IStorage storage) {
		this.storage = storage;
	}

	public IStorage getStorage() {
		return storage;
	}

	/**
	 * Always true, because the contents are held in the storage itself.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getFullPath().toString();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
