/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.HashMap;
import java.util.Map;

/** The properties the custom wizard pages publish, by page id and key. */
public class MBSCustomPageManager {

	private static final Map<String, Map<String, Object>> properties = new HashMap<String, Map<String, Object>>();

	public static synchronized void addPageProperty(String pageID, String key, Object value) {
		properties.computeIfAbsent(pageID, id -> new HashMap<String, Object>()).put(key, value);
	}

	static synchronized void removePageProperties(String pageID) {
		properties.remove(pageID);
	}

	/** The value published under the key, or null. */
	public static synchronized Object getPageProperty(String pageID, String key) {
		Map<String, Object> page = properties.get(pageID);
		return page == null ? null : page.get(key);
	}
}
