/*
 * Builds the starting window arrangement when the workbench calls createInitialLayout: a navigator
 * folder at left, a tabbed folder of console, properties, problems and tasks under the editor, and
 * an outline folder at right, then action sets and menu shortcuts. Each folder splits the space
 * the editor area holds at the moment of the call, so the order of the three createFolder calls
 * decides the final sizes.
 */
package com.pelviza.lxnetes.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A IPerspectiveFactory class that the creates 
 * the initial layout for new Lxnetes Perpectives.
 */
public class LxNETESPerspective implements IPerspectiveFactory {

    /**
     * These IDs are plain strings matched against views and action sets declared elsewhere, and
     * the same values are repeated in MonitorPerspective, so a change must be made in both copies.
     */
    private final String REMOTE_EXPLORER_VIEW_ID = "com.pelviza.lxnetes.views.RemoteExplorer"; //$NON-NLS-1$
    private final String TERMINAL_VIEW_ID = "org.eclipse.tm.terminal.view.TerminalView"; //$NON-NLS-1$
    private final String REGISTER_INSPECTOR_VIEW_ID = "com.pelviza.lxnetes.views.RegisterInspector"; //$NON-NLS-1$
    private final String REMOTE_CONSOLE_VIEW_ID = "com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView"; //$NON-NLS-1$
    private final String TOOLBAR_ID = "com.pelviza.lxnetes.targetActionSet"; //$NON-NLS-1$
    private final String CPERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective"; //$NON-NLS-1$
    private final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
    private final String PROJECT_NAVIGATOR_VIEW_ID = "com.pelviza.lxnetes.views.projectExplorer"; //$NON-NLS-1$
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {
    	String editorArea = layout.getEditorArea();
    	// The left folder takes 0.25 of the window width and the editor area keeps 75%.
    	IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
    	topLeft.addView(PROJECT_NAVIGATOR_VIEW_ID);
    	// A placeholder opens nothing now; it only reserves this folder as the place where the
    	// view appears if the user opens it later.
    	topLeft.addPlaceholder("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
    	topLeft.addPlaceholder(REMOTE_EXPLORER_VIEW_ID);
    	
    	// With 0.75 the editor keeps the top 75% of its height and this folder takes the lower
    	// 25%, spanning only the right 75% of the width because the left folder was already split
    	// off.
    	IFolderLayout bottom =  layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea); //$NON-NLS-1$
    	bottom.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        bottom.addView(IPageLayout.ID_PROP_SHEET);
        bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
        bottom.addView(IPageLayout.ID_TASK_LIST);
        bottom.addPlaceholder(REGISTER_INSPECTOR_VIEW_ID);
        bottom.addPlaceholder(TERMINAL_VIEW_ID);
        bottom.addPlaceholder(REMOTE_CONSOLE_VIEW_ID);
        
        // The editor keeps 0.8 of its current 75% width, so the outline folder gets 0.2 × 0.75 =
        // 15% of the window, above the bottom folder only.
        IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, 0.8f, editorArea); //$NON-NLS-1$
        topRight.addView(IPageLayout.ID_OUTLINE);
        
        // action sets
        layout.addActionSet("org.eclipse.cdt.ui.SearchActionSet"); //$NON-NLS-1$
        layout.addActionSet(TOOLBAR_ID);
        layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$

        // views - standard workbench
        layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.eclipse.search.SearchResultView"); //$NON-NLS-1$
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
        layout.addShowViewShortcut(REMOTE_EXPLORER_VIEW_ID);        
        layout.addShowViewShortcut(PROJECT_NAVIGATOR_VIEW_ID);
        layout.addShowViewShortcut(REGISTER_INSPECTOR_VIEW_ID);

        // show-in parts
        layout.addShowInPart(PROJECT_NAVIGATOR_VIEW_ID);
        
        // perspective shortcuts
        layout.addPerspectiveShortcut(CPERSPECTIVE_ID);
        // Perspective shortcuts list these perspectives in the Open Perspective menu while this
        // one is active.
        layout.addPerspectiveShortcut(DEBUG_PERSPECTIVE_ID);
    }

}
