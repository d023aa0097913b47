package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.ui.dialogs.AbstractRegisterDetailsDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * RegisterDetailsDialog class for register objects.
 *
 */
public class RegisterDetailsDialog extends AbstractRegisterDetailsDialog {

	/**
	 * Constructor. Creates a new RegisterDetailsDialog.
	 * 
	 * @param shell Parent shell for this dialog.
	 * 
	 * @param shellTitle Title for the dialog's shell.
	 * @param title Title for this dialog.
	 * @param message Message for this dialog.
	 * @param imageCode Image code for this dialog.
	 * 
	 * @param register Opens the dialog with the data of this register.
	 */
	public RegisterDetailsDialog(Shell shell, String shellTitle, String title, String message,
			int imageCode, Register register) {
		super(shell, shellTitle, title, message, imageCode, register);
	}

	@Override
	protected void setHelpContext(Shell shell) {
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(shell, "com.pelviza.lxnetes.ui.reg_details_dialog");
	}

	@Override
	protected boolean writeRegisterValue(String value, IProgressMonitor monitor, Register register) {
		String answer = null;
		
		RemoteCommandLauncher rcl = connect();
		
		// One unit of work is reported for the connection attempt, whatever its outcome.
		monitor.worked(1);
		
		if (rcl == null){
			this.showError("Register not update: Error while trying to connect to the current" +
					" Remote Configuration");
			
			monitor.done();
			
			return false;
		}
		
		if (!rcl.isConnected()){
			this.showError(rcl.getErrorMessage());
				
			monitor.done();
				
			return false;
		}

		// Send the change register value command
		boolean success = rcl.writeRegisterValue(register.getAddress(),
												 register.getLength(),
												 value, 1);
		
		if (!success){
			this.showError(
				"Error while writting register " +
				register.getMnemonic() +
				" (" + register.getName() + "). " +
				rcl.getErrorMessage());
		
			rcl.disconnect();
		
			monitor.done();
			
			return false;
		}
		
		// Reads the register back after writing it, with the same address, length and trailing
		// argument 1 as the write.
		answer = rcl.loadRegisterValue(register.getAddress(), register.getLength(), 1);
		
		if (answer!= null){
			// Drops the first two characters and the last one, then uppercases. A 7-character
			// reply yields its middle four characters. A reply shorter than three characters makes
			// substring throw.
			answer = answer.substring(2, answer.length() - 1).toUpperCase();
			
			// Get the new register value and update the internal register object.
			boolean matches = answer.equalsIgnoreCase(value);
			if (matches){
				// Only a match, ignoring case, updates the local register. A mismatch returns false.
				register.setRegValue(answer);
			} else {
				this.showError(
						"Register " + register.getMnemonic() +
						" read back " + answer + " instead of " + value);
			}
			
			rcl.disconnect();
			monitor.done();
			
			return matches;
		}
		
		// Reached only when the readback returned null.
		this.showError(
				"Error refreshing register value: " +
				register.getMnemonic() +
				" (" + rcl.getErrorMessage() + ")");
		
		rcl.disconnect();
		monitor.done();
		
		return false;
	}
	
	/**
	 * Connect to current
	 * 
	 * @return The connected remote command launcher object.
	 */
	private RemoteCommandLauncher connect(){
		// Callers get either null or a connected launcher, never a disconnected one.
		RemoteCommandLauncher rcl = RemoteCommandLauncher.connectToCurrent();
		
		if (rcl == null)
			return null;

		if (!rcl.isConnected()){
			return null;
		}
		
		return rcl;
		
	}

}
