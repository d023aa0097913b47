/*
 * Opens the workbench preference dialog for a cheat sheet step: the first parameter names the page
 * shown first, and any further parameters limit which pages the dialog lists. The active window is
 * read once, at construction, and run does nothing if there was none.
 */
package com.pelviza.lxnetes.doc.cheatsheets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class will open the preferences of the workbench to a given page
 */
@SuppressWarnings("restriction")
public class OpenPreferences extends Action implements ICheatSheetAction {
	private IWorkbenchWindow workbenchWindow;
	

    public OpenPreferences() {
        super();
        workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		setActionDefinitionId("org.eclipse.ui.window.preferences"); //$NON-NLS-1$
		
    }

	/**
	 * Method declared on ICheatSheetAction.
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		if (workbenchWindow == null) {
			return;
		}

		String firstPage = null;
		String[] displayedIds = null;

		// A null or empty first parameter leaves both values null, so any later parameters are
		// ignored.
		if (params != null && params[0] != null && params[0].length() > 0) {
			firstPage = params[0];
			// For example, {"a", "b", "c"} gives firstPage "a" and displayedIds {"b", "c"}; a
			// single parameter leaves displayedIds null.
			if (params.length > 1) {
				displayedIds = new String[params.length - 1];
				System.arraycopy(params, 1, displayedIds, 0, displayedIds.length);
			}
		}
		
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				null, firstPage, displayedIds, null);
		dialog.open();
	}
}
