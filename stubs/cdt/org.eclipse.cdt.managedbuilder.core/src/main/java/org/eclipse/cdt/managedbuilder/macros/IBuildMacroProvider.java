/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.macros;

/** Resolves build macros (<code>${NAME}</code>). */
public interface IBuildMacroProvider {
	int CONTEXT_FILE = 1;

	/** The value with each macro in makefile form, <code>$(NAME)</code>. */
	String resolveValueToMakefileFormat(String value, String nonListDelimiter, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException;
}
