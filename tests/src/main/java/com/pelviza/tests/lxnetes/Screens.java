package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertNotNull;

import com.pelviza.tests.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Finds the shells and widgets the tests drive; waits poll in the test's thread.
 */
public class Screens {

	/** Waits (30 s at most) until the step, run in the UI thread, gives a value other than null. */
	static <T> T waitFor(Callable<T> step) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T result = UI.get(step);
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		assertNotNull("waited 30 s", null); //$NON-NLS-1$
		return null;
	}

	/** Waits for the visible shell with this title. */
	static Shell shell(String title) throws InterruptedException {
		return shell(title, null);
	}

	/** Waits for a visible shell with this title other than <code>except</code>. */
	static Shell shell(String title, Shell except) throws InterruptedException {
		return waitFor(() -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell != except && shell.isVisible() && shell.getText().equals(title))
					return shell;
			return null;
		});
	}

	/** The text of the message dialog with this title, closed with the button. */
	static String answer(String title, String button) throws InterruptedException {
		Shell shell = shell(title);
		return UI.get(() -> {
			String text = ""; //$NON-NLS-1$
			for (Label label : all(shell, Label.class))
				text += label.getText();
			press(shell, button);
			return text;
		});
	}

	/** Presses the button with this label (UI thread). */
	static void press(Composite parent, String label) {
		for (Button button : all(parent, Button.class))
			if (button.getText().replace("&", "").equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + label); //$NON-NLS-1$
	}

	/** Presses the button with this label later, so a dialog it opens can be waited for. */
	static void pressLater(Composite parent, String label) {
		Display.getDefault().asyncExec(() -> press(parent, label));
	}

	/** The first control of this type in the tree of the parent that the test accepts, or null (UI thread). */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (T control : all(parent, type))
			if (test.test(control))
				return control;
		return null;
	}

	/**
	 * Clicks the cell as a user does, gives its text editor <code>text</code> and Enter; null
	 * while the editor does not open yet (the table still being laid out), for waitFor.
	 */
	static String edit(Table table, int row, int column, String text) {
		table.setSelection(row);
		Rectangle bounds = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = bounds.x + 2;
		click.y = bounds.y + 2;
		table.notifyListeners(SWT.MouseDown, click);
		Text editor = find(table, Text.class, t -> t.isVisible());
		if (editor == null)
			return null;
		editor.setText(text);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		return text;
	}

	/** The controls of this type in the tree of the parent, in order (UI thread). */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control))
				found.add(type.cast(control));
			if (control instanceof Composite)
				found.addAll(all((Composite) control, type));
		}
		return found;
	}
}
