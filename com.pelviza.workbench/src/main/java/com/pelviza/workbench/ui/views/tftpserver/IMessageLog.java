package com.pelviza.workbench.ui.views.tftpserver;

/**
 * This interface defines the methods to write the messages in the log console.
 */
public interface IMessageLog {
	
	/**
	 * Logs a message.
	 * 
	 * @param message Message to write to the log.
	 */
	public void log(Object message);
	
	/**
	 * Refreshes the log.
	 */
	public void refresh();
}
