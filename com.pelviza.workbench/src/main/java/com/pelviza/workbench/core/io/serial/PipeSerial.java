/*
 * Passes parsed serial output to a console on the SWT display thread, appending each wrapped
 * string, or disconnecting the console when the array is null.
 */
package com.pelviza.workbench.core.io.serial;

import com.pelviza.workbench.core.io.IConsole;
import com.pelviza.workbench.core.io.StringWrapper;

import org.eclipse.swt.widgets.Display;

public class PipeSerial {
	private IConsole serialConsole;

	public PipeSerial(IConsole serialConsole) {
		this.serialConsole = serialConsole;
	}

	public void writeConsole(final StringWrapper answer[]) {
		if (!serialConsole.isDisposed()) {

			// syncExec blocks the caller until the UI thread runs this, and disposal is checked
			// again there since the console may close meanwhile.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!serialConsole.isDisposed() && answer != null)
						for (int i = 0; i < answer.length; i++) {
							serialConsole.addText(answer[i]);
						}
					else if (!serialConsole.isDisposed() && answer == null)
						serialConsole.disconnect();
				}
			});
		}
	}
}
