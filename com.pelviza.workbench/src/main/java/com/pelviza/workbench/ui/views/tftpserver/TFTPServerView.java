package com.pelviza.workbench.ui.views.tftpserver;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.AbstractDialogPropertyPage;
import com.pelviza.workbench.ui.PropertyPageDialog;

import java.io.File;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * <code>TFTPServerView</code> is a class that provides a TFTP
 * server.
 */
public class TFTPServerView extends ViewPart implements SelectionListener {
	public static final String TFTPServerViewID = "com.pelviza.workbench.ui.views.tftpserver.TFTPServerView";
	
	private Composite parent;
	private Action startStopAction, chooseDir;
	private TFTPServer server;
	private File dir; //The current directory the TFTP Server points to
	private ListViewer messageViewer; //Output
	private MessageLog messageLog = new MessageLog();
	private Vector<Object> messageList = new Vector<Object>();
	protected AbstractDialogPropertyPage propertyPage = new TFTPConfigPropertyPage(this);
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;

		parent.setLayout(new FillLayout());
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText("Message log");
		// Logger display area
		messageViewer = new ListViewer(group);
		messageViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is always messageList, set in createPartControl.
				Vector<?> messages = (Vector<?>) inputElement;
				return messages.toArray();
			}
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		});
		messageViewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return null;
			}
			public String getText(Object element) {
				return element.toString();
			}
		});
		// The viewer shows the live list; each refresh copies the whole list again through
		// getElements.
		messageViewer.setInput(messageList);

		// Actions must exist before contributeToActionBars() adds them to the menu and toolbar.
		makeActions();
		contributeToActionBars();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// The toggle is checked only while a server was started, so a running server is stopped
		// when the view closes.
		if(startStopAction.isChecked()) {
			stopServer();
		}
		super.dispose();
	}
	
	/**
	 * Select the working directory
	 */
	private synchronized void chooseDirectory() {
		Shell dialogParent = new Shell(getSite().getWorkbenchWindow().getShell());
		PropertyPageDialog dialog = new PropertyPageDialog(
		    dialogParent,
		    this.propertyPage);
		dialog.setSize(this.propertyPage.getWidth(), this.propertyPage.getHeigh(),
		    512, 277);
		dialog.create();
		dialog.getShell().layout();
		try {
			dialog.open();
		} finally {
			dialogParent.dispose();
		}
	}
	
	/**
	 * Get the current working directory
	 */
	public synchronized File getDirectory() {
		return dir;
	}
	
	/**
	 * Set the current working directory and log the new directory
	 */
	public synchronized void setDirectory(File df) {
		dir = df;
		// df must be non-null, or getAbsolutePath() throws after dir is already replaced.
		messageLog.log("TFTP directory: " + dir.getAbsolutePath());
	}
	
	/**
	 * Query if the server is running or not
	 */
	public synchronized boolean isRunning() {
		if(server != null)
			return server.isRunning();
		return false;
	}
	
	/**
	 * Start the TFTP Server
	 */
	public void startServer() {
		if(dir == null) {
			// Prompt user to choose the directory of files to serve 
			chooseDirectory();
			// The dialog only changes dir through setDirectory; if it is closed without choosing,
			// the start is abandoned and run() unchecks the toggle.
			if(dir == null)
				return;
		}
		
		// Disable choosing the directory while the TFTP server is running
		chooseDir.setEnabled(false);
		startStopAction.setToolTipText("Stop TFTP Server");
		startStopAction.setText("Stop");
		startStopAction.setImageDescriptor(WorkbenchPlugin.getImageDescriptor("icons/etool16/stop_co.gif"));
		try {
			// 69 is the well-known TFTP port; the system property pelviza.tftp.port sets another. On
			// any start failure the actions are put back into the stopped state so the user can
			// pick a directory and retry.
			server = TFTPServer.startServer(Integer.getInteger("pelviza.tftp.port", 69), dir, messageLog);
		} catch (Exception e) {
			messageLog.log("Start TFTP server failed.");
			// Only socket errors add their message; other failures log just the generic line.
			if(e instanceof SocketException) {
				messageLog.log(e.getMessage());
			}
			chooseDir.setEnabled(true);
			startStopAction.setToolTipText("Start TFTP Server");
			startStopAction.setText("Start");
			startStopAction.setChecked(false);
			startStopAction.setImageDescriptor(WorkbenchPlugin.getImageDescriptor("icons/etool16/start_co.gif"));
		}
	}
	
	/**
	 * Stop the TFTP Server
	 */
	public void stopServer() {
		server.stop();
		chooseDir.setEnabled(true);
		startStopAction.setToolTipText("Start TFTP Server");
		startStopAction.setText("Start");
		startStopAction.setImageDescriptor(WorkbenchPlugin.getImageDescriptor("icons/etool16/start_co.gif"));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	// Clear the selection on every selection event
	public void widgetSelected(SelectionEvent e) {
		messageViewer.setSelection(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	// Clear the selection on every selection event
	public void widgetDefaultSelected(SelectionEvent e) {
		messageViewer.setSelection(null);
	}

	/**
	 * Focus requests are ignored.
	 */
	public void setFocus() {
	}

	/**
	 * Setup the action bar
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();
		manager.add(chooseDir);
		manager.add(new Separator());
		manager.add(startStopAction);
		IToolBarManager toolBarManager = bars.getToolBarManager();
		toolBarManager.add(chooseDir);
		toolBarManager.add(new Separator());
		toolBarManager.add(startStopAction);
	}
	
	/**
	 * Setup the action handlers
	 */
	private void makeActions() {
		startStopAction = new Action("Start", SWT.TOGGLE) {
			public void run() {
				if(isRunning()) {
					stopServer();
				}
				else {
					startServer();
				}
				// The checked state follows the real server state rather than the click, so a
				// cancelled or failed start leaves the button unchecked.
				setChecked(isRunning());
			}
		};
		startStopAction.setChecked(false);
		startStopAction.setToolTipText("Start TFTP Server"); 
		startStopAction.setImageDescriptor(WorkbenchPlugin.getImageDescriptor("icons/etool16/start_co.gif")); 
		
		chooseDir = new Action() { public void run() { chooseDirectory(); } };
		chooseDir.setText("Choose Directory");
		chooseDir.setToolTipText("Set current directory to the directory containing files you want to serve");
		chooseDir.setImageDescriptor(WorkbenchPlugin.getImageDescriptor("icons/etool16/choose_dir_co.gif"));
	}
	
	/**
	 * Show text feedback dialog with given string
	 */
	protected void showMessage(String message) {
		MessageDialog.openInformation(parent.getShell(), "TFTP Server", message);
	}
	
	/**
	 * This class provide log functions
	 */
	private class MessageLog implements IMessageLog {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		public void log(Object message) {
			// Vector methods are synchronized, so adds from server threads do not interleave with
			// toArray() in the content provider.
			String stamp;
			synchronized(dateFormat) {
				stamp = dateFormat.format(new Date());
			}
			messageList.add(stamp + " " + message.toString());
			refresh();
		}

		public void refresh() {
			// log() is also handed to the server and may be called off the UI thread; syncExec
			// runs the refresh on the UI thread and blocks the caller until it has finished.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// Messages can still arrive after the view is disposed, and refreshing a
					// disposed control would throw.
					if(!messageViewer.getControl().isDisposed()) {
						messageViewer.refresh();
					}	
				}
			});
		}
	}
}
