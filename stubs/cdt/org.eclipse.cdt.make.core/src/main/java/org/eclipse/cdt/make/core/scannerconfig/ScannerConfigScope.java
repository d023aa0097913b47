/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

/** Whether discovered settings hold for the whole project or per file. */
public enum ScannerConfigScope {
	PROJECT_SCOPE, FILE_SCOPE
}
