package com.pelviza.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle inside the started workbench when the system property
 * pelviza.tests is true (pelviza.tests.filter keeps the classes whose name contains it), prints
 * "N passed, N failed", closes the workbench and ends the JVM with 0 or 1.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		if (!Boolean.getBoolean("pelviza.tests")) //$NON-NLS-1$
			return;
		int code = 1;
		try {
			code = runTests() ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		exitAfterClose(code);
	}

	private boolean runTests() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestRunner.class);
		String filter = System.getProperty("pelviza.tests.filter", ""); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> names = new ArrayList<String>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
			if (!name.contains("$") && name.contains(filter)) //$NON-NLS-1$
				names.add(name);
		}
		Collections.sort(names);
		// The welcome page the product shows on the first start would hide the views the tests open.
		UI.run(() -> PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro()));
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names)
			classes.add(bundle.loadClass(name));

		JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			public void testFinished(Description description) {
				System.out.println("TEST " + description.getDisplayName()); //$NON-NLS-1$
			}
		});
		Result result = core.run(classes.toArray(new Class<?>[classes.size()]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader()); //$NON-NLS-1$
			System.out.println(failure.getTrace());
		}
		int failed = result.getFailureCount();
		System.out.println("JUNIT " + classes.size() + " classes: " //$NON-NLS-1$ //$NON-NLS-2$
				+ (result.getRunCount() - failed - result.getAssumptionFailureCount()) + " passed, " //$NON-NLS-1$
				+ failed + " failed, " + result.getIgnoreCount() + " ignored"); //$NON-NLS-1$ //$NON-NLS-2$
		return failed == 0 && result.getRunCount() > 0;
	}

	/** Closes the workbench and ends the JVM from the UI thread, before the application returns. */
	private void exitAfterClose(final int code) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().close();
				System.exit(code);
			}
		});
	}
}
