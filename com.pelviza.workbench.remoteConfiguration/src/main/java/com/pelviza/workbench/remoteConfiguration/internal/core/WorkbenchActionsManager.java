package com.pelviza.workbench.remoteConfiguration.internal.core;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Passes workbench-wide state changes (such as "loadingRemoteRegisters" while a view reads the
 * target) to the actions and views that listen.
 */
public class WorkbenchActionsManager {

	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	public void firePropertyChange(Object source, String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(source, property, oldValue, newValue);
		for (IPropertyChangeListener listener : listeners)
			listener.propertyChange(event);
	}
}
