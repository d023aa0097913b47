package com.pelviza.workbench.ui;

import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

public abstract class AbstractDialogPropertyPage extends AbstractWorkbenchProperties {
	
	/** Constant <code>DEFAULT_HEIGHT=277</code> */
	public static final int DEFAULT_HEIGHT = 277;
	/** Constant <code>DEFAULT_WIDTH=512</code> */
	public static final int DEFAULT_WIDTH = 512;
	
    
    /**
     * Sets whether this page is valid and refreshes the status of a property page dialog container.
     */
    @Override
    public void setValid(boolean b) {
        super.setValid(b);
        // When the page is hosted in a PropertyPageDialog, the dialog's status is refreshed so it
        // shows the new validity at once. Other containers get only the inherited behaviour.
        if (getContainer() instanceof PropertyPageDialog) {
            ((PropertyPageDialog)getContainer()).refreshStatus();
        }
    }

	
	public abstract String getShellTitle();
	
	public abstract int getHeigh();
	
	public abstract int getWidth();

	public abstract String getSettingsSectionName();

}
