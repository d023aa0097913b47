/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/** The file context in which build macros are resolved: a tool's input and output. */
public class FileContextData {
	public FileContextData(IPath inputFileLocation, IPath outputFileLocation, IOption option, ITool tool) {
	}
}
