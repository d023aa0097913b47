package com.pelviza.lxnetes.debug.internal.ui;

/**
 * Attributes of the LxNETES launch configurations (application and kernel) and their default
 * values.
 */
public interface LxLaunchConfigurationConstants {

	/** Whether the launch uses the current remote (target) configuration. */
	String ATTR_USE_CURRENT_REMOTE_CONFIG = "com.pelviza.lxnetes.debug.USE_CURRENT_REMOTE_CONFIG"; //$NON-NLS-1$
	/** The name of the remote configuration the launch uses. */
	String ATTR_REMOTE_CONFIGURATION_NAME = "com.pelviza.lxnetes.debug.REMOTE_CONFIGURATION_NAME"; //$NON-NLS-1$
	/** The processor architecture of the remote configuration. */
	String ATTR_REMOTE_TARGET_ARCH = "com.pelviza.lxnetes.debug.REMOTE_TARGET_ARCH"; //$NON-NLS-1$
	/** The folder of the target the program is copied to. */
	String ATTR_REMOTE_TRANSFER_DIR = "com.pelviza.lxnetes.debug.REMOTE_TRANSFER_DIR"; //$NON-NLS-1$
	/** Whether the connection (host, telnet port) comes from the remote configuration. */
	String ATTR_USE_DEFAULT_CONNECTION = "com.pelviza.lxnetes.debug.USE_DEFAULT_CONNECTION"; //$NON-NLS-1$
	/** Whether the gdbserver port is the default one. */
	String ATTR_USE_DEFAULT_GDB_CONNECTION = "com.pelviza.lxnetes.debug.USE_DEFAULT_GDB_CONNECTION"; //$NON-NLS-1$
	/** Whether the launch's own connection settings override the remote configuration's. */
	String ATTR_OVERRIDE_CONNECTION = "com.pelviza.lxnetes.debug.OVERRIDE_CONNECTION"; //$NON-NLS-1$
	/** The telnet port of the target. */
	String ATTR_TCP_CONNECTION_PORT = "com.pelviza.lxnetes.debug.TCP_CONNECTION_PORT"; //$NON-NLS-1$
	/** The host serial port of the target's console. */
	String ATTR_HOST_CONSOLE_SERIAL_PORT = "com.pelviza.lxnetes.debug.HOST_CONSOLE_SERIAL_PORT"; //$NON-NLS-1$
	/** The baud rate of the host serial port. */
	String ATTR_HOST_SERIAL_PORT_SPEED = "com.pelviza.lxnetes.debug.HOST_SERIAL_PORT_SPEED"; //$NON-NLS-1$

	boolean USE_CURRENT_REMOTE_CONFIG = true;
	boolean USE_DEFAULT_CONNECTION_VAL_DEFAULT = true;
	boolean USE_DEFAULT_GDB_CONNECTION_VAL_DEFAULT = true;
	boolean USE_TCP_DEFAULT = true;
	int TCP_CONNECTION_PORT_DEFAULT = 23;
	/** The port gdbserver listens on for an application. */
	int GDB_APP_CONNECTION_PORT_DEFAULT = 10000;
	/** The port of the kernel's debugger (kgdb over Ethernet). */
	int GDB_KERNEL_CONNECTION_PORT_DEFAULT = 6443;
}
