/*
 * Drives the Qt GUI project wizard on the UI thread as a user would: it types the project name,
 * picks a platform and a Qt version on the version page, then presses Finish. It then checks the
 * project's natures, its .pro file, the stored Qt version and the isDELQtProject property test.
 * Widgets are found by type and by their position within the dialog, so the order of pages and
 * rows is part of what the test depends on.
 */
package com.pelviza.tests.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.ui.wizards.LxQtGuiProjectWizard;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;
import com.trolltech.qtcppproject.QtProject;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * File > New > Digi EL Qt Gui Project with the SDK stand-in (version 5.2) and the Qt version the
 * start-up writes, as a user fills it: name, platform, Qt version on the environment page.
 */
public class LxQtGuiProjectWizardTest {

	@Test
	public void wizardMakesAQtProjectWithBothNaturesAndTheChosenQtVersion() throws Exception {
		LxNETESProjects.useSDK();
		// Only a handle here; pressing Finish in the wizard is what makes the project that the
		// later assertions inspect.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("qtGui"); //$NON-NLS-1$
		UI.run(() -> {
			LxQtGuiProjectWizard wizard = new LxQtGuiProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			LxNETESProjects.find(dialog.getShell(), Text.class).setText(project.getName());
			press(dialog, IDialogConstants.NEXT_ID);
			// Checks which page is showing before touching its widgets, since they are reached by
			// position rather than by name.
			assertEquals("Qt Version Configuration", dialog.getCurrentPage().getName()); //$NON-NLS-1$
			Composite group = (Composite) ((Composite) dialog.getCurrentPage().getControl()).getChildren()[0];
			Combo platforms = LxNETESProjects.find(group, Combo.class);
			// SWT ignores select with an index out of range, so a platform missing from the list
			// (indexOf gives -1) leaves the combo unchanged.
			platforms.select(platforms.indexOf("Pelviza PVX51 module")); //$NON-NLS-1$
			// A programmatic select sends no event, so the Selection event a click would send is
			// raised by hand for the page to react to.
			platforms.notifyListeners(SWT.Selection, new Event());
			// An SDK before 5.7 has no default Qt toolchain per platform: the version is chosen by hand.
			Control[] rows = group.getChildren();
			// The version combo lies in the last row of the group.
			Combo versions = LxNETESProjects.find(rows[rows.length - 1], Combo.class);
			versions.select(versions.indexOf(LxQtPlugin.DEFAULT_QT_VERSION_NAME));
			versions.notifyListeners(SWT.Modify, new Event());
			press(dialog, IDialogConstants.NEXT_ID);
			assertEquals("com.trolltech.qtcppproject.FilesWizardPage", dialog.getCurrentPage().getName()); //$NON-NLS-1$
			press(dialog, IDialogConstants.FINISH_ID);
		});

		assertTrue(project.isOpen());
		assertTrue(project.hasNature("com.trolltech.qtcppproject.QtNature")); //$NON-NLS-1$
		assertTrue(project.hasNature("com.pelviza.lxnetes.qt.lxnetesQtNature")); //$NON-NLS-1$
		assertTrue(CoreModel.hasCNature(project));
		assertTrue(project.getFile("qtGui.pro").exists()); //$NON-NLS-1$
		assertEquals(LxQtPlugin.DEFAULT_QT_VERSION_NAME, new QtProject(project).getQtVersion());
		// True for the project just made; false for a handle of a project that does not exist.
		assertTrue(isDELQtProject(project));
		assertFalse(isDELQtProject(ResourcesPlugin.getWorkspace().getRoot().getProject("noSuchProject"))); //$NON-NLS-1$
	}

	/** Presses the wizard button with the id. */
	private static void press(WizardDialog dialog, int buttonId) {
		LxNETESProjects.find(dialog.getShell(), Button.class, buttonId).notifyListeners(SWT.Selection, new Event());
	}

	/** The property test com.pelviza.lxnetes.qt.isDELQtProject on the receiver, as menus evaluate it. */
	private static boolean isDELQtProject(Object receiver) throws Exception {
		// Builds the same element as a test element with a property attribute in plugin.xml and
		// converts it with ExpressionConverter, the way enablement expressions of menus are read.
		Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test"); //$NON-NLS-1$
		test.setAttribute("property", "com.pelviza.lxnetes.qt.isDELQtProject"); //$NON-NLS-1$ //$NON-NLS-2$
		// The receiver is the default variable of the context; any result other than
		// EvaluationResult.TRUE, including NOT_LOADED, counts as false.
		return ExpressionConverter.getDefault().perform(test).evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}
}
