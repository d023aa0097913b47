/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/** An element of the C model. */
public interface ICElement {
	IResource getResource();
}
