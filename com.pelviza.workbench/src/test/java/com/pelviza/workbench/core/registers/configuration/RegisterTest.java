/*
 * Checks how Register splits a hex value across its bit fields, fills unassigned bits with unnamed
 * fields, and takes its length and address from a RegisterGroup. It also checks how
 * ModuleConfiguration lists a module file from a folder. Each test builds its objects by hand with
 * the two helpers below.
 */
package com.pelviza.workbench.core.registers.configuration;

import static org.junit.Assert.assertEquals;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegisterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a BitField with the given range, where start is the high bit and end the low one, so
	 * a one-bit field has start equal to end.
	 */
	private static BitField field(String name, int start, int end) {
		BitField field = new BitField();
		field.setName(name);
		field.setStart(start);
		field.setEnd(end);
		return field;
	}

	/**
	 * Lists the start bits in the order getBitFields returns them, so a test can check both the
	 * fill-in and the ordering.
	 */
	private static String starts(Register reg) {
		StringBuilder text = new StringBuilder();
		for (BitField field : reg.getBitFields())
			text.append(field.getStart()).append(' ');
		return text.toString().trim();
	}

	@Test
	public void setRegValueSplitsTheValueAcrossTheBitFieldsFromTheTop() {
		Register reg = new Register();
		reg.setLength("2");
		// The fields are added out of order. 0x12A5 is 0001 0010 1010 0101, so HIGH (15..8) should
		// get 00010010, MID (7..4) 1010 and LOW (3..0) 0101.
		reg.addBitField(field("LOW", 3, 0));
		reg.addBitField(field("HIGH", 15, 8));
		reg.addBitField(field("MID", 7, 4));

		reg.setRegValue("0x12A5");
		assertEquals("12A5", reg.getRegValue());
		assertEquals("00010010", reg.getBitField("HIGH").getBitFieldValue());
		assertEquals("1010", reg.getBitField("MID").getBitFieldValue());
		assertEquals("0101", reg.getBitField("LOW").getBitFieldValue());

		// a value with unknown digits leaves every bit unknown
		reg.setRegValue("12?5");
		// A two-byte register shows four hex digits, here all '?'.
		assertEquals("????", reg.getRegValue());
		assertEquals("????????", reg.getBitField("HIGH").getBitFieldValue());
		assertEquals("????", reg.getBitField("LOW").getBitFieldValue());
	}

	@Test
	public void checkBitFieldsFillsTheGapsWithUnnamedOneBitFields() {
		Register reg = new Register();
		reg.setLength("1");
		reg.addBitField(field("EN", 2, 2));
		reg.addBitField(field("MODE", 6, 5));

		reg.checkBitFields();
		// In one byte with EN at 2 and MODE at 6..5, the free bits 7, 4, 3, 1 and 0 each become a
		// one-bit field, listed from the top.
		assertEquals("7 6 4 3 2 1 0", starts(reg));
		// Index 0 is the gap at bit 7, which has an empty name.
		assertEquals("", reg.getBitFields()[0].getName());
		assertEquals(2, reg.getBitField("EN").getStart());
	}

	@Test
	public void registerTakesLengthAndAddressFromItsGroup() {
		RegisterGroup group = new RegisterGroup();
		group.setGroupAddress("0x1000");
		group.setRegLength("2");
		Register reg = new Register();
		reg.setParent(group);
		reg.setOffset("0x10");

		group.addRegister(reg);
		assertEquals(2, reg.getLength());
		// 0x1000 plus offset 0x10 gives 0x1010, written as eight hex digits.
		assertEquals("00001010", reg.getAddress());
		assertEquals("????", reg.getRegValue());
	}

	@Test
	public void aModuleFileWithASuffixIsListedUnderTheNameThatLoadsIt() throws Exception {
		File dir = folder.newFolder();
		new File(dir, "reg_cc9p_v2.xml").createNewFile();
		// Points the plugin's static module directory at the temporary folder, which holds the one
		// module file.
		WorkbenchPlugin.MODULE_REG_DIR = dir.getPath();

		ModuleConfiguration modules = new ModuleConfiguration(dir, "");
		String[] names = modules.getAvailableConfigurations();
		// The expected list names the module cc9p, not the full file name reg_cc9p_v2.xml, and
		// getConfiguration must accept that listed name.
		assertEquals("[cc9p]", Arrays.toString(names));
		assertEquals("cc9p", ((ModuleConfiguration) modules.getConfiguration(names[0])).getName());
	}
}
