package com.pelviza.workbench.remoteConfiguration.internal.core;

import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.ui.ICurrentConfigurationListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Keeps the remote configurations of every type in one XML file, knows the types contributed to
 * the extension point remoteConfigurationTypes, and which configuration of each type is the
 * current one (attribute CURRENT_CONFIGURATION). Listeners registered for a type id hear when its
 * current configuration changes or is saved again.
 */
public class RemoteConfigurationsManager {

	public static final String EXTENSION_POINT = "remoteConfigurationTypes"; //$NON-NLS-1$

	private static final String TAG_ROOT = "remoteConfigurations"; //$NON-NLS-1$
	private static final String TAG_CONFIGURATION = "configuration"; //$NON-NLS-1$
	private static final String TAG_ATTRIBUTE = "attribute"; //$NON-NLS-1$

	private final File file;
	private final Map<String, RemoteConfigurationType> types = new LinkedHashMap<String, RemoteConfigurationType>();
	private final List<RemoteConfiguration> configurations = new ArrayList<RemoteConfiguration>();
	private final Map<String, ListenerList<ICurrentConfigurationListener>> listeners = new HashMap<String, ListenerList<ICurrentConfigurationListener>>();

	/**
	 * @param file where the configurations are kept; read now if it exists.
	 */
	public RemoteConfigurationsManager(File file) {
		this.file = file;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				RemoteConfigurationPlugin.PLUGIN_ID, EXTENSION_POINT)) {
			RemoteConfigurationType type = new RemoteConfigurationType(element);
			types.put(type.getIdentifier(), type);
		}
		try {
			load();
		} catch (CoreException e) {
			RemoteConfigurationPlugin.log(null, e);
			keepUnreadableFile();
		}
	}

	/** Copies the file that could not be read next to it, so a later store does not lose it. */
	private void keepUnreadableFile() {
		try {
			Files.copy(file.toPath(), file.toPath().resolveSibling(file.getName() + ".bak"), StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$
		} catch (IOException e) {
			RemoteConfigurationPlugin.log(null, RemoteConfiguration.error("Cannot copy the remote configurations from " + file, e)); //$NON-NLS-1$
		}
	}

	public IRemoteConfigurationType getRemoteConfigurationType(String id) {
		return types.get(id);
	}

	public IRemoteConfigurationType[] getRemoteConfigurationTypes() {
		return types.values().toArray(new IRemoteConfigurationType[types.size()]);
	}

	public synchronized IRemoteConfiguration[] getRemoteConfigurations(IRemoteConfigurationType type) throws CoreException {
		List<IRemoteConfiguration> list = new ArrayList<IRemoteConfiguration>();
		for (RemoteConfiguration configuration : configurations)
			if (configuration.typeId.equals(type.getIdentifier()))
				list.add(configuration);
		return list.toArray(new IRemoteConfiguration[list.size()]);
	}

	/** The current configuration of the type, or null when none is. */
	public synchronized IRemoteConfiguration getCurrentRemoteConfiguration(IRemoteConfigurationType type) throws CoreException {
		for (IRemoteConfiguration configuration : getRemoteConfigurations(type))
			if (configuration.getAttribute(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, false))
				return configuration;
		return null;
	}

	/**
	 * Makes the configuration the current one of its type, stores the change and tells the
	 * type's listeners.
	 */
	public void setCurrentRemoteConfiguration(IRemoteConfiguration configuration) throws CoreException {
		String typeId = configuration.getType().getIdentifier();
		IRemoteConfiguration current = null;
		synchronized (this) {
			if (!isNameUsed(configuration.getName(), null))
				throw RemoteConfiguration.error("No remote configuration named " + configuration.getName(), null); //$NON-NLS-1$
			// Matched by name, which is unique, so an instance replaced by a later save still counts.
			for (RemoteConfiguration each : configurations) {
				if (each.typeId.equals(typeId)) {
					boolean isCurrent = each.name.equals(configuration.getName());
					each.attributes.put(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, Boolean.valueOf(isCurrent));
					if (isCurrent)
						current = each;
				}
			}
			store();
		}
		fireCurrentChanged(typeId, current);
	}

	/** A new, unsaved configuration of the type. */
	public IRemoteConfigurationWorkingCopy newRemoteConfiguration(IRemoteConfigurationType type, String name) {
		return new RemoteConfigurationWorkingCopy(this, type.getIdentifier(), name);
	}

	public void deleteRemoteConfiguration(IRemoteConfiguration configuration) throws CoreException {
		boolean wasCurrent;
		synchronized (this) {
			if (!configurations.remove(configuration))
				return;
			store();
			wasCurrent = configuration.getAttribute(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, false);
		}
		if (wasCurrent)
			fireCurrentChanged(((RemoteConfiguration) configuration).typeId, null);
	}

	/**
	 * Whether another stored configuration than the given one (or the one a working copy was
	 * made from) has the name.
	 */
	public synchronized boolean isNameUsed(String name, IRemoteConfiguration except) {
		if (except instanceof RemoteConfigurationWorkingCopy)
			except = ((RemoteConfigurationWorkingCopy) except).original;
		for (RemoteConfiguration configuration : configurations)
			if (configuration.name.equals(name) && configuration != except)
				return true;
		return false;
	}

	/** base, or base followed by " (n)" for the first n that is not used. */
	public synchronized String generateUniqueName(String base) {
		String name = base;
		for (int i = 2; isNameUsed(name, null); i++)
			name = base + " (" + i + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return name;
	}

	public synchronized void addCurrentConfigurationListener(ICurrentConfigurationListener listener, String typeId) {
		ListenerList<ICurrentConfigurationListener> list = listeners.get(typeId);
		if (list == null) {
			list = new ListenerList<ICurrentConfigurationListener>();
			listeners.put(typeId, list);
		}
		list.add(listener);
	}

	public synchronized void removeCurrentConfigurationListener(ICurrentConfigurationListener listener, String typeId) {
		ListenerList<ICurrentConfigurationListener> list = listeners.get(typeId);
		if (list != null)
			list.remove(listener);
	}

	synchronized boolean contains(RemoteConfiguration configuration) {
		return configurations.contains(configuration);
	}

	/**
	 * Stores the working copy in place of its original (or as a new configuration). The name
	 * must be set and not used by another configuration.
	 */
	IRemoteConfiguration save(RemoteConfigurationWorkingCopy workingCopy) throws CoreException {
		RemoteConfiguration saved;
		boolean current;
		synchronized (this) {
			String name = workingCopy.getName() == null ? "" : workingCopy.getName().trim(); //$NON-NLS-1$
			if (name.length() == 0)
				throw RemoteConfiguration.error("A remote configuration needs a name", null); //$NON-NLS-1$
			if (isNameUsed(name, workingCopy.original))
				throw RemoteConfiguration.error("A remote configuration named " + name + " already exists", null); //$NON-NLS-1$ //$NON-NLS-2$
			saved = new RemoteConfiguration(this, workingCopy.typeId, name, workingCopy.attributes);
			int index = configurations.indexOf(workingCopy.original);
			if (index >= 0)
				configurations.set(index, saved);
			else
				configurations.add(saved);
			store();
			current = saved.getAttribute(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, false);
		}
		if (current)
			fireCurrentChanged(saved.typeId, saved);
		return saved;
	}

	private void fireCurrentChanged(String typeId, IRemoteConfiguration configuration) {
		ListenerList<ICurrentConfigurationListener> list;
		synchronized (this) {
			list = listeners.get(typeId);
		}
		if (list != null)
			for (ICurrentConfigurationListener listener : list)
				listener.currentremoteConfigurationChanged(configuration);
	}

	private void load() throws CoreException {
		if (!file.isFile())
			return;
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			XMLMemento root = XMLMemento.createReadRoot(reader);
			for (IMemento child : root.getChildren(TAG_CONFIGURATION)) {
				Map<String, Object> attributes = new LinkedHashMap<String, Object>();
				for (IMemento attribute : child.getChildren(TAG_ATTRIBUTE)) {
					String value = attribute.getString("value"); //$NON-NLS-1$
					String type = attribute.getString("type"); //$NON-NLS-1$
					if ("int".equals(type)) //$NON-NLS-1$
						attributes.put(attribute.getString("key"), Integer.valueOf(value)); //$NON-NLS-1$
					else if ("boolean".equals(type)) //$NON-NLS-1$
						attributes.put(attribute.getString("key"), Boolean.valueOf(value)); //$NON-NLS-1$
					else
						attributes.put(attribute.getString("key"), value); //$NON-NLS-1$
				}
				configurations.add(new RemoteConfiguration(this, child.getString("type"), child.getString("name"), attributes)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException | WorkbenchException | NumberFormatException e) {
			throw RemoteConfiguration.error("Cannot read the remote configurations from " + file, e); //$NON-NLS-1$
		}
	}

	private void store() throws CoreException {
		XMLMemento root = XMLMemento.createWriteRoot(TAG_ROOT);
		for (RemoteConfiguration configuration : configurations) {
			IMemento child = root.createChild(TAG_CONFIGURATION);
			child.putString("name", configuration.name); //$NON-NLS-1$
			child.putString("type", configuration.typeId); //$NON-NLS-1$
			for (Map.Entry<String, Object> entry : configuration.attributes.entrySet()) {
				IMemento attribute = child.createChild(TAG_ATTRIBUTE);
				attribute.putString("key", entry.getKey()); //$NON-NLS-1$
				Object value = entry.getValue();
				attribute.putString("type", value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : "string"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				attribute.putString("value", String.valueOf(value)); //$NON-NLS-1$
			}
		}
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			root.save(writer);
		} catch (IOException e) {
			throw RemoteConfiguration.error("Cannot store the remote configurations in " + file, e); //$NON-NLS-1$
		}
	}
}
