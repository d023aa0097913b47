package com.pelviza.tests.workbench;

import static org.junit.Assert.assertTrue;

import com.pelviza.workbench.ui.views.tftpserver.TFTPServerView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class TFTPServerViewTest {

	@Test
	public void viewOpensFromItsRegisteredId() throws Exception {
		final IViewPart[] view = new IViewPart[1];
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView(TFTPServerView.TFTPServerViewID);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null)
			throw error[0];
		assertTrue(view[0] instanceof TFTPServerView);
	}
}
