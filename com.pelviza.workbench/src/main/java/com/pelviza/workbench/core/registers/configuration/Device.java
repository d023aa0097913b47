/*
 * Holds up to three register configurations for one target, a processor, a module and a base
 * board, each chosen by name from the matching class's file map. Besides keeping its own fields,
 * every Device writes each configuration it holds into one static map under the keys "cpu",
 * "module" and "board", which all Device instances share. The constructors try all three names
 * before failing, and the add methods and addChild can replace a configuration later. The
 * remaining methods forward to whichever configuration is present, returning null or an empty
 * array when it is absent.
 */
package com.pelviza.workbench.core.registers.configuration;

import java.util.LinkedHashMap;

public class Device extends RegisterElement {
	/**
	 * These strings equal the literal keys used with the shared map below.
	 */
	public static final String CPU = "cpu";
	public static final String MODULE = "module";
	public static final String BOARD = "board";
	protected CpuConfiguration cpuConfig = null;
	protected ModuleConfiguration moduleConfig = null;
	protected BoardConfiguration boardConfig = null;
	private String cpu;
	private String module;
	private String baseBoard;
	/**
	 * Static, so a later Device, or any add call, overwrites the entry an earlier Device stored
	 * under the same key.
	 */
	protected static final LinkedHashMap<String, RegisterConfiguration> configurations = new LinkedHashMap<String, RegisterConfiguration>();

