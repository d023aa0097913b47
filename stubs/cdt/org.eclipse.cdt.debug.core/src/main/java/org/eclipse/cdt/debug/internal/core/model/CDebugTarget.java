/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target CDIDebugModel adds to a launch for a CDI target: shown in the Debug view with
 * its state (where it is suspended), its Resume, Suspend and Terminate those of the CDI target,
 * whose debug events it passes on as its own. Plain: no threads, stack frames, variables,
 * breakpoints or memory (CDT's C/C++ debug model is not rebuilt).
 */
public class CDebugTarget extends DebugElement implements IDebugTarget, IDebugEventSetListener {

	private final ILaunch launch;
	private final ICDITarget target;
	private final String name;
	private final IProcess process;
	private String state;

	public CDebugTarget(ILaunch launch, ICDITarget target, String name, IProcess process) {
		super(null);
		this.launch = launch;
		this.target = target;
		this.name = name;
		this.process = process;
		state = target.isSuspended() ? " (Suspended)" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		DebugPlugin.getDefault().addDebugEventListener(this);
		launch.addDebugTarget(this);
		fireCreationEvent();
	}

	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			if (event.getSource() != target)
				continue;
			if (event.getKind() == DebugEvent.SUSPEND)
				state = " (Suspended at " + event.getData() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (event.getKind() == DebugEvent.RESUME)
				state = " (Running)"; //$NON-NLS-1$
			else if (event.getKind() == DebugEvent.TERMINATE) {
				state = ""; //$NON-NLS-1$
				DebugPlugin.getDefault().removeDebugEventListener(this);
			}
			fireEvent(new DebugEvent(this, event.getKind(), event.getDetail()));
		}
	}

	public String getName() {
		return name + state;
	}

	public IProcess getProcess() {
		return process;
	}

	public IThread[] getThreads() {
		return new IThread[0];
	}

	public boolean hasThreads() {
		return false;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public String getModelIdentifier() {
		return CDIDebugModel.getPluginIdentifier();
	}

	public boolean canTerminate() {
		return target.canTerminate();
	}

	public boolean isTerminated() {
		return target.isTerminated();
	}

	public void terminate() throws DebugException {
		target.terminate();
	}

	public boolean canResume() {
		return target.canResume();
	}

	public boolean canSuspend() {
		return target.canSuspend();
	}

	public boolean isSuspended() {
		return target.isSuspended();
	}

	public void resume() throws DebugException {
		target.resume();
	}

	public void suspend() throws DebugException {
		target.suspend();
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
		notSupported("Disconnect", null); //$NON-NLS-1$
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		notSupported("Memory", null); //$NON-NLS-1$
		return null;
	}
}
