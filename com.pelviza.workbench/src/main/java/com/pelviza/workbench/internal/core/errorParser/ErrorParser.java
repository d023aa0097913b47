/*
 * Wraps an extension configuration element as an error parser: id, name, pattern and type are read
 * straight from the element on each call, while the three optional actions (help, popup, property
 * page) come from child elements read lazily. Each open method reads its child once, caches the
 * values and sets an init flag, and later calls only recheck the cache. Each matching getter calls
 * its open method first, so it triggers that lookup and returns null, or -1 for the dialog type,
 * unless the action is fully configured.
 */
package com.pelviza.workbench.internal.core.errorParser;

import com.pelviza.workbench.core.errorParser.IActionErrorParser;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ErrorParser backed by an extension configuration element.
 */
public class ErrorParser implements IActionErrorParser {

   private static final String INFORMATION_STRING = "information";
   private static final String WARNING_STRING = "warning";
   private static final String ERROR_STRING = "error";


   private String helpPluginId = null;
   private String hRef = null;

   /**
    * Dialog type code set by openMessageDialog: 0 information, 1 warning, 2 error, -1 unset or
    * unrecognized.
    */
   private int type = -1;
   private String message = null;

   private String pageId = null;
   
   /**
    * Each flag is set once its open method has read the child element, so later calls use only the
    * cached fields.
    */
   private boolean initHelp = false;
   private boolean initPropertyPage = false;
   private boolean initMessageDialog = false;

   private IConfigurationElement fElement;

   /**
    * Creates a new ErrorParser for the given Configuration element.
    *
    * @param element
    *           the configuration element describing the parser
    **/
   public ErrorParser(IConfigurationElement element) {
      setConfigurationElement(element);
   }

   /**
    * Save configuration Element
    *
    * @param element
    */
   private void setConfigurationElement(IConfigurationElement element) {
      this.fElement = element;
   }

   /**
    * Get Configuration Element
    *
    * @return IConfigurationElement
    */
   protected IConfigurationElement getConfigurationElement() {
      return fElement;
   }

   @Override
   public String getId() {
      return fElement.getAttribute("id");
   }

   @Override
   public String getName() {
      return fElement.getAttribute("name");
   }

   @Override
   public String getErrorPattern() {
      return fElement.getAttribute("pattern");
   }

   @Override
   public String getType() {
      return fElement.getAttribute("type");
   }

   @Override
   public String getHelpHref() {
   	// Calls openHelp first so the help fields are loaded before being read; returns null unless
   	// both plugin id and href are non-empty.
   	if (openHelp()) {
   		return hRef;
   	} else {
   		return null;
   	}
   }

	@Override
	public String getHelpPluginId() {
		if (openHelp()) {
			return helpPluginId;
		} else {
			return null;
		}
	}

	@Override
	public String getMessageDialogMessage() {
   	if (openMessageDialog()) {
   		return message;
   	} else {
   		return null;
   	}
	}

	@Override
	public int getMessageDialogType() {
   	// Returns -1, not the cached type, whenever the popup is incomplete.
   	if (openMessageDialog()) {
   		return type;
   	} else {
   		return -1;
   	}
	}

	@Override
	public String getPropertyPageId() {
   	if (openProperties()) {
   		return pageId;
   	} else {
   		return null;
   	}
	}

	@Override
	public boolean openHelp() {
		
		// After the first call, the answer comes from the cached fields alone; the element is not
		// read again.
		if (initHelp) {
			if (helpPluginId != null && helpPluginId.length() > 0 && hRef != null && hRef.length() > 0) {
				return true;
			}
			return false;
		}
		
		// The flag is set before reading, so a missing or incomplete child fixes the result at
		// false for every later call.
		initHelp = true;
		// Only the first openHelp child is used; any others are ignored.
		IConfigurationElement openHelp[] = fElement.getChildren("openHelp");
		if (openHelp != null && openHelp.length > 0) {
			helpPluginId = openHelp[0].getAttribute("pluginId");
			hRef = openHelp[0].getAttribute("href");

			if (helpPluginId != null && helpPluginId.length() > 0
					&& hRef != null && hRef.length() > 0) {
				return true;
			}

		} 
	
		return false;


	}

	@Override
	public boolean openMessageDialog() {
		
		if (initMessageDialog) {
			if (message != null && message.length() > 0 && type != -1) {
				return true;
			}
			return false;
		}
		
		initMessageDialog = true;
		IConfigurationElement showPopup[] = fElement.getChildren("showPopup");
		if (showPopup != null && showPopup.length > 0) {
			String typeString = showPopup[0].getAttribute("type");
			message = showPopup[0].getAttribute("message");

			// Both type and message must be non-empty; on this early return type stays -1, so the
			// cached check also yields false.
			if (typeString == null || typeString.length() == 0
					|| message == null || message.length() == 0) {
				return false;
			}

			// An unrecognized string such as "fatal" maps to -1, so the popup counts as not
			// openable even though the message stays cached.
			type = getType(typeString);
			if (type != -1) {
				return true;
			} 
		}

		return false;

	}

	@Override
	public boolean openProperties() {
		
		if (initPropertyPage) {
			if (pageId != null && pageId.length() > 0) {
				return true;
			}
			return false;
		}
		
		initPropertyPage = true;
		IConfigurationElement openPropertyPage[] = fElement.getChildren("openPropertyPage");
		if (openPropertyPage != null && openPropertyPage.length > 0) {
			pageId = openPropertyPage[0].getAttribute("pageId");
			if (pageId != null && pageId.length() > 0) {
				return true;
			}
		} 
	
		return false;

	}

	/**
	 * Convert type from String to int
	 *
	 * @param typeString
	 * @return int type
	 */
	private int getType(String typeString) {

		// Matching is exact and case-sensitive: "Warning" gives -1.
		int type = -1;

		if (typeString.equals(INFORMATION_STRING)) {
			type = 0;
		} else if (typeString.equals(WARNING_STRING)) {
			type = 1;
		} else if (typeString.equals(ERROR_STRING)) {
			type = 2;
		}

		return type;

	}
	
}
