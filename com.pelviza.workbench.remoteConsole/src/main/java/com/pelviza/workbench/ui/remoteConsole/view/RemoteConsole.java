package com.pelviza.workbench.ui.remoteConsole.view;

import com.pelviza.workbench.core.io.IConsole;
import com.pelviza.workbench.core.io.StringWrapper;
import com.pelviza.workbench.core.io.serial.JavaSerial;
import com.pelviza.workbench.core.io.serial.PipeSerial;
import com.pelviza.workbench.core.io.telnet.JavaTelnet;
import com.pelviza.workbench.core.io.telnet.PipeTelnet;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A console on the target: a shell of the target reached over telnet (JavaTelnet, PipeTelnet) or
 * over a host serial port (JavaSerial, PipeSerial, the line set with the preferences of
 * RemoteConsolePreferencePage). Once connected it runs the command it was given there, shows what
 * the target sends, and sends what is typed in it when it is the program's terminal.
 */
public class RemoteConsole implements IConsole {

	private final StyledText text;

	private String program;
	private String IP;
	private int port;
	private String prompt;
	private String cmd;
	private String user;
	private String password;
	private boolean usePty;
	private int timeout = JavaTelnet.DEFAULT_TIMEOUT;
	/** The host serial port; null for a console over telnet. */
	private String serialPort;
	private String baudrate;

	private JavaTelnet telnet;
	private JavaSerial serial;
	private boolean connect;
	private boolean showCommand = true;
	/** Whether the text up to the next line end is the echo of the command, which is not shown. */
	private boolean hideEcho;
	private Integer childPID;
	private IProcess process;

	public RemoteConsole(Composite parent) {
		text = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		// Nothing typed is inserted here: keys go to the target, which echoes them back. Only
		// characters are sent (Enter, Backspace as DEL and control keys included), as plain text.
		text.addVerifyKeyListener(e -> {
			e.doit = false;
			if (connect && usePty && e.character != 0)
				send(e.character == SWT.BS ? "\u007f" : String.valueOf(e.character)); //$NON-NLS-1$
		});
	}

	/**
	 * Connects to the target over telnet at IP and port, logs in with user and password when a
	 * user is given, and runs cmd in that shell.
	 */
	public void connect(String program, String IP, int port, String prompt, String cmd, String user, String password,
			boolean usePty, int timeout) {
		this.program = program;
		this.IP = IP;
		this.port = port;
		this.prompt = prompt;
		this.cmd = cmd;
		this.user = user;
		this.password = password;
		this.usePty = usePty;
		this.timeout = timeout;
		connect();
	}

	/**
	 * Connects to the target's shell on the host serial port at baudrate and runs cmd there; IP
	 * and port are the target's telnet address, where the program's PID is looked up.
	 */
	public void connect(String program, String serialPort, String baudrate, String prompt, String cmd, String IP,
			int port, boolean usePty) {
		this.serialPort = serialPort;
		this.baudrate = baudrate;
		connect(program, IP, port, prompt, cmd, null, null, usePty, JavaTelnet.DEFAULT_TIMEOUT);
	}

