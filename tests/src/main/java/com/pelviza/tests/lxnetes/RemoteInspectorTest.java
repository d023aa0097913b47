package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Target > Remote Inspector... of the LxNETES Monitor perspective on the target stand-in, with a
 * process of the board's ("sleep 4321") to end; the workbench window keeps its size.
 */
public class RemoteInspectorTest {

	private Board board;
	private Process sleep;
	private Shell inspector;
	private List<Table> tables;
	private Point size;

	@Before
	public void openTheInspector() throws Exception {
		board = new Board();
		sleep = new ProcessBuilder("sleep", "4321").start(); //$NON-NLS-1$ //$NON-NLS-2$
		size = UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize());
		UI.run(() -> PlatformUI.getWorkbench().showPerspective("com.pelviza.lxnetes.perspectives.monitorPerspective", //$NON-NLS-1$
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
		Display.getDefault().asyncExec(() -> {
			Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
			for (MenuItem target : bar.getItems())
				if (target.getText().replace("&", "").equals("Target")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					target.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem item : target.getMenu().getItems())
						if (item.getText().replace("&", "").equals("Remote Inspector...")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							item.notifyListeners(SWT.Selection, new Event());
							return;
						}
				}
		});
		inspector = Screens.shell("Remote Target Inspector"); //$NON-NLS-1$
		// processes, CPU load, interrupts, memory
		tables = UI.get(() -> Screens.all(inspector, Table.class));
	}

	@After
	public void close() throws Exception {
		if (inspector != null)
			UI.run(() -> Screens.press(inspector, "Exit")); //$NON-NLS-1$
		UI.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closePerspective(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective(), false, false));
		sleep.destroy();
		board.stop();
	}

	@Test
	public void cpuLoadInterruptsAndMemoryFill() throws Exception {
		assertEquals(size, UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize()));
		assertEquals(4, tables.size());
		assertEquals("1 5 15", UI.get(() -> column(tables.get(1), 0))); //$NON-NLS-1$
		// the board's handlers, with no other CPU's counts glued on
		assertEquals(Set.of("timer", "serial", "eth0"), new HashSet<>(Arrays.asList(UI.get(() -> column(tables.get(2), 2)).split(" ")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(UI.get(() -> (" " + column(tables.get(3), 0) + " ").contains(" MemTotal "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void aProcessGetsSigterm() throws Exception {
		Table processes = tables.get(0);
		UI.run(() -> {
			int row = -1;
			for (int i = 0; i < processes.getItemCount(); i++)
				if (processes.getItem(i).getText(2).equals(String.valueOf(sleep.pid())))
					row = i;
			assertEquals("sleep 4321", processes.getItem(row).getText(1)); //$NON-NLS-1$
			processes.setSelection(row);
			processes.notifyListeners(SWT.Selection, new Event());
			processes.notifyListeners(SWT.DefaultSelection, new Event()); // checks it
		});
		Display.getDefault().asyncExec(() -> item("Select all marked processes").notifyListeners(SWT.Selection, new Event())); //$NON-NLS-1$
		Shell signals = Screens.shell("Signal selection"); //$NON-NLS-1$
		UI.run(() -> {
			Table list = Screens.all(signals, Table.class).get(0);
			for (int i = 0; i < list.getItemCount(); i++)
				if (list.getItem(i).getText().equals("SIGTERM (15)")) //$NON-NLS-1$
					list.setSelection(i);
			Screens.press(signals, "OK"); //$NON-NLS-1$
		});
		Screens.waitFor(() -> item("Send signals to selected processes").isEnabled() ? true : null); //$NON-NLS-1$
		UI.run(() -> item("Send signals to selected processes").notifyListeners(SWT.Selection, new Event())); //$NON-NLS-1$
		assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
		assertFalse(UI.get(() -> " " + column(processes, 2) + " ").contains(" " + sleep.pid() + " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** The tool bar item of the inspector with this tool tip (UI thread). */
	private ToolItem item(String tip) {
		for (ToolBar bar : Screens.all(inspector, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (tip.equals(item.getToolTipText()))
					return item;
		throw new AssertionError("no " + tip); //$NON-NLS-1$
	}

	/** The texts of a column, joined by spaces (UI thread). */
	private static String column(Table table, int column) {
		String texts = ""; //$NON-NLS-1$
		for (int i = 0; i < table.getItemCount(); i++)
			texts += (i > 0 ? " " : "") + table.getItem(i).getText(column); //$NON-NLS-1$ //$NON-NLS-2$
		return texts;
	}
}
