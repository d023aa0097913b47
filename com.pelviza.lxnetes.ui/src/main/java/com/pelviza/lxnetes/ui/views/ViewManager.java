package com.pelviza.lxnetes.ui.views;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.ui.ICurrentConfigurationListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * The manager of the views for the plug-in.
 * <p>
 * It is a listener for remote configuration changes and for the parts of the
 * active workbench page.
 * </p>
 * <p>
 * When it receives a remote configuration changed notification (currentremoteConfigurationChanged)
 * it validates the connection and calls the refreshView method of the open views.
 * Views that are not open are marked to be refreshed when they become visible.</p>
 */

public class ViewManager implements ICurrentConfigurationListener, IPartListener2{
	
	/*
	 * <p>Listeners to views</p>
	 */
	private ListenerList fListeners;
	
	/*
	 * <p>Reference to the active page of the Workbench </p>
	 */
	private IWorkbenchPage page;
	
	/*
	 * <p>Flag to know if the telnet connection have been validated</p>
	 */
	private boolean validationDone=false;
	
	/*
	 * <p>Result of the validation</p>
	 */
	private boolean validConnection;
	
	/**
	 * <p>Builds a new ViewManager.</p>
	 */
	public ViewManager(){
		//add as a partListener
		getActivePage();
		// getActivePage() blocks until the UI thread has assigned page, so init sees the value it
		// set. That value may be null, and init only registers as a part listener when it is not.
		this.init(page);
	}
	

