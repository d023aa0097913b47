package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.ui.views.RegisterView;
import com.pelviza.tests.UI;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Register Inspector on the target stand-in, whose memwatch keeps the registers: the current
 * device's groups, reading a group, writing a value from the table and from the bit fields
 * dialog, and a read the target does not answer.
 */
public class RegisterInspectorTest {

	private static final String CLKCFG = "0xA090017C"; //$NON-NLS-1$
	/** CLKCFG's row in the System Control table. */
	private static final int ROW = 1;

	private Board board;
	private IViewPart view;

	@Before
	public void showInspector() throws Exception {
		board = new Board();
		view = UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(RegisterView.REGISTER_INS_VIEW_ID));
	}

	@After
	public void close() throws Exception {
		UI.run(() -> view.getSite().getPage().hideView(view));
		board.stop();
	}

	/** The processor tab's table (the first register table of the view). */
	private Table table() {
		return UI.get(() -> Screens.find(part(), Table.class, t -> true));
	}

	/** The view's control: the parent of its register group combo. */
	private Composite part() {
		return UI.get(() -> Screens.find(view.getSite().getShell(), Combo.class,
				c -> c.getItemCount() > 0 && c.getItem(0).equals("System Control")).getParent()); //$NON-NLS-1$
	}

	private String cell(final int row, final int column) {
		return UI.get(() -> table().getItem(row).getText(column));
	}

	/** Chooses the processor's group "System Control", which reads its registers. */
	private void readSystemControl() {
		UI.run(() -> {
			Combo combo = Screens.find(part(), Combo.class, c -> true);
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void theCurrentDeviceGroupsAreReadAndAValueWrittenIsReadBack() throws Exception {
		board.run("memwatch -x -w -l 4 -a " + CLKCFG + " -d 0x8000FF12"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[System Control, GPIO, Timers]", UI.get(() -> Arrays.toString(Screens.find(part(), Combo.class, c -> true).getItems()))); //$NON-NLS-1$
		assertEquals("Processor: NS9360 System Control", UI.get(() -> Screens.find(part(), Label.class, l -> l.getText().startsWith("Processor")).getText())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("CLKCFG", cell(ROW, 0)); //$NON-NLS-1$

		readSystemControl();
		Screens.waitFor(() -> "8000FF12".equals(table().getItem(ROW).getText(3)) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$

		Screens.waitFor(() -> Screens.edit(table(), ROW, 3, "1234")); //$NON-NLS-1$
		assertEquals("00001234", cell(ROW, 3)); //$NON-NLS-1$
		assertEquals("0x00001234\n", board.run("memwatch -r -w -l 4 -a " + CLKCFG)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void theBitFieldsDialogShowsTheFieldsAndWritesTheValue() throws Exception {
		board.run("memwatch -x -w -l 4 -a " + CLKCFG + " -d 0x8000FF12"); //$NON-NLS-1$ //$NON-NLS-2$
		readSystemControl();
		Screens.waitFor(() -> "8000FF12".equals(table().getItem(ROW).getText(3)) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$

		Display.getDefault().asyncExec(() -> {
			table().setSelection(ROW);
			table().notifyListeners(SWT.DefaultSelection, new Event());
		});
		final Shell dialog = Screens.shell("Register bit fields", null); //$NON-NLS-1$
		String pllmul = UI.get(() -> {
			for (TableItem item : Screens.find(dialog, Table.class, t -> true).getItems())
				if (item.getText(1).equals("PLLMUL")) //$NON-NLS-1$
					return item.getText(0) + " " + item.getText(2); //$NON-NLS-1$
			return null;
		});
		assertEquals("15:8 11111111", pllmul); //$NON-NLS-1$

		UI.run(() -> Screens.find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText("FF")); //$NON-NLS-1$
		Screens.pressLater(dialog, "Write"); //$NON-NLS-1$
		Screens.waitFor(() -> "000000FF".equals(Screens.find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).getText()) ? "" : null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("0x000000FF\n", board.run("memwatch -r -w -l 4 -a " + CLKCFG)); //$NON-NLS-1$ //$NON-NLS-2$
		Screens.pressLater(dialog, "Close"); //$NON-NLS-1$
		Screens.waitFor(() -> dialog.isDisposed() ? "" : null); //$NON-NLS-1$
		assertEquals("000000FF", cell(ROW, 3)); //$NON-NLS-1$
	}

	@Test
	public void aTargetThatDoesNotAnswerIsReportedAndNothingIsRead() throws Exception {
		String value = cell(ROW, 3);
		board.stopTarget();
		readSystemControl();
		Shell error = Screens.shell("Register Inspector", null); //$NON-NLS-1$
		Screens.pressLater(error, "OK"); //$NON-NLS-1$
		assertEquals(value, cell(ROW, 3));
		assertTrue(UI.get(() -> !table().isEnabled()));
	}
}
