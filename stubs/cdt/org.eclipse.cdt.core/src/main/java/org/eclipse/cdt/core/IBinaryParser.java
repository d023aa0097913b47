/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core;

/** Binary parsers; only the type of a parsed binary is used. */
public interface IBinaryParser {
	interface IBinaryObject {
	}
}
