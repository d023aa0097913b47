/*
 * Base for per-project settings, where subclasses supply a cache (getProperty/setProperty), a
 * preference node path and default values. A read checks the cache first. On a miss it reads the
 * project-scope node and falls back to the default, then caches the result. A write goes to that
 * node, is flushed, and is mirrored into the cache. Session and persistent properties go straight
 * to the project resource, and session names are resolved through a static map shared by all
 * subclasses. setProject must be called before any accessor, because every one of them uses the
 * project.
 */
package com.pelviza.workbench.core;

import com.pelviza.workbench.WorkbenchPlugin;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public abstract class AbstractProjectDescriptor {

	/** 
	 * Maps property names to their qualified names, used for the
	 * session properties of the project.
	 */
	protected static HashMap<String, QualifiedName> nameToQualified = 
		new HashMap<String, QualifiedName>();
	
	/**
	 * The project that the descriptor is defined for.
	 */
	protected IProject project;

	/**
	 * Sets the project that the descriptor is defined for.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Returns the project defined for that descriptor.
	 */
	public IProject getProject() { 
		return this.project;
	}
	
	protected abstract void init();
	
	/**
	 * A null from the cache counts as a miss. Whatever is resolved, including the default, is then
	 * cached. For example, if the node lacks the key and the default is "x", the call returns "x"
	 * and later calls never touch the preferences.
	 */
	public String getProjectValue(String name) {
		String value = getProperty(name);
		
		if (value != null)
			return value;

		String defaultValue = this.getDefaultProjectValue(name);
		IScopeContext projectContext = new ProjectScope(project);
		IEclipsePreferences projectNode = null;
		
		projectNode = projectContext.getNode(this.getNode());
		
		if (projectNode != null)
			value = projectNode.get(name, defaultValue);
		else
			value = defaultValue;
		
		setProperty(name, value);
		
	    return value;
	}
	
	/**
	 * Nothing is written, and the cache stays unchanged, unless the node already exists. A null
	 * value removes the key. A failed flush is only logged, and the cache is still updated.
	 */
	public void setProjectValue(String name, String value) {
		try {
			IScopeContext projectContext = new ProjectScope(project);
			IEclipsePreferences projectNode = null;
		    
			projectNode = projectContext.getNode(this.getNode());

		    if (projectNode != null && projectNode.nodeExists("")) { //$NON-NLS-1$
		    	if (value == null)
		    		projectNode.remove(name);
		    	else
		    		projectNode.put(name, value);

		    	try {
					projectNode.flush();
				} catch (BackingStoreException e) {
					WorkbenchPlugin.logWarning(null, e);
				}
				
			    setProperty(name, value);
		    }
		} catch (BackingStoreException e) {
			WorkbenchPlugin.logWarning(null, e);
		}
	}
	
	/**
	 * Logs the failure and returns null when the project cannot be read.
	 */
	protected String getSessionProperty(QualifiedName name) {
		try {
			return (String)project.getSessionProperty(name);
		} catch (CoreException e) {
			WorkbenchPlugin.logError( 
				"Error reading project properties: " + project.getName(), e ); //$NON-NLS-1$
			return null;
		}
	}
	
	protected void setSessionProperty(QualifiedName name, Object value) {
		try {
			project.setSessionProperty(name, value);
		} catch(CoreException e) {
			WorkbenchPlugin.logError("Error setting project properties: " 
				+ project.getName(), e); 
		}
	}
	
    protected void setPersistantProperty(QualifiedName name, String value) {
        try {
            project.setPersistentProperty(name, value);
        } catch(CoreException e) {
            WorkbenchPlugin.logError("Error setting project properties: " 
                + project.getName(), e); 
        }
    }
	
	protected abstract String getDefaultProjectValue(String name);
	protected abstract String getProperty(String name);
	protected abstract void setProperty(String name, String value);
	/**
	 * The preference node path under the project scope that reads and writes use.
	 */
	protected abstract String getNode();
	
	public void setPropertyForSession(String name, String value) {
		// The name must already be in the shared map; an unmapped name yields a null key.
		QualifiedName qName = nameToQualified.get( name );
		this.setSessionProperty(qName, value);
	}
	
	public String getPropertyForSession(String name) {
		QualifiedName qName = nameToQualified.get( name );
		return this.getSessionProperty(qName);
	}
	
}
