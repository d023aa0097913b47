/*
 * Builds the initial layout of a Qt development perspective. createInitialLayout splits the space
 * around the editor area into five folders, fills them with Qt designer, navigator and console
 * views, and registers action sets and menu shortcuts. The folder calls must keep their order.
 * bottomLeft and bottomRight are placed relative to the topLeft and topRight folders, so those
 * must exist first. Each split also divides the space left over by the earlier splits.
 */
package com.pelviza.lxnetes.qt.ui.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class LxQtPerspective implements IPerspectiveFactory {

	/**
	 * These are the ids of the five Qt designer views, and each one is both opened in a folder and
	 * listed as a show-view shortcut.
	 */
	private final String QT_WIDGETBOX_VIEW_ID = "com.trolltech.qtcppdesigner.views.widgetboxview";
	private final String QT_PROPERTY_EDITOR_VIEW_ID = "com.trolltech.qtcppdesigner.views.propertyeditorview";
	private final String QT_OBJECT_INSPECTOR_VIEW_ID = "com.trolltech.qtcppdesigner.views.objectinspectorview"; 
	private final String QT_ACTION_EDITOR_VIEW_ID = "com.trolltech.qtcppdesigner.views.actioneditorview";
	private final String QT_SIGNALSLOT_EDITOR_VIEW_ID = "com.trolltech.qtcppdesigner.views.signalsloteditorview";
	
	/**
	 * These four views are only ever added as placeholders, so they stay closed until opened and
	 * then appear in their reserved folder.
	 */
	private final String REMOTE_EXPLORER_VIEW_ID ="com.pelviza.lxnetes.views.RemoteExplorer";
	private final String TERMINAL_VIEW_ID = "org.eclipse.tm.terminal.view.TerminalView";
	private final String REGISTER_INSPECTOR_VIEW_ID = "com.pelviza.lxnetes.views.RegisterInspector";
	private final String REMOTE_CONSOLE_VIEW_ID = "com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView";
	
	private final String TOOLBAR_ID = "com.pelviza.lxnetes.targetActionSet";
	private final String PROJECT_NAVIGATOR_VIEW_ID = "com.pelviza.lxnetes.views.projectExplorer";
	
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		
		// Top left: project navigator view, C view and remote explorer placeholders
		IFolderLayout topLeft =
			layout.createFolder(
					"topLeft", //NON-NLS-1
					IPageLayout.LEFT,
					(float)0.20,
					editorArea);
		// A placeholder reserves a slot without opening the view, so only the project navigator is
		// open here, while the C view and remote explorer are not.
		topLeft.addView(PROJECT_NAVIGATOR_VIEW_ID);
		topLeft.addPlaceholder("org.eclipse.cdt.ui.CView");
		topLeft.addPlaceholder(REMOTE_EXPLORER_VIEW_ID);
		
		// Property editor and Task list view
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.65f,"topLeft");
		// bottomLeft is split off the bottom of topLeft with ratio 0.65, so topLeft keeps the
		// upper 65% of the left column and this folder gets the lower 35%.
		bottomLeft.addView(QT_PROPERTY_EDITOR_VIEW_ID);
		bottomLeft.addView(IPageLayout.ID_TASK_LIST);
		
		// Top right: Widgetview and Outline
		IFolderLayout topRightView = layout.createFolder("topRight", IPageLayout.RIGHT, (float)0.75, editorArea);
		// The editor keeps 75% of the width that was left after the left 20% was taken, so this
		// right folder gets 25% of 80%, or about 20% of the window.
		topRightView.addView(QT_WIDGETBOX_VIEW_ID);
		topRightView.addView(IPageLayout.ID_OUTLINE);
		
		// Bottom right: Object inpector
		IFolderLayout bottomRightView = layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.75f, "topRight");
		// bottomRight holds the lower 25% of the right column, under the widget box and outline.
		bottomRightView.addView(QT_OBJECT_INSPECTOR_VIEW_ID);
		
		// Bottom: Console, Problem view, Signals & Slots, Action editor, Terminal, Register inspector, Remote console
		IFolderLayout bottomView = layout.createFolder("bottom", IPageLayout.BOTTOM, (float)0.75, editorArea);		                                     
		// This folder is created last against the editor area, so it splits only the middle column
		// between the left and right folders and takes its lower 25%.
		bottomView.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottomView.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottomView.addView(QT_SIGNALSLOT_EDITOR_VIEW_ID);
		bottomView.addView(QT_ACTION_EDITOR_VIEW_ID);
		bottomView.addPlaceholder(TERMINAL_VIEW_ID);
		bottomView.addPlaceholder(REGISTER_INSPECTOR_VIEW_ID);
		bottomView.addPlaceholder(REMOTE_CONSOLE_VIEW_ID);
		
		// Add actionSets
		layout.addActionSet("org.eclipse.cdt.ui.SearchActionSet");
		
		// Adding the action set makes its actions show while this perspective is active.
		layout.addActionSet(TOOLBAR_ID);
		
		// Add "show view" shortcuts
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
		// None of the views that are placeholders here gets a Show View shortcut, while the
		// property sheet gets a shortcut without being placed.
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut(PROJECT_NAVIGATOR_VIEW_ID);
		layout.addShowViewShortcut(QT_WIDGETBOX_VIEW_ID);
		layout.addShowViewShortcut(QT_SIGNALSLOT_EDITOR_VIEW_ID);
		layout.addShowViewShortcut(QT_PROPERTY_EDITOR_VIEW_ID);
		layout.addShowViewShortcut(QT_OBJECT_INSPECTOR_VIEW_ID);
		layout.addShowViewShortcut(QT_ACTION_EDITOR_VIEW_ID);
		
		layout.addShowInPart(PROJECT_NAVIGATOR_VIEW_ID); // Only the project explorer view is offered as "show in" target
	    
	}

}
