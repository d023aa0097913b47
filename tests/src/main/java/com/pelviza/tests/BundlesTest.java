/*
 * Two JUnit tests check the OSGi framework this bundle runs in. Both read the full bundle list
 * through this class's own bundle context, so they work only inside a running framework, as when
 * TestRunner starts them. The first test requires that no bundle is left in the INSTALLED state.
 * The second starts every bundle whose symbolic name begins with "com.pelviza." and requires it to
 * become ACTIVE. It then requires each name in PROJECT_BUNDLES to be among the bundles it started.
 */
package com.pelviza.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class BundlesTest {

	/**
	 * These are the bundles that must exist; any other com.pelviza. bundle is also started and
	 * checked, but is not required.
	 */
	private static final String[] PROJECT_BUNDLES = { "com.pelviza.workbench", "com.pelviza.lxnetes", //$NON-NLS-1$ //$NON-NLS-2$
			"com.pelviza.lxnetes.build", "com.pelviza.lxnetes.ui", "com.pelviza.lxnetes.managedbuild", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"com.pelviza.lxnetes.debug", "com.pelviza.lxnetes.projects.sample", "com.pelviza.lxnetes.qt", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"com.pelviza.lxnetes.doc" }; //$NON-NLS-1$

	@Test
	public void everyInstalledBundleResolves() {
		List<String> unresolved = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(BundlesTest.class).getBundleContext().getBundles())
			if (bundle.getState() == Bundle.INSTALLED)
				unresolved.add(bundle.getSymbolicName());
		// Comparing the list's text with "[]" makes the failure message name the unresolved
		// bundles, for example "[com.pelviza.lxnetes.qt]".
		assertEquals("[]", unresolved.toString()); //$NON-NLS-1$
	}

	@Test
	public void everyProjectBundleStarts() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(BundlesTest.class).getBundleContext().getBundles()) {
			if (bundle.getSymbolicName().startsWith("com.pelviza.")) { //$NON-NLS-1$
				// start() throws a BundleException when the bundle cannot resolve or its activator
				// fails, so such a bundle fails the test here, before the state is checked.
				bundle.start();
				assertEquals(bundle.getSymbolicName(), Bundle.ACTIVE, bundle.getState());
				names.add(bundle.getSymbolicName());
			}
		}
		// This runs only after every present bundle has started, so a missing bundle is reported
		// only when all installed ones are fine.
		for (String name : PROJECT_BUNDLES)
			assertTrue(name + " is not installed", names.contains(name)); //$NON-NLS-1$
	}
}
