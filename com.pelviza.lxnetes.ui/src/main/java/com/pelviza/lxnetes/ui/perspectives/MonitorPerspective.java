/*
 * Arranges a monitoring window: the remote explorer at left, a terminal folder and the register
 * inspector stacked under the editor, and a navigator with outline at right, then adds toolbar
 * action sets, Show View and Show In entries and perspective shortcuts. Each split divides the
 * space the editor area holds at that moment, so the call order fixes the final sizes.
 */
package com.pelviza.lxnetes.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A IPerspectiveFactory class that the creates 
 * the initial layout for new Lxnetes Monitor Perpectives.
 */
public class MonitorPerspective implements IPerspectiveFactory {
    
    /**
     * These IDs are plain strings repeating the values in LxNETESPerspective, so changing one copy
     * leaves the other stale.
     */
    private final String REMOTE_EXPLORER_VIEW_ID = "com.pelviza.lxnetes.views.RemoteExplorer"; //$NON-NLS-1$
    private final String REGISTER_INSPECTOR_VIEW_ID = "com.pelviza.lxnetes.views.RegisterInspector"; //$NON-NLS-1$
    private final String PROJECT_NAVIGATOR_VIEW_ID = "com.pelviza.lxnetes.views.projectExplorer"; //$NON-NLS-1$
    private final String TERMINAL_VIEW_ID = "org.eclipse.tm.terminal.view.TerminalView"; //$NON-NLS-1$
    private final String REMOTE_CONSOLE_VIEW_ID = "com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView"; //$NON-NLS-1$
    private final String LxNETES_TOOLBAR_ID = "com.pelviza.lxnetes.targetActionSet"; //$NON-NLS-1$
    private final String TARGET_ADM_TOOLBAR_ID = "com.pelviza.workbench.remoteConfiguration.actionSet"; //$NON-NLS-1$
    private final String CPERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective"; //$NON-NLS-1$
    private final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
    private final String LXNETES_PERSPECTIVE_ID = "com.pelviza.lxnetes.perspectives.lxnetesPerspective"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        
        IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
        topLeft.addView(REMOTE_EXPLORER_VIEW_ID);

        // With 0.66 the editor keeps the top 66% of its height and the terminal folder takes 34%,
        // spanning only the right 75% of the width.
        IFolderLayout bottomLeft = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.66f,editorArea); //$NON-NLS-1$
        bottomLeft.addView(TERMINAL_VIEW_ID);
        bottomLeft.addPlaceholder(REMOTE_CONSOLE_VIEW_ID);
        
        // This second BOTTOM split halves the editor's remaining 66%, so the register inspector
        // and the editor each get 33% of the height, the inspector sitting between the editor and
        // the terminal folder.
        layout.addView(REGISTER_INSPECTOR_VIEW_ID, IPageLayout.BOTTOM, 0.5f, editorArea);        

        // The editor keeps 0.75 of its 75% width, so this folder gets about 19% of the window,
        // beside the editor's 33% band only.
        IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, .75f, editorArea); //$NON-NLS-1$
        topRight.addView(PROJECT_NAVIGATOR_VIEW_ID);
        topRight.addView(IPageLayout.ID_OUTLINE);

        // action sets
        layout.addActionSet(LxNETES_TOOLBAR_ID);
        layout.addActionSet(TARGET_ADM_TOOLBAR_ID);
        layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$

        // views - standard workbench
        layout.addShowViewShortcut(REMOTE_EXPLORER_VIEW_ID);
        layout.addShowViewShortcut(REGISTER_INSPECTOR_VIEW_ID);
        
        layout.addShowViewShortcut(PROJECT_NAVIGATOR_VIEW_ID);
        layout.addShowViewShortcut(IPageLayout.ID_RES_NAV);
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(REMOTE_CONSOLE_VIEW_ID);

        // show-in parts
        layout.addShowInPart(IPageLayout.ID_RES_NAV);
        layout.addShowInPart(PROJECT_NAVIGATOR_VIEW_ID);
        
        // perspective shortcuts
        layout.addPerspectiveShortcut(CPERSPECTIVE_ID);
        layout.addPerspectiveShortcut(DEBUG_PERSPECTIVE_ID);
        layout.addPerspectiveShortcut(LXNETES_PERSPECTIVE_ID);
    }
}
