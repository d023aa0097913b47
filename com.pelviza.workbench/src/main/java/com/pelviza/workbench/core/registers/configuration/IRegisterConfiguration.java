/*
 * Declares the register-group operations each configuration offers, plus the part keys that Device
 * also uses for its shared map.
 */
package com.pelviza.workbench.core.registers.configuration;

public abstract interface IRegisterConfiguration {
	public static final String CPU = "cpu";
	public static final String MODULE = "module";
	public static final String BOARD = "board";

	public abstract void addRegisterGroup(RegisterGroup regGroup);

	public abstract RegisterGroup getRegisterGroup(String name);

	public abstract RegisterGroup[] getAvailableRegisterGroups();
}