	/**
	 * <p>Initiates the ViewManager.</p>
	 * 
	 * @param page The reference to the IWorkbenchPage to add listener
	 */
	private void init(IWorkbenchPage page){
		// this instance will add itself as a part listener of the page
		if (page != null){
			page.addPartListener(this);			
		}
		//Add the manager instance as remote configuration changed listener
			LxnetesPlugin.getDefault().getRemoteManager().addCurrentConfigurationListener(this, 
				"com.pelviza.lxnetes.remoteConfigurationType.LxNETES");
	}
	
	
	/**
	 * <p>Retrieves the active IWorkbenchWindow page sync with the ui thread.</p>
	 */
	private void getActivePage(){
		// Workbench window and page lookups must run on the UI thread. syncExec lets the
		// constructor and currentremoteConfigurationChanged call this from any thread and still
		// get the result before continuing.
		LxUiPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run(){
				page =  LxUiPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			}
		});
	}

	
	/**
	 * <p>Adds an IViewListener to be notified.</p>
	 * 
	 * @param listener the listener of views
	 * @see #removeViewListener(IViewListener)
	 */
	public void addViewListener(IViewListener listener)
	{
		// The list is created on first add. removeViewListener, shutdown and both notification
		// loops therefore check for null.
		if (fListeners == null) {
			fListeners = new ListenerList();
		}
		fListeners.add(listener);
	}
	
	/**
	 * <p>Removes a listener to be notified.</p>
	 * 
	 * @param listener an IViewListener
	 * @see #addViewListener(IViewListener)
	 */
	public void removeViewListener(IViewListener listener)
	{
		if (fListeners != null)
		{
			fListeners.remove(listener);
		}
	}
	
	/**
	 * <p>Shutdowns listeners, active part listener, and remote configuration listener.</p>
	 */
	public void shutdown() {
		if(fListeners != null)
			fListeners.clear();
		
		if(page != null)
			page.removePartListener(this);
		
		LxnetesPlugin.getDefault().getRemoteManager().removeCurrentConfigurationListener(this,
				"com.pelviza.lxnetes.remoteConfigurationType.LxNETES");
	}
	
	/**
	 * <p>Implements the remote configuration change listener. </p>
	 * <p>Invoked when there is a remote configuration change notification.
	 * The open views will do a refresh.</p>
	 *
	 * @param configuration the new remote configuration.
	 * @see IRemoteConfiguration
	 */
	public void currentremoteConfigurationChanged(final IRemoteConfiguration configuration) {
		if (page==null){
			getActivePage();
			if (page!=null)
				page.addPartListener(this);
		}
		
		if (fListeners == null)
			return;
		
		// getListeners() returns a snapshot array, so listeners added or removed by a callback do
		// not disturb this loop.
		Object[] copiedListeners=fListeners.getListeners();
		for(int i=0; i<copiedListeners.length;i++ ){
			IViewListener fListener=(IViewListener)copiedListeners[i];
			IViewPart part=(page==null) ? null : page.findView(fListener.getViewId());
			
			// A view that is not open is only flagged. partVisible refreshes it when it is next
			// shown.
			if(part==null){  //not open, refresh when visible
				fListener.setNeedRefresh(true);
			}
			else{
				// Only the first open view in a pass opens a telnet connection. Later calls return
				// the cached validConnection until validationDone is reset below.
				validConnection=validateConnection();
				fListener.refreshView(configuration, validConnection);
			}
		}
		
		// Resetting the cache makes the next notification test the connection again instead of
		// reusing this result.
		validationDone=false;
	}
	

	/**
	 * Check if the connection values are different from the ones set before.
	 *
	 * @return always false
	 */
	protected boolean connectionValuesChanged(){
		return false;
	}
	
	
	/**
	 * Check if the hardware values are different from the ones set before.
	 * 
	 * @return always false
	 */
	protected boolean hardwareValuesChanged(){
		return false;
	}
	
	/**
	 * <p>This method checks if a telnet connection can be established with the
	 * device of the current remote configuration.</p>
	 * 
	 * @return true if can be connected, false otherwise.
	 */
	protected boolean validateConnection() {
		if(validationDone)
			return validConnection;
		
		// The flag is set before connecting, so a failed attempt is cached too. Its error dialog
		// then appears only once per pass.
		validationDone=true;
		String ip=LxnetesPlugin.getDefault().getCurrentIPHost();
		int port=LxnetesPlugin.getDefault().getCurrentTelnetPort();
		int timeout=LxnetesPlugin.getDefault().getCurrentTelnetTimeOut();
		String prompt=LxnetesPlugin.getDefault().getCurrentPrompt();
		boolean requiresLogPw=LxnetesPlugin.getDefault().currentRequiresLogPass();
		// When the configuration needs no credentials, empty strings are passed as login and
		// password.
		String login="";
		String pw="";
		if(requiresLogPw){
			login=LxnetesPlugin.getDefault().getCurrentTelnetLogin();
			pw=LxnetesPlugin.getDefault().getCurrentTelnetPassword();
		}
		// A null host means the current configuration cannot be validated. This is reported as
		// unsupported.
		if(ip!=null){
			RemoteCommandLauncher launcher=RemoteCommandLauncher.connect(ip, port, 
					requiresLogPw, login, pw, prompt, timeout);
			boolean connected = launcher.isConnected();
			if (!connected) 
				showError(launcher.getErrorMessage());
			// The connection only tests reachability and is closed immediately, whatever the
			// result.
			launcher.disconnect();
			return connected;
		}
		else{
			showError("Current remote configuration is not supported");
			return false;
		}
		
	}
	
	public void partActivated(IWorkbenchPartReference partRef) {}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {}

	public void partClosed(IWorkbenchPartReference partRef) {}

	public void partDeactivated(IWorkbenchPartReference partRef) {}

	public void partOpened(IWorkbenchPartReference partRef) {}
	
	public void partHidden(IWorkbenchPartReference partRef) {}
	
	public void partInputChanged(IWorkbenchPartReference partRef) {}
	
	public void partVisible(IWorkbenchPartReference partRef) {
		IWorkbenchPart part=partRef.getPart(false);
		if (fListeners == null)
			return;
		Object[] copiedListeners=fListeners.getListeners();
		for(int i=0; i<copiedListeners.length;i++ ){
			IViewListener fListener=(IViewListener)copiedListeners[i];
			// Only views flagged by a configuration change while closed are refreshed. The flag is
			// cleared so later visibility changes do not refresh them again.
			if((part==fListener.getView())&&(fListener.getNeedRefresh())){
				validConnection=validateConnection();
				fListener.setNeedRefresh(false);
				fListener.refreshView(LxnetesPlugin.getDefault().getCurrentConfiguration(), validConnection);
			}
		}
		
		// Clears the cached validation so the next event connects afresh.
		validationDone=false;
	}
	
	/**
     * <p>Shows an error dialog with the given text.</p>
     * 
     * @param text String to be shown in the error dialog shown.
     */
	public static void showError(final String text){
		// Display.getCurrent() is null off the UI thread, so the dialog is opened on the UI
		// thread through the workbench display.
		final Display display = LxUiPlugin.getDefault().getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run(){
				MessageDialog.openError(display.getActiveShell(), "Connection validation", text);
			}
		});
	}
}
