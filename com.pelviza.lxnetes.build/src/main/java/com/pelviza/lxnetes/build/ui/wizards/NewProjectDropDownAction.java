package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.build.internal.ui.DELWizardRegistry;

import org.eclipse.cdt.internal.ui.wizards.AbstractWizardDropDownAction;
import org.eclipse.jface.action.IAction;

/**
 * This class provides an extended project wizards drop down action set
 */
public class NewProjectDropDownAction extends AbstractWizardDropDownAction 
{
	/**
	 * The drop-down lists the project wizard actions supplied by DELWizardRegistry.
	 */
	@Override
	protected IAction[] getWizardActions() 
	{
		return DELWizardRegistry.getProjectWizardActions();
	}
}
