/*
 * Text cell editor that reads and writes register values through a remote command launcher, which
 * connect creates or reuses and which the load and write methods then require.
 */
package com.pelviza.lxnetes.internal.ui.registers;

import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.ui.registers.AbstractRegisterTextCellEditor;

import org.eclipse.swt.widgets.Composite;

public class RegisterTextCellEditor extends AbstractRegisterTextCellEditor {
	
	private RemoteCommandLauncher launcher;
	
	public RegisterTextCellEditor(Composite parent) {
		super(parent);
	}
	
	public boolean connect() {
		// An existing launcher is reused only while it is still connected; otherwise a new one is
		// taken from the current remote configuration.
		if (launcher == null || !launcher.isConnected())
			launcher = RemoteCommandLauncher.connectToCurrent();
		if (launcher == null) {
			setError("There is no current remote configuration"); //$NON-NLS-1$
			return false;
		}
		if (!launcher.isConnected())
			setError(launcher.getErrorMessage());
		return launcher.isConnected();
	}
	
	public boolean disconnect() {
		if (!launcher.disconnect())
		   setError(launcher.getErrorMessage());
		// Returns the connection state after the attempt, so true means the launcher is still
		// connected.
		return launcher.isConnected();
	}
	
	public String getConnectionErrorMessage() {
		if (launcher != null) 
			return launcher.getErrorMessage();
		return null;
	}
	
	public String loadRegisterValue(Register mReg) {
		return launcher.loadRegisterValue(mReg.getAddress(), mReg.getLength(), 1); 
	}
	
	public boolean writeRegisterValue(Register mReg) {
		return launcher.writeRegisterValue(mReg.getAddress(), mReg.getLength(), mReg.getRegValue(), 1);
	}
}
