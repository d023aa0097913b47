package com.pelviza.workbench.core.io.telnet;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.IConsole;
import com.pelviza.workbench.core.io.StringWrapper;

import org.eclipse.ui.IWorkbench;

/**
 * This class is an "intermediary" between telnet handling
 * and console. This class don't need no codification.
 */
public class PipeTelnet 
{
	/**
	 * @uml.property  name="remoteConsole"
	 * @uml.associationEnd  
	 */
	private IConsole remoteConsole;
	
	/**
	 * Command send
	 */
	String cmd;
	
	/**
	 * Not read or written anywhere in this file; callers set it directly.
	 */
	public boolean pack = false;
	
	public PipeTelnet(IConsole remoteConsole)
	{
		this.remoteConsole = remoteConsole;
	}
	
	/**
	 * Writes the inStream of the telnet for a console.
	 */
	public void writeConsole(final StringWrapper[] answer)
	{
		if (!remoteConsole.isDisposed())
		{
			IWorkbench workbench = WorkbenchPlugin.getDefault().getWorkbench();
			// syncExec blocks the calling read thread until the UI thread has added the text. This
			// keeps chunks in order.
			workbench.getDisplay().syncExec
			(
					new Runnable() {
						public void run()
						{
							// Disposal is checked again because the console can be disposed before
							// the UI thread runs this.
							if (!remoteConsole.isDisposed() && answer != null)
							{							
								for ( int i = 0; i < answer.length ; i++)
								{
									remoteConsole.addText(answer[i]);
								}
							}
							else
							{
								// A null answer means the host closed the connection, so the
								// console is told to disconnect.
								if (!remoteConsole.isDisposed() && answer == null)
									remoteConsole.disconnect();
							}			
						}
					}
			);
		}
		
	}

}
