/*
 * Checked exception for transfer failures that holds only a message, a cause, or both.
 */
package com.pelviza.lxnetes.internal;

public class RemoteTransferException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteTransferException(String s) {
		super(s);
	}

	public RemoteTransferException(String s, Throwable cause) {
		super(s, cause);
	}

	public RemoteTransferException(Throwable cause) {
		super(cause);
	}
}