	public void connect() {
		try {
			if (serialPort == null) {
				telnet = new JavaTelnet(IP, port, prompt, timeout);
				login(telnet);
				telnet.setPipeOutput(new PipeTelnet(this));
			} else {
				IPreferenceStore store = RemoteConsolePlugin.getDefault().getPreferenceStore();
				serial = new JavaSerial(serialPort, baudrate, store.getString(RemoteConsolePlugin.DATA_BITS),
						store.getString(RemoteConsolePlugin.STOP_BITS), store.getString(RemoteConsolePlugin.PARITY),
						store.getString(RemoteConsolePlugin.FLOW_CONTROL), prompt,
						store.getString(RemoteConsolePlugin.LOCK_FILE_DIR), new PipeSerial(this));
				if (!serial.isConnect())
					throw new IOException("the serial line cannot be set"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			write("Not connected to " + (serialPort == null ? IP + ":" + port : serialPort) //$NON-NLS-1$ //$NON-NLS-2$
					+ (e.getMessage() != null ? ": " + e.getMessage() : "") + "\n", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			RemoteConsolePlugin.log("Remote console", e); //$NON-NLS-1$
			disconnect();
			return;
		}
		connect = true;
		if (cmd != null) {
			if (showCommand)
				write(prompt + " ", true); //$NON-NLS-1$
			hideEcho = !showCommand;
			send(cmd + "\r"); //$NON-NLS-1$
		}
	}

	/**
	 * Waits for the prompt, after the login and password requests when a user is given.
	 */
	private void login(JavaTelnet telnet) throws IOException, CoreException {
		long wait = timeout * 1000L;
		if (user != null && user.length() > 0) {
			telnet.newCommand(null, " login:", wait); //$NON-NLS-1$
			telnet.newCommand(user, "Password:", wait); //$NON-NLS-1$
			telnet.newCommand(password, prompt, wait);
		} else
			telnet.newCommand(null, prompt, wait);
	}

	private void send(String keys) {
		if (telnet != null)
			telnet.write(keys, 0);
		else
			serial.write(keys, 0);
	}

	/**
	 * Closes the channel, and ends the process shown for this console.
	 */
	public void disconnect() {
		connect = false;
		try {
			if (telnet != null)
				telnet.disconnect();
		} catch (IOException e) {
			// the target has already closed the connection
		}
		// a port that did not open has no streams to close
		if (serial != null && serial.isConnect())
			serial.disconnect();
		telnet = null;
		serial = null;
		IProcess ended = process;
		process = null;
		try {
			if (ended != null && ended.canTerminate())
				ended.terminate();
		} catch (CoreException e) {
			RemoteConsolePlugin.log("Remote console", e); //$NON-NLS-1$
		}
	}

	public boolean isConnect() {
		return connect;
	}

	public void addText(StringWrapper answer) {
		String string = answer.getString();
		if (hideEcho) {
			int end = string.indexOf('\n');
			hideEcho = end == -1;
			string = end == -1 ? "" : string.substring(end + 1); //$NON-NLS-1$
		}
		if (answer.getBell())
			text.getDisplay().beep();
		int backs = Math.min(answer.getBackSpacesNum(), text.getCharCount());
		if (backs > 0)
			text.replaceTextRange(text.getCharCount() - backs, backs, ""); //$NON-NLS-1$
		write(string, true);
	}

	public boolean isDisposed() {
		return text.isDisposed();
	}

	/**
	 * Shows message at the end of the console, or alone when append is false. A null message
	 * disconnects the target's shell from the console instead: typed keys no longer reach it, and
	 * the text shown stays.
	 */
	public void write(String message, boolean append) {
		if (message == null) {
			connect = false;
			return;
		}
		if (!append)
			text.setText(""); //$NON-NLS-1$
		text.append(message);
		text.setCaretOffset(text.getCharCount());
		text.setTopIndex(text.getLineCount() - 1);
	}

	public boolean getShowCommand() {
		return showCommand;
	}

	/** Whether the command the console runs is shown before its output. */
	public void setShowCommand(boolean showCommand) {
		this.showCommand = showCommand;
	}

	/**
	 * The PID of the program the console runs, looked up on the target (pidof) over a telnet
	 * connection of its own at the console's IP and port: the newest one when it runs more than
	 * once. Null when it does not run or the target cannot be reached.
	 */
	public Integer getChildProcessPID() {
		if (childPID == null && program != null) {
			JavaTelnet lookup = null;
			try {
				lookup = new JavaTelnet(IP, port, prompt, timeout);
				login(lookup);
				lookup.newCommand("pidof " + new File(program).getName(), prompt, timeout * 1000L); //$NON-NLS-1$
				for (String pid : lookup.answer.trim().split("\\s+")) //$NON-NLS-1$
					if (pid.matches("\\d+") && (childPID == null || Integer.parseInt(pid) > childPID)) //$NON-NLS-1$
						childPID = Integer.valueOf(pid);
			} catch (Exception e) {
				RemoteConsolePlugin.log("Remote console: PID of " + program, e); //$NON-NLS-1$
			} finally {
				try {
					if (lookup != null && lookup.isConnect())
						lookup.disconnect();
				} catch (IOException e) {
					// already closed by the target
				}
			}
		}
		return childPID;
	}

	/**
	 * The process of the launch that runs in this console; it is ended when the console
	 * disconnects.
	 */
	public void setProcess(IProcess process) {
		this.process = process;
	}

	public boolean setFocus() {
		return text.setFocus();
	}
}
