package com.pelviza.workbench.core.registers.configuration;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Module register configurations. All files in the module register directory are indexed once,
 * when the class is initialized, and each instance reads one of them only when its groups are
 * first requested.
 */
public class ModuleConfiguration extends RegisterConfiguration{
	
	/**
	 * Stores the configurations File object with the name as key
	 * in an HashMap.
	 */
	protected final static HashMap<String, File> configurations = new HashMap<String, File>();

	static {
		// This runs after configurations is created, because static initializers run in source
		// order. init() fills that map and the shared elementClass table.
		ModuleConfiguration.init();
	}
	
	/**
	 * @see com.pelviza.workbench.core.registers.configuration.IRegisterConfiguration#getAvailableConfigurations()
	 */
	public String[] getAvailableConfigurations() {
		// Entries come out in HashMap order, not sorted. A suffix after the name is dropped, as in
		// the index, so "reg_abc1_v2.xml" is listed as "abc1".
		String[] configFiles = new String[ModuleConfiguration.configurations.size()];
		Iterator<File> files = ModuleConfiguration.configurations.values().iterator();
		String fileName ;
		Pattern p;
		Matcher m;
		int i = 0;
		while(files.hasNext()){
			fileName = files.next().getName();
			p = Pattern.compile("[a-zA-Z]+_([a-zA-Z0-9]+).*");
			m = p.matcher(fileName);
			if(m.matches()){
				// Group 1 drops the prefix: "reg_abc1.xml" gives "abc1", which is the form
				// getConfiguration expects.
				configFiles[i] = m.group(1);
			}
			i++;
		}
		return configFiles;
	}
	
	/**
	 * @see com.pelviza.workbench.core.registers.configuration.IRegisterConfiguration#getConfiguration(java.lang.String)
	 */
	public IRegisterConfiguration getConfiguration(String name) throws UnSupportedDeviceException{
		// Keys are stored in lowercase with the prefix, so "ABC1" and "abc1" both find "reg_abc1".
		File c = ModuleConfiguration.configurations.get((ModuleConfiguration.PREFIX + name).toLowerCase());
		if(c == null){
			throw new UnSupportedDeviceException("module " + name);
		}
		// The lookup is already done here, so this constructor skips it.
		return new ModuleConfiguration(c, name);
	}
	
	/**
	 * Protected constructor of the ModuleConfiguration class.
	 * 
	 * @param name the name of the device to get the configuration from.
	 * @throws UnSupportedDeviceException 
	 */
	protected ModuleConfiguration(String name) throws UnSupportedDeviceException{
		File c = ModuleConfiguration.configurations.get((ModuleConfiguration.PREFIX + name).toLowerCase());
		if(c == null){
			throw new UnSupportedDeviceException("module " + name);
		}
		confFile = c;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}
	
	/**
	 * Protected constructor of the ModuleConfiguration class.
	 * 
	 * @param name the name of the module.
	 * @param fileName the name of the file associated with the module.
	 * @throws UnSupportedDeviceException 
	 */
	protected ModuleConfiguration(String name, String fileName) throws UnSupportedDeviceException{
		// The file is found by fileName, while name is what the instance reports, so the two may
		// differ.
		File c = ModuleConfiguration.configurations.get((PREFIX + fileName).toLowerCase());
		if(c == null){
			throw new UnSupportedDeviceException("module " + name);
		}
		confFile = c;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}
	
	/**
	 * Protected constructor of the ModuleConfiguration class.
	 * 
	 * @param f the file passed to this method from a FileFilter.
	 * @param name the name of the module.
	 */
	protected ModuleConfiguration(File f, String name){
		// Takes the file as given, without checking it against the map.
		super();
		this.confFile = f;
		this.name = name;
		this.regGroups = new LinkedHashMap<String, RegisterGroup>();
	}
	
	/**
	 * @see com.pelviza.workbench.core.registers.configuration.RegisterConfiguration#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * @see com.pelviza.workbench.core.registers.configuration.IRegisterConfiguration#setName(java.lang.String)
	 * 
	 * Calling this method will alter the underlying File associated with the
	 * get methods here in ModuleConfiguration. If the name of the new device is
	 * invalid, an UnSupportedDeviceException is thrown.
	 * 
	 */
	@Override
	public void setName(String name) throws UnSupportedDeviceException{
		// The name is changed before the lookup, so after a failed call the name is the new one
		// and confFile is null. Register groups already parsed are kept, because parsing only runs
		// while regGroups is empty.
		this.name = name;
		this.confFile = ModuleConfiguration.configurations.get((PREFIX + name).toLowerCase());
		if(this.confFile == null){
			throw new UnSupportedDeviceException("module " + name);
		}
	}
	
