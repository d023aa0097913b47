/*
 * Picks the process wrapper from the "launch.mode" attribute. Mode "run" gets a
 * RemoteRuntimeProcess tagged with a remote process type, and any other or missing mode gets an
 * LxRuntimeProcess.
 */
package com.pelviza.lxnetes.debug.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

/**
 * Instances of this factory create a RuntimeProcess to monitor a running
 * remote process 
 */
public class RemoteProcessFactory implements IProcessFactory {
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IProcessFactory#newProcess(org.eclipse.debug.core.ILaunch, java.lang.Process, java.lang.String, java.util.Map)
	 */
	public IProcess newProcess(ILaunch launch, Process process,
			String label, Map attributes) {
		if (attributes == null) {
			// A missing map is replaced so the lookup and put below do not fail; the mode is then
			// null, so the LxRuntimeProcess branch is taken.
			attributes = new HashMap(1);
		}
		String mode = (String)attributes.get("launch.mode");
		if (mode != null && mode.equals("run")) {
			// The type is stored before construction because RemoteRuntimeProcess copies the
			// attributes when it is built.
			attributes.put(IProcess.ATTR_PROCESS_TYPE, "com.pelviza.lxnetes.debug.ui.remoteProcess");
			return new RemoteRuntimeProcess(launch, process, label, attributes);
		} else {
			return new LxRuntimeProcess(launch, process, label, attributes);
		}
	}
}
