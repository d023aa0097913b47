package com.pelviza.lxnetes.internal.ui.remoteExploration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Read-only storage holding the text of a remote file.
 */
public class StringStorage implements IStorage {

	private final String contents;
	private final String path;

	/**
	 * @param contents The file's text.
	 * @param path The file's absolute path on the target.
	 */
	public StringStorage(String contents, String path) {
		this.contents = contents;
		this.path = path;
	}

	public InputStream getContents() {
		return new ByteArrayInputStream(contents.getBytes());
	}

	public IPath getFullPath() {
		return new Path(path);
	}

	public String getName() {
		return getFullPath().lastSegment();
	}

	public boolean isReadOnly() {
		return true;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
