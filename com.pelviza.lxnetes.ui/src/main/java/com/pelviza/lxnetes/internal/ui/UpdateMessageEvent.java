package com.pelviza.lxnetes.internal.ui;

import java.util.EventObject;

import org.eclipse.jface.viewers.Viewer;

/**
 * Captures the information sent to an {@code IUpdateMessageListener}.
 * 
 */
public class UpdateMessageEvent extends EventObject {

	/**
	 * Generated serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Severity 1 is skipped. The constructor does not check that severity is one of these values.
	 */
	public static final int INFO = 0;
	public static final int WARNING = 2;
	public static final int ERROR = 3;

	protected String message;
	protected int severity;

	/**
	 * Builds an UpdateMessageEvent with the specified parameters.
	 * 
	 * @param source The source of the event.
	 * @param newMessage The message included in this event.
	 * @param severity The severity of the event.
	 */
	public UpdateMessageEvent(Viewer source, String newMessage, int severity) {
		// EventObject rejects a null source with IllegalArgumentException, so a Viewer is
		// required.
		super(source);
		this.message = newMessage;
		this.severity = severity;
	}

	/**
	 * @return Returns the message of the UpdateMessageEvent.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return Returns the severity of the UpdateMessageEvent.
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * @return Returns the Viewer that throws this UpdateMessageEvent.
	 */
	public Viewer getViewer() {
		// The cast holds because the only constructor accepts a Viewer as the source.
		return (Viewer) getSource();
	}
}
