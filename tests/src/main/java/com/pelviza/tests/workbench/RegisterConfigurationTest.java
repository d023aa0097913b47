package com.pelviza.tests.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.workbench.core.registers.configuration.BitField;
import com.pelviza.workbench.core.registers.configuration.Device;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.core.registers.configuration.RegisterGroup;
import com.pelviza.workbench.core.registers.configuration.UnSupportedDeviceException;

import java.util.Arrays;

import org.junit.Test;

/**
 * The register files of com.pelviza.workbench.data, loaded into a Device the way LxnetesPlugin
 * builds it from the processor, module and base board of the target configuration.
 */
public class RegisterConfigurationTest {

	private static String names(RegisterGroup[] groups) {
		StringBuilder text = new StringBuilder();
		for (RegisterGroup group : groups)
			text.append(group.getName()).append(';');
		return text.toString();
	}

	private static String names(BitField[] fields) {
		StringBuilder text = new StringBuilder();
		for (BitField field : fields)
			text.append(field.getName()).append(';');
		return text.toString();
	}

	@Test
	public void dataBundleFilesLoadIntoADevice() throws Exception {
		Device device = new Device("NS9360", "ConnectCore 9P 9360", "Development Board", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"ns9360", "cc9p9360", "devboard"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[ns9360]", Arrays.toString(device.getAvailableCPUConfigurations())); //$NON-NLS-1$
		assertEquals("[cc9p9360]", Arrays.toString(device.getAvailableModuleConfigurations())); //$NON-NLS-1$
		assertEquals("[devboard]", Arrays.toString(device.getAvailableBaseboardConfigurations())); //$NON-NLS-1$
		assertEquals("NS9360", device.getCPUConfigurationName()); //$NON-NLS-1$

		assertEquals("System Control;GPIO;Timers;", names(device.getCPUAvailableRegisterGroups())); //$NON-NLS-1$
		Register clock = device.getCPURegisterGroup("System Control").getRegister("CLKCFG"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("A090017C", clock.getAddress()); //$NON-NLS-1$
		assertEquals(4, clock.getLength());
		// bits 30 to 16 are not in the file: one unnamed field each
		assertEquals(4 + 15, clock.getBitFields().length);
		clock.setRegValue("8000FF12"); //$NON-NLS-1$
		assertEquals("11111111", clock.getBitField("PLLMUL").getBitFieldValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("A0902008", device.getCPURegisterGroup("GPIO").getRegister("GPIODIR").getAddress()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("A0901010", device.getCPURegisterGroup("Timers").getRegister("TCTL0").getAddress()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		assertEquals("Memory Controller;Chip Selects;", names(device.getModuleAvailableRegisterGroups())); //$NON-NLS-1$
		assertEquals("A0700200", device.getModuleRegisterGroup("Chip Selects").getRegister("STCFG1").getAddress()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Register leds = device.getBoardRegisterGroup("Board Control").getRegister("LEDS"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("50000000", leds.getAddress()); //$NON-NLS-1$
		assertEquals(1, leds.getLength());
		assertEquals(";;;;;;LED2;LED1;", names(leds.getBitFields())); //$NON-NLS-1$
	}

	@Test
	public void anUnknownPartIsNamedInTheErrorAndTheOthersStillLoad() {
		try {
			new Device("NS9360", "Other Module", "Development Board", "ns9360", "other", "devboard"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			fail();
		} catch (UnSupportedDeviceException e) {
			// LxnetesPlugin.updateCurrentDevice retries without the parts the message names
			assertTrue(e.getMessage(), e.getMessage().contains("module Other Module")); //$NON-NLS-1$
			assertTrue(e.getMessage(), !e.getMessage().contains("processor")); //$NON-NLS-1$
			assertTrue(e.getMessage(), !e.getMessage().contains("base board")); //$NON-NLS-1$
		}
	}
}
