package com.pelviza.lxnetes.ui.views;

import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

import java.util.EventListener;

import org.eclipse.ui.IViewPart;

/**
 * Interface to be implemented for any view extension point extension
 * interested in being notified of Remote Configuration changes. 
 */
public interface IViewListener extends EventListener {
    
    /**
     * Gets whether the view needs to be refreshed next time
     * it is shown to the user or not.
     * 
     * @return 'true' if the view needs to refresh its info, 'false' otherwise.
     */
    public boolean getNeedRefresh();
    
    /**
     * Sets if the view needs to be refreshed. 
     * 
     * @param needRefresh 'true' if the view needs to refresh its info,
     *                    'false' otherwise.
     */
    public void setNeedRefresh(boolean needRefresh);
    
    /**
     * Refreshes the view.
     * 
     * @param remoteConfig The new remote configuration chosen by the user.
     * @param newConfig 'true' if it is a new connection, 'false' if it is
     *                  just the remote configuration change.
     */
    public void refreshView(IRemoteConfiguration remoteConfig, boolean newConfig);
    
    /**
     * Gets the view ID.
     * 
     * @return View ID.
     */
    public String getViewId();
    
    /**
     * Gets the view.
     * 
     * @return The view instance as IViewPart.
     */
    public IViewPart getView();
    
}
