package com.pelviza.tests.build;

import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.ui.wizards.LxNETESProject;
import com.pelviza.tests.UI;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Kernel/rootfs/U-Boot projects made with the new project wizard as a user fills it, with the
 * SDK stand-in (stubs/sdk) as SDK folder, and the widget steps the build tests share.
 */
public class LxNETESProjects {

	/** The SDK stand-in's folder, as the path mkproject.sh finds itself in (no "..", which the build's path has). */
	public static final String SDK = new File(System.getProperty("pelviza.stubs"), "sdk").toPath().toAbsolutePath().normalize().toString(); //$NON-NLS-1$ //$NON-NLS-2$

	/** Sets the SDK stand-in as SDK folder, with its toolchain folder. */
	public static void useSDK() {
		LxnetesPlugin.getDefault().setLxNETESDirPreference(SDK);
		LxnetesPlugin.getDefault().setToolchinDirPreference(SDK + "/usr/bin"); //$NON-NLS-1$
	}

	/**
	 * Fills the wizard (name, platform by its shown name, components by their names) and presses
	 * Finish without waiting, since Finish may open a dialog; returns the wizard's shell.
	 */
	public static Shell finishWizard(String name, String platform, String... components) {
		// a project left by an earlier run in the same workspace
		delete(name);
		Shell shell = UI.get(() -> {
			LxNETESProject wizard = new LxNETESProject();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			find(dialog.getShell(), Text.class).setText(name);
			Combo platforms = find(dialog.getShell(), Combo.class);
			platforms.select(platforms.indexOf(platform));
			platforms.notifyListeners(SWT.Selection, new Event());
			for (String component : components)
				check(find(dialog.getShell(), Tree.class), component);
			return dialog.getShell();
		});
		press(shell, IDialogConstants.FINISH_ID);
		return shell;
	}

	/** Makes the project with the wizard and waits until the wizard has closed. */
	public static IProject create(String name, String platform, String... components) {
		Shell wizard = finishWizard(name, platform, components);
		waitFor(() -> UI.get(wizard::isDisposed));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(project.isOpen());
		return project;
	}

	/** Deletes the workspace's project of the name, with its folder, if there is one. */
	public static void delete(String name) {
		try {
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		} catch (CoreException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses the dialog button with the id, later in the UI thread. */
	public static void press(Shell shell, int buttonId) {
		Display.getDefault().asyncExec(() -> find(shell, Button.class, buttonId).notifyListeners(SWT.Selection, new Event()));
	}

	/** Checks the tree item with the text as a click on its box does. */
	static void check(Tree tree, String text) {
		for (TreeItem item : tree.getItems())
			if (item.getText().equals(text)) {
				item.setChecked(true);
				Event event = new Event();
				event.item = item;
				event.detail = SWT.CHECK;
				tree.notifyListeners(SWT.Selection, event);
				return;
			}
		throw new AssertionError("no component " + text); //$NON-NLS-1$
	}

	/** The first editable control of the type under control (for a Button: the one with the id). */
	public static <T extends Control> T find(Control control, Class<T> type, int... buttonId) {
		if (type.isInstance(control) && (control instanceof Text ? (control.getStyle() & SWT.READ_ONLY) == 0
				: !(control instanceof Button) || Integer.valueOf(buttonId[0]).equals(control.getData())))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, buttonId);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits up to 60 s for the visible shell with the title. */
	public static Shell shell(String title) {
		Shell[] found = new Shell[1];
		waitFor(() -> (found[0] = UI.get(() -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell.isVisible() && title.equals(shell.getText()))
					return shell;
			return null;
		})) != null);
		return found[0];
	}

	/** Waits up to 60 s until the condition holds. */
	public static void waitFor(Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.get()) {
			assertTrue("timed out", System.currentTimeMillis() < end); //$NON-NLS-1$
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
