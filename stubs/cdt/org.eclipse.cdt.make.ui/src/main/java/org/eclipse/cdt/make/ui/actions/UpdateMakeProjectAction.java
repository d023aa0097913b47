/*
 * Stand-in for CDT (org.eclipse.cdt.make.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.ui.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.IProgressMonitor;

/** Updates make projects of an older form. */
public class UpdateMakeProjectAction {

	/**
	 * Visits a project's folders to convert make targets kept in an older form; the stand-in
	 * keeps targets in one form only, so there is none to convert.
	 */
	public static class TargetConvertVisitor implements IResourceProxyVisitor {

		private final IProgressMonitor monitor;

		public TargetConvertVisitor(IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		public boolean visit(IResourceProxy proxy) {
			monitor.worked(1);
			return proxy.getType() != IResource.FILE;
		}
	}
}
