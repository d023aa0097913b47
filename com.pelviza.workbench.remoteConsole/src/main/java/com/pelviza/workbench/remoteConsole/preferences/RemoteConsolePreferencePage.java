package com.pelviza.workbench.remoteConsole.preferences;

import com.pelviza.workbench.core.io.serial.JavaSerial;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The serial line of the remote console over a host serial port (the port and baud rate are set
 * where the console is opened): data bits, stop bits, parity, flow control, and the folder of the
 * port's lock file.
 */
public class RemoteConsolePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public RemoteConsolePreferencePage() {
		super(GRID);
		setDescription("Serial line of the remote console:");
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(RemoteConsolePlugin.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(new ComboFieldEditor(RemoteConsolePlugin.DATA_BITS, "Data bits:", options(JavaSerial.DATA_BITS_OPTIONS), getFieldEditorParent()));
		addField(new ComboFieldEditor(RemoteConsolePlugin.STOP_BITS, "Stop bits:", options(JavaSerial.STOP_BITS_OPTIONS), getFieldEditorParent()));
		addField(new ComboFieldEditor(RemoteConsolePlugin.PARITY, "Parity:", options(JavaSerial.PARITY_OPTIONS), getFieldEditorParent()));
		addField(new ComboFieldEditor(RemoteConsolePlugin.FLOW_CONTROL, "Flow control:", options(JavaSerial.FLOW_CONTROL_OPTIONS), getFieldEditorParent()));
		addField(new DirectoryFieldEditor(RemoteConsolePlugin.LOCK_FILE_DIR, "Lock file folder:", getFieldEditorParent()));
	}

	/** Each option as both label and value. */
	private static String[][] options(String[] values) {
		String[][] options = new String[values.length][];
		for (int i = 0; i < values.length; i++)
			options[i] = new String[] { values[i], values[i] };
		return options;
	}
}
