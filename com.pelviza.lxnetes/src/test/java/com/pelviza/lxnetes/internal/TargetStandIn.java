package com.pelviza.lxnetes.internal;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;

/**
 * The target stand-in (stubs/board/start.sh) on a free port of 127.0.0.1, and a target
 * configuration of the LxNETES type pointing at it, the way the Device Manager keeps one.
 */
class TargetStandIn implements AutoCloseable {

	private final Process process;
	final Configuration configuration = new Configuration();

	/**
	 * @param login login and password the target asks for, or none.
	 */
	TargetStandIn(String... login) throws Exception {
		// JavaTelnet asks the started plug-in whether it is debugging.
		Field plugin = WorkbenchPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		if (plugin.get(null) == null)
			plugin.set(null, new WorkbenchPlugin());

		List<String> command = new ArrayList<String>(Arrays.asList("sh", //$NON-NLS-1$
				new File(System.getProperty("basedir", "."), "../stubs/board/start.sh").getPath())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (login.length == 2)
			command.addAll(Arrays.asList("--login", login[0], "--password", login[1])); //$NON-NLS-1$ //$NON-NLS-2$
		process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("port ")) { //$NON-NLS-1$
			close();
			throw new IOException("the target stand-in did not start: " + line); //$NON-NLS-1$
		}
		configuration.set("IP_ADDRESS", "127.0.0.1") //$NON-NLS-1$ //$NON-NLS-2$
				.set("TELNET_PORT", Integer.valueOf(line.substring(5))) //$NON-NLS-1$
				.set("REQUIRES_LOG_PASS", login.length == 2); //$NON-NLS-1$
		if (login.length == 2)
			configuration.set("TELNET_LOGIN", login[0]).set("TELNET_PASSWORD", login[1]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	/** LxNETES attributes in a map; no manager keeps it. */
	static class Configuration implements IRemoteConfiguration {
		private final Map<String, Object> attributes = new HashMap<String, Object>();

		Configuration set(String name, Object value) {
			attributes.put("com.pelviza.workbench.remoteConfiguration.LxNETES." + name, value); //$NON-NLS-1$
			return this;
		}

		public String getName() {
			return "target"; //$NON-NLS-1$
		}

		public IRemoteConfigurationType getType() {
			return null;
		}

		public boolean exists() {
			return true;
		}

		public String getAttribute(String name, String defaultValue) {
			return (String) attributes.getOrDefault(name, defaultValue);
		}

		public boolean getAttribute(String name, boolean defaultValue) {
			return (Boolean) attributes.getOrDefault(name, defaultValue);
		}

		public int getAttribute(String name, int defaultValue) {
			return (Integer) attributes.getOrDefault(name, defaultValue);
		}

		public IRemoteConfigurationWorkingCopy getWorkingCopy() {
			return null;
		}
	}
}
