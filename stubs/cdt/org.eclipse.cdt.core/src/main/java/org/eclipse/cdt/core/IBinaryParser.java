/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.IPath;

/** Binary parsers; only the type of a parsed binary is used. */
public interface IBinaryParser {
	interface IBinaryObject {
		/** The binary's file, which the stand-in's debugger hands to gdb. */
		IPath getPath();
	}
}
