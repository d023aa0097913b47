/*
 * Tests for LxnetesPlugin's target-configuration type that go through the plugin's shared manager.
 * They check that attributes survive a reload from the manager's file, that an unparseable file is
 * backed up before a save, and that changes of the current configuration reach listeners and
 * LxnetesPlugin. They also check that duplicate names and type-mismatched reads fail, and that the
 * dialog's push buttons show their whole labels. Each test creates its configurations through
 * create, which records the names in made, and the @After method deletes only those names from the
 * shared manager.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConfiguration.internal.ui.remoteConfigurations.RemoteTargetsConfigurationDialog;
import com.pelviza.workbench.remoteConfiguration.ui.ICurrentConfigurationListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Test;

/**
 * Target configurations of the LxNETES type, made and edited with the type's tabs the way the
 * Device Manager does, kept by the manager and read by LxnetesPlugin.
 */
public class RemoteConfigurationsTest {

	/**
	 * Shared with TargetConfigurations, so the keys read here match the ones its tabs write.
	 */
	private static final String PREFIX = TargetConfigurations.PREFIX;

	/**
	 * This is the plugin-wide manager, not a private one, so LxnetesPlugin sees what is saved
	 * here, and anything left behind is visible to later tests.
	 */
	private final RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	private final IRemoteConfigurationType type = LxnetesPlugin.getDefault().getDELRemoteConfigType();
	/**
	 * Holds the names of configurations made by create; deleteConfigurations removes only
	 * configurations with these names.
	 */
	private final List<String> made = new ArrayList<String>();

	@After
	public void deleteConfigurations() throws CoreException {
		// The list is fetched again after each test, so a configuration the test already deleted,
		// such as the current one in currentChanges, is not deleted twice.
		for (IRemoteConfiguration configuration : manager.getRemoteConfigurations(type))
			if (made.contains(configuration.getName()))
				manager.deleteRemoteConfiguration(configuration);
	}

