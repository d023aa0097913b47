package com.pelviza.workbench.core.errorParser;

import com.pelviza.workbench.internal.core.errorParser.ErrorParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Builds one ErrorParser per configuration element of the "com.pelviza.workbench" errorParser
 * extension point, on first use. Each getter returns only the parsers whose type equals one of the
 * four IActionErrorParser type constants.
 */
public class ErrorParserManager extends PlatformObject {
	
	/**
	 * Null means the registry has not been read yet, or shutdown ran. The next getter then
	 * rebuilds the list from the registry.
	 */
	private List<IActionErrorParser> fAllErrorParser = null;
	
	public ErrorParserManager() {
		super();
	}
	
	/**
	 * Read the errorParser extension point and create all its error parsers.
	 * Only do this once.
	 */
	private synchronized void initializeErrorParserList() {
		// only do this once
		if (fAllErrorParser != null)
			return;

		// get the errorParser extension point
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.pelviza.workbench", "errorParser");
		// With no contributions this array is empty, and every getter returns an empty list.
		IConfigurationElement[] infos = extensionPoint.getConfigurationElements();
		
		// Create member list with right size.
		fAllErrorParser = new ArrayList<IActionErrorParser>(infos.length);
		ErrorParser errorParser = null;
		IConfigurationElement configurationElement = null;
		for (int i = 0; i < infos.length; i++) {
			configurationElement = infos[i];
			errorParser = new ErrorParser(configurationElement);
			fAllErrorParser.add(errorParser);
		}
	}
	
	/**
	 * Get NetOS types Error parsers list.
	 * 
	 * @return The NetOS errors parsers list.
	 */
	public List<IActionErrorParser> getNETOSErrorParser() {
		// Must run before iterating, because the list is null until it is loaded and again after
		// shutdown.
		initializeErrorParserList();
		ArrayList<IActionErrorParser> returnList = new ArrayList<IActionErrorParser>();
		Iterator<IActionErrorParser> iter = fAllErrorParser.iterator();
		IActionErrorParser errorParser;
		while (iter.hasNext()) {
			errorParser = iter.next();
			// Every parser must report a non-null type, or this throws NullPointerException. A
			// type matching none of the four constants is never returned by any getter.
			if (errorParser.getType().equals(IActionErrorParser.NETOS))
				returnList.add(errorParser);
		}
		// A new list is built on each call, so callers may add to or remove from it without
		// changing the cached parsers.
		return returnList;
	}
	
	/**
	 * Get DEL types Error parsers list.
	 * 
	 * @return The DEL errors parsers list.
	 */
	public List<IActionErrorParser> getDELErrorParser() {
		initializeErrorParserList();
		ArrayList<IActionErrorParser> returnList = new ArrayList<IActionErrorParser>();
		Iterator<IActionErrorParser> iter = fAllErrorParser.iterator();
		IActionErrorParser errorParser;
		while (iter.hasNext()) {
			errorParser = iter.next();
			if (errorParser.getType().equals(IActionErrorParser.DEL))
				returnList.add(errorParser);
		}
		return returnList;
	}
	
	/**
	 * Get Python types Error parsers list.
	 * 
	 * @return The Python errors parsers list.
	 */
	public List<IActionErrorParser> getPythonErrorParser() {
		initializeErrorParserList();
		ArrayList<IActionErrorParser> returnList = new ArrayList<IActionErrorParser>();
		Iterator<IActionErrorParser> iter = fAllErrorParser.iterator();
		IActionErrorParser errorParser;
		while (iter.hasNext()) {
			errorParser = iter.next();
			if (errorParser.getType().equals(IActionErrorParser.PYTHON))
				returnList.add(errorParser);
		}
		return returnList;
	}
	
	/**
	 * Get DIA types Error parsers list.
	 * 
	 * @return The DIA errors parsers list.
	 */
	public List<IActionErrorParser> getDiaErrorParser() {
		initializeErrorParserList();
		ArrayList<IActionErrorParser> returnList = new ArrayList<IActionErrorParser>();
		Iterator<IActionErrorParser> iter = fAllErrorParser.iterator();
		IActionErrorParser errorParser;
		while (iter.hasNext()) {
			errorParser = iter.next();
			if (errorParser.getType().equals(IActionErrorParser.DIA))
				returnList.add(errorParser);
		}
		return returnList;
	}
	
	private void clearAllErrorParsers() {
		if (fAllErrorParser != null)
			fAllErrorParser.clear();
		// Nulling the list, not just clearing it, makes the next getter re-read the extension
		// registry.
		fAllErrorParser = null;
	}
	
	/**
	 * Free all resources.
	 */
	public void shutdown() {
		clearAllErrorParsers();
	}

}
