/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/** Keeps the include paths and symbols that scanner discovery found. */
public interface IDiscoveredPathManager {
	void removeDiscoveredInfo(IProject project);

	void changeDiscoveredContainer(IProject project, ScannerConfigScope scope, List<IResource> resources);
}
