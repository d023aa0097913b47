/*
 * Collects the processor register description files once, at class initialization, into a static
 * map keyed by lower-cased name prefix, such as "reg_x9" for "REG_X9_rev.xml". The same static
 * step writes the element table that RegisterConfiguration shares, mapping XML element paths to
 * classes and String setters, with entries identical to those BoardConfiguration writes. Each
 * instance holds one chosen file and a name. The constructors, setName and getConfiguration turn a
 * name into the key "reg_" plus the name in lower case, and throw an exception naming the
 * processor when the map lacks it.
 */
package com.pelviza.workbench.core.registers.configuration;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuConfiguration extends RegisterConfiguration {
	/**
	 * Shared by all instances and separate from BoardConfiguration's map, since each class
	 * declares its own static field; a later duplicate of a key replaces the earlier one.
	 */
	protected static final HashMap<String, File> configurations = new HashMap<String, File>();

	static {
		init();
	}

	/**
	 * Yields the letters and digits after the first underscore, e.g. "reg_x9.xml" and
	 * "reg_x9_v2.xml" give "x9", the name that loads them. The order is the hash map's.
	 */
	public String[] getAvailableConfigurations() {
		String[] configFiles = new String[CpuConfiguration.configurations
				.size()];
		Iterator<File> files = CpuConfiguration.configurations.values()
				.iterator();

		int i = 0;
		while (files.hasNext()) {
			String fileName = files.next().getName();
			// The regex is compiled on every pass. It matches every stored name because
			// fillConfiguration admitted only names of this shape, so each slot gets a value in
			// the file's original case.
			Pattern p = Pattern.compile("[a-zA-Z]+_([a-zA-Z0-9]+).*");
			Matcher m = p.matcher(fileName);
			if (m.matches())
				configFiles[i] = m.group(1);
			i++;
		}
		return configFiles;
	}

	/**
	 * Returns a fresh CpuConfiguration rather than changing this one; "X9" and "x9" both look up
	 * "reg_x9", and the message names the processor as given.
	 */
	public IRegisterConfiguration getConfiguration(String name)
			throws UnSupportedDeviceException {
		File file = CpuConfiguration.configurations.get(("reg_" + name)
				.toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("processor " + name);
		return new CpuConfiguration(file, name);
	}

	/**
	 * The lookup key and the display name come from the same string here; an unknown name throws
	 * before confFile or regGroups are set.
	 */
	protected CpuConfiguration(String name) throws UnSupportedDeviceException {
		File file = CpuConfiguration.configurations.get(new StringBuilder(
				"reg_").append(name).toString().toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("processor " + name);
		this.confFile = file;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	/**
	 * Device's six-argument constructor calls this one with a separate file name. The file is
	 * found by fileName, while name is what getName reports and what the exception mentions.
	 */
	protected CpuConfiguration(String name, String fileName)
			throws UnSupportedDeviceException {
		File file = CpuConfiguration.configurations.get(("reg_" + fileName)
				.toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("processor " + name);
		this.confFile = file;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	/**
	 * Does no map lookup and no check, so a null or missing file is accepted as is.
	 */
	protected CpuConfiguration(File f, String name) {
		this.confFile = f;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Because name changes first, a failed lookup leaves the new name and a null confFile behind
	 * the thrown exception.
	 */
	public void setName(String name) throws UnSupportedDeviceException {
		this.name = name;
		this.confFile = CpuConfiguration.configurations.get(
				new StringBuilder("reg_").append(name).toString().toLowerCase());
		if (this.confFile == null)
			throw new UnSupportedDeviceException("processor " + name);
	}

	/**
	 * Each listed File is cast and tested: its name must match the prefix pattern and the file
	 * must exist now. "reg_x9.xml" is stored under "reg_x9", while a name without an underscore,
	 * such as "x9.xml", is skipped.
	 */
	private static void fillConfiguration(List<?> files, Matcher m) {
		Iterator<?> iter = files.listIterator();
		while (iter.hasNext()) {
			File f = (File) iter.next();
			if ((m.reset(f.getName()).matches()) && (f.exists()))
				CpuConfiguration.configurations.put(m.group(1).toLowerCase(), f);
		}
	}

	private static void fillConfigurations(Matcher m) {
		List<?> files = RegisterConfigurationFileFilter
				.getCPUConfigurationFiles();
		fillConfiguration(files, m);
	}

	private static void init() {
		Pattern p = Pattern.compile("([a-zA-Z]+_[a-zA-Z0-9]+).*");
		Matcher m = p.matcher("");
		fillConfigurations(m);
		// Class.forName or getMethod ends the block at the first missing class or setter; the
		// failure is logged, and entries put before that point remain.
		try {
			Class<?>[] stringParams = { Class.forName("java.lang.String") };
			Class<?> root = Class
					.forName("com.pelviza.workbench.core.registers.configuration.Root");
			// Paths are written as parent>child. Children of register_configuration go to Root
			// setters, and reg_group, reg and bitfield also get a bare entry mapping to their
			// class.
			RegisterConfiguration.elementClass.put(
					"register_configuration>label", root.getMethod("setName",
							stringParams));
			RegisterConfiguration.elementClass.put(
					"register_configuration>desc", root.getMethod(
							"setDescription", stringParams));
			RegisterConfiguration.elementClass.put(
					"register_configuration>baseaddr", root.getMethod(
							"setBaseAddress", stringParams));
			RegisterConfiguration.elementClass.put(
					"register_configuration>reg_len", root.getMethod(
							"setRegLength", stringParams));

			Class<?> registerGroup = Class
					.forName("com.pelviza.workbench.core.registers.configuration.RegisterGroup");
			RegisterConfiguration.elementClass.put("reg_group", registerGroup);
			RegisterConfiguration.elementClass.put("reg_group>desc",
					registerGroup.getMethod("setName", stringParams));
			RegisterConfiguration.elementClass.put("reg_group>reg_len",
					registerGroup.getMethod("setRegLength", stringParams));
			RegisterConfiguration.elementClass.put("reg_group>gaddr",
					registerGroup.getMethod("setGroupAddress", stringParams));
			RegisterConfiguration.elementClass.put("reg_group>goffset",
					registerGroup.getMethod("setGroupOffset", stringParams));

			Class<?> register = Class
					.forName("com.pelviza.workbench.core.registers.configuration.Register");
			RegisterConfiguration.elementClass.put("reg", register);
			RegisterConfiguration.elementClass.put("reg>name",
					register.getMethod("setName", stringParams));
			RegisterConfiguration.elementClass.put("reg>mnemonic",
					register.getMethod("setMnemonic", stringParams));
			RegisterConfiguration.elementClass.put("reg>addr",
					register.getMethod("setAddress", stringParams));
			RegisterConfiguration.elementClass.put("reg>offset",
					register.getMethod("setOffset", stringParams));
			RegisterConfiguration.elementClass.put("reg>comment",
					register.getMethod("setComment", stringParams));
			RegisterConfiguration.elementClass.put("reg>reg_len",
					register.getMethod("setLength", stringParams));

			Class<?> bitField = Class
					.forName("com.pelviza.workbench.core.registers.configuration.BitField");
			RegisterConfiguration.elementClass.put("bitfield", bitField);
			RegisterConfiguration.elementClass.put("bitfield>start",
					bitField.getMethod("setStart", stringParams));
			RegisterConfiguration.elementClass.put("bitfield>end",
					bitField.getMethod("setEnd", stringParams));
			RegisterConfiguration.elementClass.put("bitfield>access",
					bitField.getMethod("setAccessType", stringParams));
			RegisterConfiguration.elementClass.put("bitfield>reset",
					bitField.getMethod("setResetValue", stringParams));
			RegisterConfiguration.elementClass.put("bitfield>comment",
					bitField.getMethod("setComment", stringParams));
		} catch (Exception e) {
			WorkbenchPlugin.logError(null, e);
		}
	}
}
