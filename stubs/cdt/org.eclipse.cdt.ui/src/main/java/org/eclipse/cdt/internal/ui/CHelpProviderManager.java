/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.ui;

import org.eclipse.cdt.internal.ui.text.CHelpBookDescriptor;
import org.eclipse.cdt.ui.text.ICHelpInvocationContext;

/** The C help books of the installed help providers: the stand-in has no help provider. */
public class CHelpProviderManager {

	private static final CHelpProviderManager manager = new CHelpProviderManager();

	public static CHelpProviderManager getDefault() {
		return manager;
	}

	public CHelpBookDescriptor[] getCHelpBookDescriptors(ICHelpInvocationContext context) {
		return new CHelpBookDescriptor[0];
	}

	public void serialize(ICHelpInvocationContext context) {
	}
}