	/**
	 * Adds all existing files of the list whose names match to the
	 * available configurations.
	 * 
	 * @param files the list representing all of the configuration files in this project.
	 * @param m A Matcher object to filter the files
	 */
	private static void fillConfiguration(List<?> files, Matcher m){
		Iterator<?> iter = files.listIterator();
		File f;
		while(iter.hasNext()){
			f = (File)iter.next();
			// One matcher is reused by resetting it for each file. Only files that still exist are
			// added, and a later file with the same key replaces an earlier one.
			if(m.reset(f.getName()).matches() && f.exists()){
				// "Reg_Abc1_v2.xml" is stored under "reg_abc1", because group 1 stops at the first
				// character after the underscore that is not a letter or digit.
				ModuleConfiguration.configurations.put(m.group(1).toLowerCase(), f);
			}
		}
	}
	
	/**
	 * Reads the module configuration files and adds them to the list
	 * of available configurations.
	 */
	private static void fillConfigurations(Matcher m){
		List<?> files = RegisterConfigurationFileFilter.getModuleConfigurationFiles();
		ModuleConfiguration.fillConfiguration(files, m);
	}
	
	@SuppressWarnings("unchecked")
	private static void init(){
		// The directory is scanned first, so the file index is filled even if the reflection below
		// fails.
		Pattern p = Pattern.compile("([a-zA-Z]+_[a-zA-Z0-9]+).*");
		Matcher m = p.matcher("");
		ModuleConfiguration.fillConfigurations(m);
		try{
			// Every setter takes one String, because the parser passes attribute values as text.
			Class[] paramTypes = {Class.forName("java.lang.String")};
			
			/*
			 * Load element Root
			 */
			Class<?> root = Class.forName("com.pelviza.workbench.core.registers.configuration.Root");
			// Keys of the form "tag>attribute" map to a setter Method, and a key of just "tag"
			// maps to the Class the parser creates for that element. Tags with no Class entry,
			// such as the root tag, apply their attributes to the current element.
			elementClass.put("register_configuration>label", root.getMethod("setName", paramTypes));
			elementClass.put("register_configuration>desc", root.getMethod("setDescription", paramTypes));
			elementClass.put("register_configuration>baseaddr", root.getMethod("setBaseAddress", paramTypes));
			elementClass.put("register_configuration>reg_len", root.getMethod("setRegLength", paramTypes));
			
			/*
			 * Load element RegisterGroup
			 */
			Class<?> registerGroup = Class.forName("com.pelviza.workbench.core.registers.configuration.RegisterGroup");
			elementClass.put("reg_group", registerGroup);
			elementClass.put("reg_group>desc", registerGroup.getMethod("setName", paramTypes));
			elementClass.put("reg_group>reg_len", registerGroup.getMethod("setRegLength", paramTypes));
			elementClass.put("reg_group>gaddr", registerGroup.getMethod("setGroupAddress", paramTypes));
			elementClass.put("reg_group>goffset", registerGroup.getMethod("setGroupOffset", paramTypes));
			
			/*
			 * Load element Register
			 */
			Class<?> register = Class.forName("com.pelviza.workbench.core.registers.configuration.Register");
			elementClass.put("reg", register);
			elementClass.put("reg>name", register.getMethod("setName", paramTypes));
			elementClass.put("reg>mnemonic", register.getMethod("setMnemonic", paramTypes));
			elementClass.put("reg>addr", register.getMethod("setAddress", paramTypes));
			elementClass.put("reg>offset", register.getMethod("setOffset", paramTypes));
			elementClass.put("reg>comment", register.getMethod("setComment", paramTypes));
			elementClass.put("reg>reg_len", register.getMethod("setLength", paramTypes));
			
			/*
			 * Load element BitField
			 */
			Class<?> bitField = Class.forName("com.pelviza.workbench.core.registers.configuration.BitField");
			elementClass.put("bitfield", bitField);
			elementClass.put("bitfield>start", bitField.getMethod("setStart", paramTypes));
			elementClass.put("bitfield>end", bitField.getMethod("setEnd", paramTypes));
			elementClass.put("bitfield>access", bitField.getMethod("setAccessType", paramTypes));
			elementClass.put("bitfield>reset", bitField.getMethod("setResetValue", paramTypes));
			elementClass.put("bitfield>comment", bitField.getMethod("setComment", paramTypes));
		}catch(Exception e){
			// Any failure is logged, and the mappings not yet added stay missing.
			WorkbenchPlugin.logError(null, e);
		}
	}
}
