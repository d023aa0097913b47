package com.pelviza.addp.gui.authentication;

/**
 * An interface used to handle a callback for password entry
 */
public interface PasswordListener {
	/**
	 * Gives the callback the password.
	 *
	 * @param password The password as bytes
	 * @return The result reported back to the caller of the callback
	 */
	public boolean givePassword(byte[] password);
}