	/**
	 * Each part is looked up by its matching file name, and a null name skips that part. Every
	 * lookup is attempted even after one fails, so one exception can report several unknown parts;
	 * configurations that did load are already in the shared map when it is thrown.
	 */
	public Device(String CPU, String module, String baseBoard, String cpuFile,
			String moduleFile, String boardFile)
			throws UnSupportedDeviceException {
		this.cpu = CPU;
		this.module = module;
		this.baseBoard = baseBoard;
		// Collects failure messages. A space is added before the module and board texts, so when
		// only the board fails, the message starts with a space.
		String message = "";

		if (this.cpu != null) {
			try {
				this.cpuConfig = new CpuConfiguration(this.cpu, cpuFile);
				configurations.put("cpu", this.cpuConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + e.getMessage();
			}
		}
		if (this.module != null) {
			try {
				this.moduleConfig = new ModuleConfiguration(this.module,
						moduleFile);
				configurations.put("module", this.moduleConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + " " + e.getMessage();
			}
		}
		if (this.baseBoard != null) {
			try {
				this.boardConfig = new BoardConfiguration(this.baseBoard,
						boardFile);
				configurations.put("board", this.boardConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + " " + e.getMessage();
			}
		}
		// Any non-empty text means at least one named part was not found, and the whole Device is
		// rejected.
		if (!message.equals(""))
			throw new UnSupportedDeviceException(message);
	}

	/**
	 * Follows the same flow as the six-argument constructor, but each part is found by its own
	 * name: cpu "x9" loads key "reg_x9".
	 */
	public Device(String CPU, String module, String baseBoard)
			throws UnSupportedDeviceException {
		this.cpu = CPU;
		this.module = module;
		this.baseBoard = baseBoard;
		String message = "";

		if (this.cpu != null) {
			try {
				this.cpuConfig = new CpuConfiguration(this.cpu);
				configurations.put("cpu", this.cpuConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + e.getMessage();
			}
		}
		if (this.module != null) {
			try {
				this.moduleConfig = new ModuleConfiguration(this.module);
				configurations.put("module", this.moduleConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + " " + e.getMessage();
			}
		}
		if (this.baseBoard != null) {
			try {
				this.boardConfig = new BoardConfiguration(this.baseBoard);
				configurations.put("board", this.boardConfig);
			} catch (UnSupportedDeviceException e) {
				message = message + " " + e.getMessage();
			}
		}
		if (!message.equals(""))
			throw new UnSupportedDeviceException(message);
	}

	/**
	 * Copies this Device's fields back into the shared map for each part it was named with. A
	 * field set only through an add method is not copied when its name is null.
	 */
	private void parse() {
		if (this.cpu != null) {
			configurations.put("cpu", this.cpuConfig);
		}
		if (this.module != null) {
			configurations.put("module", this.moduleConfig);
		}
		if (this.baseBoard != null)
			configurations.put("board", this.boardConfig);
	}

	/**
	 * Returns this Device's own CPU configuration field; parse only refills the shared map.
	 */
	public CpuConfiguration getCPUConfiguration() {
		// Only an empty shared map triggers parse, for example when no Device has stored anything
		// yet; otherwise the map is left as other Devices filled it.
		if (configurations.size() == 0)
			parse();
		return this.cpuConfig;
	}

	public ModuleConfiguration getModuleConfiguration() {
		if (configurations.size() == 0)
			parse();
		return this.moduleConfig;
	}

	public BoardConfiguration getBoardConfiguration() {
		if (configurations.size() == 0)
			parse();
		return this.boardConfig;
	}

	/**
	 * Overwrites the shared "cpu" entry no matter which Device put it there, then updates this
	 * Device's field.
	 */
	public void addCPUConfiguration(CpuConfiguration config) {
		configurations.put("cpu", config);
		this.cpuConfig = config;
	}

	public void addModuleConfiguration(ModuleConfiguration config) {
		configurations.put("module", config);
		this.moduleConfig = config;
	}

	public void addBoardConfiguration(BoardConfiguration config) {
		configurations.put("board", config);
		this.boardConfig = config;
	}

	/**
	 * Null when no processor configuration is held; otherwise the name as set, in its original
	 * case.
	 */
	public String getCPUConfigurationName() {
		if (this.cpuConfig != null)
			return this.cpuConfig.getName();
		return null;
	}

	public String getModuleConfigurationName() {
		if (this.moduleConfig != null) {
			return this.moduleConfig.getName();
		}
		return null;
	}

	public String getBoardConfigurationName() {
		if (this.boardConfig != null) {
			return this.boardConfig.getName();
		}
		return null;
	}

	/**
	 * The list comes from the class-wide file map, so any held configuration gives the same
	 * result. With none held, the array is empty even if files exist.
	 */
	public String[] getAvailableCPUConfigurations() {
		if (this.cpuConfig != null)
			return this.cpuConfig.getAvailableConfigurations();
		return new String[0];
	}

	public String[] getAvailableModuleConfigurations() {
		if (this.moduleConfig != null)
			return this.moduleConfig.getAvailableConfigurations();
		return new String[0];
	}

	public String[] getAvailableBaseboardConfigurations() {
		if (this.boardConfig != null)
			return this.boardConfig.getAvailableConfigurations();
		return new String[0];
	}

	/**
	 * The group methods below forward to the held configuration. Without one, adds are dropped,
	 * lookups give null and listings give an empty array.
	 */
	public void addCPURegisterGroup(RegisterGroup regGroup) {
		if (this.cpuConfig != null)
			this.cpuConfig.addRegisterGroup(regGroup);
	}

	public RegisterGroup getCPURegisterGroup(String name) {
		if (this.cpuConfig != null)
			return this.cpuConfig.getRegisterGroup(name);
		return null;
	}

	public RegisterGroup[] getCPUAvailableRegisterGroups() {
		if (this.cpuConfig != null)
			return this.cpuConfig.getAvailableRegisterGroups();
		return new RegisterGroup[0];
	}

	public void addModuleRegisterGroup(RegisterGroup regGroup) {
		if (this.moduleConfig != null)
			this.moduleConfig.addRegisterGroup(regGroup);
	}

	public RegisterGroup getModuleRegisterGroup(String name) {
		if (this.moduleConfig != null)
			return this.moduleConfig.getRegisterGroup(name);
		return null;
	}

	public RegisterGroup[] getModuleAvailableRegisterGroups() {
		if (this.moduleConfig != null)
			return this.moduleConfig.getAvailableRegisterGroups();
		return new RegisterGroup[0];
	}

	public void addBoardRegisterGroup(RegisterGroup regGroup) {
		if (this.boardConfig != null)
			this.boardConfig.addRegisterGroup(regGroup);
	}

	public RegisterGroup getBoardRegisterGroup(String name) {
		if (this.boardConfig != null)
			return this.boardConfig.getRegisterGroup(name);
		return null;
	}

	public RegisterGroup[] getBoardAvailableRegisterGroups() {
		if (this.boardConfig != null)
			return this.boardConfig.getAvailableRegisterGroups();
		return new RegisterGroup[0];
	}

	/**
	 * Only Root elements count, and their configuration is routed by its runtime type. Other
	 * elements, and a Root whose configuration is null or of another type, are ignored.
	 */
	public void addChild(RegisterElement element) {
		if ((element instanceof Root)) {
			IRegisterConfiguration config = ((Root) element).getConfiguration();
			if ((config instanceof CpuConfiguration))
				addCPUConfiguration((CpuConfiguration) config);
			else if ((config instanceof ModuleConfiguration))
				addModuleConfiguration((ModuleConfiguration) config);
			else if ((config instanceof BoardConfiguration)) {
				addBoardConfiguration((BoardConfiguration) config);
			}
		}
	}
}
