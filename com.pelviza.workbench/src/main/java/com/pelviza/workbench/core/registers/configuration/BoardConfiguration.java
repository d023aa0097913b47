/*
 * Finds the base-board register description files once, when the class is first initialized, and
 * keys them in a static map by their lower-cased name prefix, such as "reg_ab12" for
 * "Reg_AB12_v2.xml". The same static step fills the shared RegisterConfiguration.elementClass
 * table, which ties XML element paths to classes and String setters. Each instance then holds one
 * file chosen from the map by name. getConfiguration, the name constructors and setName all build
 * the key as "reg_" plus the name in lower case.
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

public class BoardConfiguration extends RegisterConfiguration {
	/**
	 * Each key is the lower-cased text up to the end of the letters and digits after the first
	 * underscore, and a later file with the same key replaces the earlier one. Being static, the
	 * map is shared by every instance and is filled only once.
	 */
	protected static final HashMap<String, File> configurations = new HashMap<String, File>();

	static {
		init();
	}

	/**
	 * Returns the text after the first underscore of each file name, e.g. "reg_ab12.xml" gives
	 * "ab12". The order follows the hash map, and a suffix after the name is dropped, so
	 * "reg_ab12_v2.xml" also gives "ab12", the name that loads it.
	 */
	public String[] getAvailableConfigurations() {
		String[] configFiles = new String[BoardConfiguration.configurations
				.size()];
		Iterator<File> files = BoardConfiguration.configurations.values()
				.iterator();

		int i = 0;
		while (files.hasNext()) {
			String fileName = files.next().getName();
			// Every stored file already matched this same shape in fillConfiguration, so the match
			// succeeds and no slot is left null. The result keeps the file's case, such as "AB12";
			// lookups lower-case it, so the name still loads.
			Pattern p = Pattern.compile("[a-zA-Z]+_([a-zA-Z0-9]+).*");
			Matcher m = p.matcher(fileName);
			if (m.matches())
				configFiles[i] = m.group(1);
			i++;
		}
		return configFiles;
	}

	/**
	 * Builds a new configuration for the named board and leaves this one unchanged. Case does not
	 * matter: "AB12" looks up key "reg_ab12". Only files whose prefix is "reg", in any case, can
	 * be reached this way.
	 */
	public IRegisterConfiguration getConfiguration(String name)
			throws UnSupportedDeviceException {
		File file = BoardConfiguration.configurations.get(("reg_" + name)
				.toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("base board " + name);
		return new BoardConfiguration(file, name);
	}

	/**
	 * Looks the file up by the display name itself and starts with an empty insertion-ordered
	 * group map; an unknown name throws before any field is set.
	 */
	protected BoardConfiguration(String name) throws UnSupportedDeviceException {
		File file = BoardConfiguration.configurations.get(new StringBuilder(
				"reg_").append(name).toString().toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("base board " + name);
		this.confFile = file;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	/**
	 * Keeps name for display but looks the file up by fileName, so "Main board" with fileName
	 * "ab12" loads key "reg_ab12"; the exception text still reports name.
	 */
	protected BoardConfiguration(String name, String fileName)
			throws UnSupportedDeviceException {
		File file = BoardConfiguration.configurations.get(("reg_" + fileName)
				.toLowerCase());
		if (file == null)
			throw new UnSupportedDeviceException("base board " + name);
		this.confFile = file;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	/**
	 * Takes the file as given without consulting the map, so no exception is possible;
	 * getConfiguration calls this after doing its own lookup.
	 */
	protected BoardConfiguration(File f, String name) {
		this.confFile = f;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The name is assigned before the lookup, so when no file matches, the object keeps the new
	 * name and a null confFile as the exception leaves.
	 */
	public void setName(String name) throws UnSupportedDeviceException {
		this.name = name;
		this.confFile = BoardConfiguration.configurations.get(
				new StringBuilder("reg_").append(name).toString().toLowerCase());
		if (this.confFile == null)
			throw new UnSupportedDeviceException("base board " + name);
	}

	/**
	 * One Matcher is reused for every name through reset. A file is kept only if its name matches
	 * and it exists at scan time, keyed by group 1 lower-cased. For example, "REG_ab12.xml" and
	 * "reg_AB12_old.xml" both map to "reg_ab12", and the later one in the list wins.
	 */
	private static void fillConfiguration(List<?> files, Matcher m) {
		Iterator<?> iter = files.listIterator();
		while (iter.hasNext()) {
			File f = (File) iter.next();
			if ((m.reset(f.getName()).matches()) && (f.exists()))
				BoardConfiguration.configurations.put(m.group(1).toLowerCase(),
						f);
		}
	}

	private static void fillConfigurations(Matcher m) {
		List<?> files = RegisterConfigurationFileFilter
				.getBoardConfigurationFiles();
		fillConfiguration(files, m);
	}

	private static void init() {
		Pattern p = Pattern.compile("([a-zA-Z]+_[a-zA-Z0-9]+).*");
		Matcher m = p.matcher("");
		fillConfigurations(m);
		// Everything below only registers reflection entries. Any failure, such as a setter
		// missing from one of the classes, is logged and skips the remaining puts; entries already
		// made and the file map stay in place.
		try {
			// Each setter is looked up with one String parameter, and getMethod finds only public
			// methods.
			Class<?>[] stringParams = { Class.forName("java.lang.String") };
			Class<?> root = Class
					.forName("com.pelviza.workbench.core.registers.configuration.Root");
			// Keys of the form "parent>child" map a child element to a setter on the parent's
			// class, while a bare name such as "reg_group" maps to the class itself.
			// CpuConfiguration's init puts the same entries into this shared table.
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
