package com.pelviza.workbench.core.io;

/**
 * A console bound to a communication channel. The contract does not tie write or addText to the
 * connect state, so each implementation decides what happens to text while disconnected.
 */
public interface IConsole {
	
	/**
	 * Open the channel for communication.
	 */
	public void connect();
	
	/**
	 * Close the communication channel.
	 */
	public void disconnect();
	
	/**
	 * Returns the connect status.
	 * 
	 * @return true if the console is connected, false otherwise.
	 */
	public boolean isConnect();
	
	/**
	 * Add text to console
	 * 
	 * @param text describing StringWrapper object
	 */
	public void addText(StringWrapper text);

	/**
	 * Returns the disposable status.
	 * 
	 * @return true if the console is disposed, false otherwise.
	 */
	public boolean isDisposed();
	
	/**
	 * Display the specified text on the console.
	 * @param message the text to be shown on the console.
	 * @param append If true try to append the message to current console.
	 */
	void write(final String message, final boolean append);
	
	/**
	 * Returns the status of the show command toggle button.
	 * 
	 * @return The status of the show command toggle button.
	 */
	public boolean getShowCommand();
}
