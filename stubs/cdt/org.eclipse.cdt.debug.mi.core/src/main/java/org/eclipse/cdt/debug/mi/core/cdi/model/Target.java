/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core.cdi.model;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDIAddressLocation;
import org.eclipse.cdt.debug.core.cdi.ICDIFunctionLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILineLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;
import org.eclipse.cdt.debug.core.cdi.model.ICDIBreakpoint;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;

/**
 * A program debugged through gdb/mi (its MISession): breakpoints are gdb's, Resume continues,
 * Suspend interrupts, Terminate ends gdb, which ends the program and so gdbserver. gdb's *running
 * and *stopped records make it running or suspended; when the program has ended gdb is told to
 * end, and gdb's end terminates the target. Each change is a debug event (ICDITarget).
 */
public class Target implements ICDITarget {

	private final MISession session;
	private final RuntimeOptions options = new RuntimeOptions();
	private TargetConfiguration configuration = new TargetConfiguration(this);
	private volatile boolean suspended;
	private volatile boolean terminated;
	/** Where gdb last stopped: function, and file and line when it knows them. */
	private String where;

	/** Starts gdb with this command line. */
	public Target(String[] gdb) throws IOException {
		session = new MISession(gdb, this::record);
	}

	/** The gdb/mi session of the target. */
	public MISession getMISession() {
		return session;
	}

	/** The debugged program's local process: none, gdbserver runs it on the target. */
	public Process getProcess() {
		return null;
	}

	/** What the target supports: Suspend only when the configuration does. */
	public void setConfiguration(TargetConfiguration configuration) {
		this.configuration = configuration;
	}

	/** Tells the target it is suspended (or not), as gdb's records would. */
	public void setSupended(boolean suspended) {
		changed(suspended, DebugEvent.CLIENT_REQUEST);
	}

	private void record(String record) {
		if (record == null) {
			terminated = true;
			changed(false, DebugEvent.UNSPECIFIED);
		} else if (record.startsWith("=thread-group-exited")) //$NON-NLS-1$
			session.exit();
		else if (record.startsWith("*running")) //$NON-NLS-1$
			changed(false, DebugEvent.CLIENT_REQUEST);
		else if (record.startsWith("*stopped") && !record.startsWith("*stopped,reason=\"exited")) { //$NON-NLS-1$ //$NON-NLS-2$
			String file = MISession.value(record, "file"); //$NON-NLS-1$
			where = MISession.value(record, "func") + (file == null ? "" : ", " + file + ":" + MISession.value(record, "line")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			changed(true, "breakpoint-hit".equals(MISession.value(record, "reason")) ? DebugEvent.BREAKPOINT : DebugEvent.CLIENT_REQUEST); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void changed(boolean suspended, int detail) {
		synchronized (this) {
			this.suspended = suspended;
			notifyAll();
		}
		DebugEvent event = new DebugEvent(this, terminated ? DebugEvent.TERMINATE : suspended ? DebugEvent.SUSPEND : DebugEvent.RESUME, detail);
		event.setData(where);
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
	}

	public ICDILineLocation createLineLocation(String file, int line) {
		return new ICDILineLocation() {
			public String toString() {
				return file + ":" + line; //$NON-NLS-1$
			}
		};
	}

	public ICDIFunctionLocation createFunctionLocation(String file, String function) {
		return new ICDIFunctionLocation() {
			public String toString() {
				return file == null ? function : file + ":" + function; //$NON-NLS-1$
			}
		};
	}

	public ICDIBreakpoint setAddressBreakpoint(int type, ICDIAddressLocation location, Object condition, boolean deferred) throws CDIException {
		return breakpoint(type, location);
	}

	public ICDIBreakpoint setFunctionBreakpoint(int type, ICDIFunctionLocation location, Object condition, boolean deferred) throws CDIException {
		return breakpoint(type, location);
	}

	public ICDIBreakpoint setLineBreakpoint(int type, ICDILineLocation location, Object condition, boolean deferred) throws CDIException {
		return breakpoint(type, location);
	}

	/** A gdb breakpoint at the location, temporary when the type says so. */
	private ICDIBreakpoint breakpoint(int type, ICDILocation location) throws CDIException {
		session.command("-break-insert " + ((type & ICDIBreakpoint.TEMPORARY) != 0 ? "-t " : "") + location); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new ICDIBreakpoint() {
		};
	}

	public ICDIRuntimeOptions getRuntimeOptions() {
		return options;
	}

	public boolean canResume() {
		return suspended;
	}

	public boolean canSuspend() {
		return !suspended && !terminated && configuration.supportsSuspend();
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void resume() throws DebugException {
		command("-exec-continue"); //$NON-NLS-1$
	}

	public void suspend() throws DebugException {
		command("-exec-interrupt"); //$NON-NLS-1$
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * Ends gdb, which ends the suspended program (a running one is interrupted first, as gdb would
	 * leave it running); gdb's end then terminates the target.
	 */
	public void terminate() throws DebugException {
		if (!suspended && !terminated)
			suspend();
		synchronized (this) {
			long end = System.currentTimeMillis() + 10000;
			try {
				while (!suspended && !terminated && System.currentTimeMillis() < end)
					wait(1000);
			} catch (InterruptedException e) {
				// ends gdb at once
			}
		}
		if (!terminated)
			session.exit();
	}

	private void command(String command) throws DebugException {
		try {
			session.command(command);
		} catch (CDIException e) {
			throw new DebugException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.mi.core", DebugException.TARGET_REQUEST_FAILED, e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Kept, not sent: gdb cannot give them to a program that gdbserver started, whose arguments
	 * and environment are on gdbserver's command line.
	 */
	private static class RuntimeOptions implements ICDIRuntimeOptions {
		String[] arguments;
		Properties environment;
		String workingDirectory;

		public void setArguments(String[] args) {
			arguments = args;
		}

		public void setEnvironment(Properties props) {
			environment = props;
		}

		public void setWorkingDirectory(String wd) {
			workingDirectory = wd;
		}
	}
}
