/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.ui.wizards;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * A tool bar drop-down of wizard actions (an action or an action set's pulldown delegate): the
 * menu lists {@link #getWizardActions()}, the button runs the first one.
 */
public abstract class AbstractWizardDropDownAction extends Action implements IMenuCreator,
		IWorkbenchWindowPulldownDelegate2 {

	private Menu menu;

	public AbstractWizardDropDownAction() {
		setMenuCreator(this);
	}

	protected abstract IAction[] getWizardActions();

	public Menu getMenu(Control parent) {
		dispose();
		return fill(new Menu(parent));
	}

	public Menu getMenu(Menu parent) {
		dispose();
		return fill(new Menu(parent));
	}

	private Menu fill(Menu newMenu) {
		menu = newMenu;
		for (IAction action : getWizardActions())
			new ActionContributionItem(action).fill(menu, -1);
		return menu;
	}

	public void dispose() {
		if (menu != null)
			menu.dispose();
		menu = null;
	}

	public void run() {
		IAction[] actions = getWizardActions();
		if (actions.length > 0)
			actions[0].run();
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
