/*
 * When the action runs, it reads the login, password and server from the plugin preferences, and
 * opens the preferences once if either credential is null or empty. It fills a page template with
 * the https server address and the credentials. It writes the result to a temporary HTML file that
 * only the owner may read or write, then opens that file in the internal or an external browser,
 * as the preferences choose. The workbench-wide browser choice is switched just for this open and
 * restored in a finally block. The temporary file and the random generator persist across runs, so
 * each run deletes the file the previous run left.
 */
package com.pelviza.workbench.actions;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.internal.core.ActionMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.SecureRandom;
import java.util.Date;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WebBrowserPreference;

public class IDigiConnectionActionDelegate 
	implements IWorkbenchWindowActionDelegate {

	private static final String IDIGI_DEVICE_CLOUD_NAME = 
		"iDigi Developer Cloud"; //$NON-NLS-1$
	
	/**
	 * The URL prefix to use to connect with iDigi.
	 */
	private static final String HTTPS_PREFIX = "https://"; //$NON-NLS-1$

	/**
	 * Set by init and used for the shell and the active page, so init must run before run.
	 */
	private IWorkbenchWindow window;
	
	/**
	 * The page file written by the latest run; it is deleted at the start of the next run and
	 * marked for deletion when the JVM exits.
	 */
	private File tempFile = null;
	private SecureRandom random = null;

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		// Get the configured credentials and server.
		String iDigiUser = WorkbenchPlugin.getDefault().getIDigiLoginPreference();
		String iDigiPass = WorkbenchPlugin.getDefault().getIDigiPasswordPreference();
		String iDigiPage = HTTPS_PREFIX + WorkbenchPlugin.getDefault().getConfiguredIDigiServer();

		if (iDigiUser == null || iDigiPass == null || iDigiUser.length() == 0 || iDigiPass.length() == 0) {
			MessageDialog.openError(window.getShell(), "iDigi Settings not found", 
			"You must fill the iDigi connection settings from the IDE preferences in order to connect to iDigi Platform");
			
			// A false result from the preferences call ends the action without opening anything.
			if (!WorkbenchPlugin.getDefault().showiDigiPreferences())
				return;
			
			// The values are read again because the preferences may have been saved while the
			// dialog was open; if either is still empty, the action stops.
			iDigiUser = WorkbenchPlugin.getDefault().getIDigiLoginPreference();
			iDigiPass = WorkbenchPlugin.getDefault().getIDigiPasswordPreference();
			
			if (iDigiUser == null || iDigiPass == null || iDigiUser.length() == 0 || iDigiPass.length() == 0)
				return;
		}
		
		IWorkbenchBrowserSupport support =	PlatformUI.getWorkbench().getBrowserSupport();
		
		try {
			// Its openConnection returns null, so these URLs only carry a location to the browser
			// and are never opened through this handler.
			URLStreamHandler streamHandler = new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return null;
				}
			};
			
	        String page = NLS.bind(ActionMessages.PAGE_TEMPLATE, new String[] {iDigiPage, iDigiUser, iDigiPass});
	        NLS.bind(ActionMessages.JAVASCRIPT_CALL, new String[] {page});
			
	        URL idigiURL = null;
	        boolean useInternalBrowser = WorkbenchPlugin.getDefault().getIDigiInternalBrowserSelectionPreference();
			
			if (tempFile != null && tempFile.exists())
				tempFile.delete();
			
			if (random == null)
				random = new SecureRandom();
			
			// The current time plus a random long, turned into a double, becomes the file-name
			// prefix, so names vary between runs.
			double prefix = new Date().getTime() + random.nextLong();
			
			try {
				tempFile = File.createTempFile(String.valueOf(prefix), ".tmp.html");
				tempFile.deleteOnExit();
				// Read and write are first cleared for everyone and then granted to the owner
				// alone.
				tempFile.setReadable(false, false);
				tempFile.setReadable(true, true);
				tempFile.setWritable(false, false);
				tempFile.setWritable(true, true);
				
				BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
		        out.write(page);
		        out.close();
			} catch (IOException e) {
				// If the page could not be written, the plain server address is opened instead,
				// without credentials.
				idigiURL = new URL(null, iDigiPage, streamHandler);
			}
			
			// A file that was created before writing failed still exists, so in that case this
			// check replaces the fallback URL with the file path.
			if (tempFile != null && tempFile.exists()) {
				idigiURL = new URL(null, "file:" + File.separator + File.separator + tempFile.getAbsolutePath(), 
	    				streamHandler);
			}
			
			IWebBrowser browser = null;
			int style = 0;
			// Remember old browser choice in order to restore it later.
			int oldChoice = WebBrowserPreference.getBrowserChoice();
			
			// The preference is changed before the browser is created, and the finally block
			// restores the saved value even if creation throws.
			setBrowserChoice(useInternalBrowser);
			try {
			
			if (useInternalBrowser) {
				// With the editor area hidden, the browser opens as a view; otherwise it opens as
				// an editor.
				if (!window.getActivePage().isEditorAreaVisible())
					style |= IWorkbenchBrowserSupport.AS_VIEW;
				else
					style |= IWorkbenchBrowserSupport.AS_EDITOR;
				
				browser = support.createBrowser(style, "org.eclipse.ui.browser", //$NON-NLS-1$
						IDIGI_DEVICE_CLOUD_NAME, iDigiPage);
			} else {
				browser = support.createBrowser(style | IWorkbenchBrowserSupport.AS_EXTERNAL,
						"org.eclipse.ui.browser", IDIGI_DEVICE_CLOUD_NAME, iDigiPage); //$NON-NLS-1$
			}
			if (browser != null) {
				// If using internal browser in Windows, open a blank page first.
				if (WorkbenchPlugin.isWindows() && useInternalBrowser) {
					browser.openURL(new URL(null, "about:blank", streamHandler)); //$NON-NLS-1$
				}
				
				browser.openURL(idigiURL);
			}
			
			} finally {
				WebBrowserPreference.setBrowserChoice(oldChoice);
			}
		} catch (PartInitException e) {
			WorkbenchPlugin.logError(e.getMessage(), e);
		} catch (MalformedURLException e) {
			WorkbenchPlugin.logError(e.getMessage(), e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Sets the internal browser choice.
	 * 
	 * @param internal {@code true} set internal, {@code false} external.
	 */
	private void setBrowserChoice(boolean internal) {
		// Maps the flag to the stored preference value, 0 for internal and 1 for external.
		int choice;
		
		if (internal)
			choice = 0;
		else
			choice = 1;
		
		WebBrowserPreference.setBrowserChoice(choice);
	}
	
}
