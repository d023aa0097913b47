/*
 * Opens the Target Monitoring view against a Board, waits until it shows a CPU load, then checks
 * the load's format and the memory figures. The finally block hides the view and stops the board
 * even when an assertion or the wait fails.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The Target Monitoring view on the target stand-in.
 */
public class TargetMonitoringViewTest {

	@Test
	public void showsCpuLoadAndMemory() throws Exception {
		Board board = new Board();
		IWorkbenchPage page = UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		IViewPart view = UI.get(() -> page.showView("com.pelviza.lxnetes.ui.views.TargetMonitoringView")); //$NON-NLS-1$
		try {
			// CPU load, free memory, total memory
			List<String> values = Screens.waitFor(() -> {
				// Labels come in tree order, so each caption is followed by its value; the code
				// takes the values at offsets 1, 3 and 5 after the CPU load caption, with the
				// memory captions between them.
				List<Label> labels = Screens.all((Composite) view.getViewSite().getShell(), Label.class);
				for (int i = 0; i < labels.size(); i++)
					if (labels.get(i).getText().equals("CPU load:") && !labels.get(i + 1).getText().isEmpty()) //$NON-NLS-1$
						return List.of(labels.get(i + 1).getText(), labels.get(i + 3).getText(), labels.get(i + 5).getText());
				return null;
			});
			// The load must have two decimals, as in 0.25. The memory values are kB counts such as
			// "1234 kB", parsed once the unit is stripped, and free must lie strictly between 0
			// and total.
			assertTrue(values.toString(), values.get(0).matches("\\d+\\.\\d\\d")); //$NON-NLS-1$
			long free = Long.parseLong(values.get(1).replace(" kB", "")); //$NON-NLS-1$ //$NON-NLS-2$
			long total = Long.parseLong(values.get(2).replace(" kB", "")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(values.toString(), 0 < free && free < total);
		} finally {
			UI.run(() -> page.hideView(view));
			board.stop();
		}
	}
}
