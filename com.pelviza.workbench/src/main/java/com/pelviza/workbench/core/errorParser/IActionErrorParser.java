package com.pelviza.workbench.core.errorParser;

/**
 * One error parser contributed through the extension point. getType decides which
 * ErrorParserManager getter returns it.
 */
public interface IActionErrorParser {
	
	/** The error message does not match any known information */
	public static final int NO_TYPE = -1;
	/** Information error message type */
	public static final int INFORMATION = 0;
	/** Warn error message type */
	public static final int WARNING = 1;
	/** Error message type */
	public static final int ERROR = 2;
	
	/** Parser types */
	public static final String NETOS = "netos",		//$NON-NLS-1$
							   DEL = "del",			//$NON-NLS-1$
							   PYTHON = "python",	//$NON-NLS-1$
							   DIA = "dia";			//$NON-NLS-1$
	
	/**
	 * Get the ID of this error parser.
	 * 
	 * @return The ID of this error parser.
	 */
	public String getId();
	
	/**
	 * Get the name of this error parser.
	 * 
	 * @return The name of this error parser.
	 */
	public String getName();
	
	/**
	 * Get the error pattern of this error parser.
	 *
	 * @return The error pattern of this error parser.
	 */
	public String getErrorPattern();
	
	/**
	 * Get the type.
	 * 
	 * @return the type.
	 */
	public String getType();
	
	/**
	 * Get open help field.
	 * 
	 * @return open help field
	 */
	public boolean openHelp();
	
	/**
	 * Get plugin where help will be searched.
	 * 
	 * @return help plugin
	 */
	public String getHelpPluginId();
	
	/**
	 * Get the href to open.
	 * 
	 * @return help href
	 */
	public String getHelpHref();
	
	/**
	 * Get open properties field.
	 * 
	 * @return open properties
	 */
	public boolean openProperties();
	
	/**
	 * Get open properties page id.
	 * 
	 * @return open properties page id
	 */
	public String getPropertyPageId();

	/**
	 * Get open message dialog field.
	 * 
	 * @return open message dialog field
	 */
	public boolean openMessageDialog();
	
	/**
	 * Get message dialog type field.
	 * 
	 * @return message dialog type field
	 */
	public int getMessageDialogType();
	
	/**
	 * Get the message to be shown on the dialog.
	 * @return dialog message.
	 */
	public String getMessageDialogMessage();
}
