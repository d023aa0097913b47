package com.pelviza.lxnetes.debug.core;

import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.cdi.model.TargetConfiguration;

/**
 * Target configuration of a Linux (LxNet or embedded distribution) application
 * running on a target platform.
 */
public class LxAppTargetConfiguration extends TargetConfiguration {

	/**
	 * Instantiates a new Linux application target configuration.
	 * 
	 * @param target The parent Target.
	 */
	public LxAppTargetConfiguration(Target target) {
		super(target);
	}
	
	/** 
	 * @see TargetConfiguration#supportsDisconnect()
	 */
	public boolean supportsDisconnect() {
		// Returning false means the debugger offers no disconnect for this target.
		return false;
	}

	/**
	 * @see TargetConfiguration#supportsRestart()
	 */
	public boolean supportsRestart() {
		// Returning false means the debugger offers no restart for this target.
		return false;
	}
}