	@Test
	public void tabsFillAConfigurationThatKeepsItsAttributesAcrossAReload() throws Exception {
		IRemoteConfiguration saved = create("board", "127.0.0.1", 2323); //$NON-NLS-1$ //$NON-NLS-2$

		// The manager's state file; a second manager built on it must parse what the shared one
		// wrote, so values only held in memory would not pass.
		File file = RemoteConfigurationPlugin.getDefault().getStateLocation().append("remoteConfigurations.xml").toFile(); //$NON-NLS-1$
		RemoteConfigurationsManager reloaded = new RemoteConfigurationsManager(file);
		// If no configuration matches, read stays null and the first getAttribute fails the test
		// with a NullPointerException.
		IRemoteConfiguration read = null;
		for (IRemoteConfiguration each : reloaded.getRemoteConfigurations(type))
			if (each.getName().equals(saved.getName()))
				read = each;
		assertEquals("127.0.0.1", read.getAttribute(PREFIX + "IP_ADDRESS", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The port is stored as an int and read with an int default, so 2323 comes back as a
		// number.
		assertEquals(2323, read.getAttribute(PREFIX + "TELNET_PORT", 0)); //$NON-NLS-1$
		// create never sets the prompt or the NFS default flag, so these values come from the
		// tabs' own defaults.
		assertEquals("/ #", read.getAttribute(PREFIX + "PROMPT", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(read.getAttribute(PREFIX + "NFS_AS_DEFAULT_SYSTEM", false)); //$NON-NLS-1$
		assertTrue(read.getAttribute(IRemoteConfiguration.ATTR_VALID_REMOTE_CONFIGURATION, false));
		// The Hardware tab offers the data bundle's only processor, module and base board.
		assertEquals("NS9360", read.getAttribute(PREFIX + "PROCESSOR", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("ns9360", read.getAttribute(PREFIX + "PROCESSOR_FILE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("arm", read.getAttribute(PREFIX + "PROCESSOR_ARCH", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("cc9p9360", read.getAttribute(PREFIX + "MODULE_FILE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("devboard", read.getAttribute(PREFIX + "BASEBOARD_FILE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void anUnreadableFileIsKeptBeforeTheNextSaveReplacesIt() throws Exception {
		// Uses a fresh temporary file so the plugin's real state file is not touched.
		File file = File.createTempFile("remoteConfigurations", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		// The XML is cut off inside an element, so the manager cannot parse it.
		Files.writeString(file.toPath(), "<remoteConfigurations><configuration"); //$NON-NLS-1$
		new RemoteConfigurationsManager(file).newRemoteConfiguration(type, "after").doSave(); //$NON-NLS-1$
		// The earlier content is expected unchanged beside the file, under its path plus ".bak".
		assertEquals("<remoteConfigurations><configuration", Files.readString(new File(file.getPath() + ".bak").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void theCurrentConfigurationReachesListenersAndLxnetesPlugin() throws Exception {
		IRemoteConfiguration first = create("first", "127.0.0.1", 2323); //$NON-NLS-1$ //$NON-NLS-2$
		IRemoteConfiguration second = create("second", "127.0.0.2", 2424); //$NON-NLS-1$ //$NON-NLS-2$
		final List<IRemoteConfiguration> heard = new ArrayList<IRemoteConfiguration>();
		// Records every configuration it is told about, including null, so the count and order of
		// notifications can be checked.
		ICurrentConfigurationListener listener = configuration -> heard.add(configuration);
		manager.addCurrentConfigurationListener(listener, type.getIdentifier());
		// The listener is removed in finally, so a failed assertion does not leave it registered
		// on the shared manager.
		try {
			currentChanges(first, second, heard);
		} finally {
			manager.removeCurrentConfigurationListener(listener, type.getIdentifier());
		}
	}

	private void currentChanges(IRemoteConfiguration first, IRemoteConfiguration second, List<IRemoteConfiguration> heard) throws CoreException {
		manager.setCurrentRemoteConfiguration(first);
		// Two changes must give exactly two notifications, and the second must be the same
		// instance the manager now reports as current.
		manager.setCurrentRemoteConfiguration(second);
		assertEquals(2, heard.size());
		assertSame(manager.getCurrentRemoteConfiguration(type), heard.get(1));
		assertEquals("127.0.0.2", LxnetesPlugin.getDefault().getCurrentIPHost()); //$NON-NLS-1$
		assertEquals(2424, LxnetesPlugin.getDefault().getCurrentTelnetPort());
		assertEquals("/ #", LxnetesPlugin.getDefault().getCurrentPrompt()); //$NON-NLS-1$
		assertEquals("NS9360", LxnetesPlugin.getDefault().getCurrentDevice().getCPUConfigurationName()); //$NON-NLS-1$

		// Only one configuration of the type is current; deleting it leaves none.
		assertEquals(false, first.getWorkingCopy().doSave().getAttribute(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, true));
		// Deleting the current configuration sends a third notification carrying null, and the
		// plugin's host falls back to null.
		manager.deleteRemoteConfiguration(manager.getCurrentRemoteConfiguration(type));
		assertNull(heard.get(2));
		assertNull(LxnetesPlugin.getDefault().getCurrentIPHost());
	}

	@Test
	public void aNameInUseOrAnAttributeOfAnotherTypeIsAnError() throws Exception {
		IRemoteConfiguration saved = create("twin", "127.0.0.1", 23); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// A new configuration saved under an existing name must throw a CoreException.
			manager.newRemoteConfiguration(type, saved.getName()).doSave();
			fail("saved a second configuration named " + saved.getName()); //$NON-NLS-1$
		} catch (CoreException expected) {
		}
		try {
			// TELNET_PORT was stored as an int, so reading it with a String default must throw
			// rather than convert.
			saved.getAttribute(PREFIX + "TELNET_PORT", ""); //$NON-NLS-1$ //$NON-NLS-2$
			fail("read an int attribute as a string"); //$NON-NLS-1$
		} catch (CoreException expected) {
		}
	}

	@Test
	public void theDeviceManagerShowsEveryButtonLabelWholeWhenItOpens() {
		UI.run(() -> {
			RemoteTargetsConfigurationDialog dialog = new RemoteTargetsConfigurationDialog(Display.getDefault().getActiveShell(), "Device Manager"); //$NON-NLS-1$
			// The dialog is opened without blocking, so open returns and the buttons can be
			// checked; close runs in finally.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				assertButtonsWhole(dialog.getShell());
			} finally {
				dialog.close();
			}
		});
	}

	/**
	 * Walks the widget tree recursively and checks only visible push buttons; each must be at
	 * least as wide as its preferred width, with its label as the failure message.
	 */
	private static void assertButtonsWhole(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && (child.getStyle() & SWT.PUSH) != 0 && child.isVisible())
				assertTrue(((Button) child).getText(), child.getSize().x >= child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			else if (child instanceof Composite)
				assertButtonsWhole((Composite) child);
		}
	}

	/** A configuration of the stand-in values, applied through the three tabs of the type. */
	private IRemoteConfiguration create(String name, String ip, int port) throws Exception {
		// The temporary directory serves as an NFS export folder that already exists.
		final File nfs = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		// The callback runs on the working copy, so these values override what the tabs filled in
		// before the save.
		IRemoteConfiguration saved = TargetConfigurations.create(name, copy -> {
			copy.setAttribute(PREFIX + "IP_ADDRESS", ip); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "TELNET_PORT", port); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "NFS_EXPORTED_DIR", nfs.getPath()); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "NFS_MOUNT_POINT", "/mnt"); //$NON-NLS-1$ //$NON-NLS-2$
		});
		made.add(saved.getName());
		return saved;
	}
}
