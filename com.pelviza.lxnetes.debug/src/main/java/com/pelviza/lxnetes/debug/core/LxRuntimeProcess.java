package com.pelviza.lxnetes.debug.core;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * The process of a launch that is not a run on the target (the debugger's process): a local
 * process with its streams, as Eclipse runs it.
 */
public class LxRuntimeProcess extends RuntimeProcess {

	public LxRuntimeProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}
}
