package com.pelviza.lxnetes.debug;

import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The shared instance exists only between start and stop.
 */
public class LxnetesDebugPlugin extends AbstractUIPlugin {
  
  /**
   * The PLUGIN_ID value.
   */
  public static final String PLUGIN_ID = "com.pelviza.lxnetes.debug";
  
  /**
   * Relative path of the shared libraries in any compiled project
   */
  public static final String SOLIB_RELATIVE_PATH = "lib";
  /**
   * Relative path of the user land shared libraries
   */
  public static final String SOLIB_USR_RELATIVE_PATH = "usr/lib";
  /**
   * Relative path of the ARM uClibc shared libraries
   */
  public static final String SOLIB_ARM_UCLIB_C_RELATIVE_PATH = "usr/arm-linux-uclibc/lib";
  /**
   * Compiler target name.
   * 
   */
  public static final String GLIBC_GNU_EABI_CORTEX_A8 = "arm-cortex_a8-linux-gnueabi";
  /**
   * Compiler target name for uClibc.
   * 
   */
  public static final String UCLIBC_GNU_EABI_UNKNOWN = "arm-unknown-linux-uclibcgnueabi";
  public static final String GLIBC_GNU_EABI_UNKNOWN = "arm-unknown-linux-gnueabi";

  /**
   * Base path to the Embedded Linux toolchain. The toolchain being built with
   * the Crosstool-NG has the following basic structure: [crosstool-ng
   * output]/x-tools/[target]/[target]/
   * 
   */
  public static final String SOLIB_PREFIX_GLIBC_SUFFIX = "x-tools/" + GLIBC_GNU_EABI_CORTEX_A8 + "/"
      + GLIBC_GNU_EABI_CORTEX_A8 + "/";
  /**
   * Example: "x-tools/arm-unknown-linux-uclibcgnueabi/arm-unknown-linux-uclibcgnueabi/", the
   * target name repeated twice and ending in a slash.
   */
  public static final String SOLIB_PREFIX_UCLIBC_SUFFIX = "x-tools/" + UCLIBC_GNU_EABI_UNKNOWN + "/"
      + UCLIBC_GNU_EABI_UNKNOWN + "/";
  public static final String SOLIB_PREFIX_GLIBC_UNKNOWN_SUFFIX = "x-tools/" + GLIBC_GNU_EABI_UNKNOWN + "/"
      + GLIBC_GNU_EABI_UNKNOWN + "/";

  /**
   * Sysroot paths starting from the toolchain base.
   * 
   */
  public static final String SYSROOT_GLIBC_PATH_56 = SOLIB_PREFIX_GLIBC_SUFFIX + "sys-root";
  /**
   * The _56 paths end in "sys-root" and the _57 paths end in "sysroot"; that hyphen is the only
   * difference.
   */
  public static final String SYSROOT_UCLIBC_PATH_56 = SOLIB_PREFIX_UCLIBC_SUFFIX + "sys-root";
  public static final String SYSROOT_GLIBC_PATH_57 = SOLIB_PREFIX_GLIBC_SUFFIX + "sysroot";
  public static final String SYSROOT_UCLIBC_PATH_57 = SOLIB_PREFIX_UCLIBC_SUFFIX + "sysroot";

  //The shared instance
  private static LxnetesDebugPlugin plugin;
  
  private ResourceBundle resourceBundle;

  /**
   * The constructor
   */
  public LxnetesDebugPlugin() {
    super();
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set after super.start succeeds. getDefault returns null before start and after stop, so the
    // static helpers below must only be called while the plug-in is started.
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
    plugin = null;
    // Dropping the bundle makes the next getResourceBundle call load it again.
    resourceBundle = null;
  }
  
  public static LxnetesDebugPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key) {
    ResourceBundle bundle = getDefault().getResourceBundle();
    
    try {
      // The key itself is returned when there is no bundle or the key is absent from it.
      return (bundle != null) ? bundle.getString(key) : key;
    } catch (MissingResourceException e) {
      return key;
    }
  }
  
  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    try {
      // The bundle is loaded lazily and named after this class's fully qualified name. When it is
      // missing it stays null, so every later call retries the lookup.
      if (resourceBundle == null)
        resourceBundle = ResourceBundle.getBundle(this.getClass().getName());
    } catch (MissingResourceException x) {
      resourceBundle = null;
    }

    return resourceBundle;
  }
  
  /**
   * Returns an image descriptor for the image file at the given
   * plug-in relative path
   *
   * @param path the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
  }
  
  public static Display getStandardDisplay() {
    Display display;
    // Uses the calling thread's display if it has one, otherwise the default display.
    display= Display.getCurrent();
    if (display == null) {
        display= Display.getDefault();
    }
    return display;
  }
  
  /**
   * Return an IRemoteConfiguration given its name.
   */
  public IRemoteConfiguration getRemoteConfiguration(String name) {
    // A null name, a CoreException or no match all give null. Only the given name is trimmed, not
    // the stored names, and the first match wins.
    if (name != null) {
      try {
        RemoteConfigurationsManager mng=
          RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
        IRemoteConfigurationType type=
          mng.getRemoteConfigurationType("com.pelviza.lxnetes.remoteConfigurationType.LxNETES"); //$NON-NLS-1$
        
        IRemoteConfiguration [] list= mng.getRemoteConfigurations(type);
        if (list != null) {
          int i= 0;
          boolean bb= false;
          // The loop increments i once more after the match, so the match sits at i-1.
          for (i= 0; (i < list.length) && !bb; i++) 
            bb= list[i].getName().equals(name.trim());
          if (bb)
            return list[i-1];
        }
      } catch (CoreException e) {
      }
    }
    return null;
  }

  /**
   * Creates the warning status with the specified message <code>String</code> and
   * throwable of information about the warning.
   *
   * @param A warning message <code>String</code>.
   * @param An information <code>Throwable</code> error.
   */
  public static void logWarning(String warningMsg, Throwable t) {
    // The throwable goes only into the status and never into the message text, so its stack trace
    // is not logged twice.
    IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, 0, buildMessage("A warning", warningMsg, null), t); //$NON-NLS-1$
    getDefault().getLog().log(status);
  }

  /**
   * Creates the error status with the specified message <code>String</code> and
   * throwable of information about the error.
   *
   * @param An error message <code>String</code>.
   * @param An information <code>Throwable</code> error.
   */
  public static void logError(String errorMsg, Throwable t) {
    IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 0, buildMessage("An error",errorMsg,null), t); //$NON-NLS-1$
    getDefault().getLog().log(status);
  }

  /**
   * Builds message for the error or the warnings
   * that will be added to the error <code>log</code> of the plugin. The message
   * contains the severity, the given message if not <code>null</code> and the
   * stack trace of the throwable if not <code>null</code>.
   *
   */
  private static String buildMessage(String severity, String msg, Throwable t) {
    // Example: buildMessage("An error", "x", null) gives "An error occurred in the
    // com.pelviza.lxnetes.debug plug-in. \nx \n".
    StringBuffer out = new StringBuffer();
    out.append(severity); 
    out.append(" occurred in the ");
    out.append(PLUGIN_ID);
    out.append(" plug-in. \n"); 
    if (msg != null)
      out.append(msg+" \n");
    if (t != null) {
      out.append(t.toString());
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      out.append(sw.getBuffer().toString());
    }
    return out.toString();
  }
  
  /**
   * The map used to cache the current remote environment variables where their
   * names are case preserved.
   * <p>
   * Entries in this map are instances of String objects.
   * </p>
   */
  private static HashMap fgRemoteEnvCasePreserved= null;
  
  /**
   * Returns the remote environment variables for the specified remote configuration
   * where their names are case preserved.
   *
   * @param config A remote configuration.
   * @return the environment variables for the remote configuration specified as 
   *         <b>Map</b> of name/value entries.
   */
  public synchronized Map getRemoteEnvironmentCasePreserved(IRemoteConfiguration config) {
    // The static map is cleared and refilled on every call. Callers get a copy, so they never hold
    // the shared map.
    if (fgRemoteEnvCasePreserved != null)
      fgRemoteEnvCasePreserved.clear();
    else
      fgRemoteEnvCasePreserved= new HashMap();
    
    cacheRemoteEnvironment(fgRemoteEnvCasePreserved, config);
    return new HashMap(fgRemoteEnvCasePreserved);
  }
  
  /**
   * Caches the current remote environment, caching environment variable names
   * where they are case preserved. It uses the given remote configuration
   * to send a remote command to request the remote environment on a given
   * remote host.
   * 
   * @param cache The hashmap where the variables will be cached.
   * @param config The remote configuration that will be used to connect to the
   * remote host, and retrieve its remote environment.
   */
  private void cacheRemoteEnvironment(Map cache, IRemoteConfiguration config) {
    // The target is Linux whatever the host is, so its environment is listed with env.
    String nativeCommand = "env"; //$NON-NLS-1$
    RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(config);
    if (launcher != null) {
      // If the launcher is not connected or the command fails within the 3 second timeout, the cache
      // stays empty.
      if (launcher.isConnected() && launcher.sendCommand(nativeCommand, 3)) {
        String answer = launcher.getAnswer();
        String [] line= answer.split("\n");          
        String key= null;
        String value= null;
        int i= 0, j;
        // Parse lines until the shell prompt is reached
        while (i < line.length && line[i].indexOf("/ #") == -1){          
          // Shell function: "f=() {" gives key "f" and value "() {". Following lines are appended
          // without separators up to and including a line that is exactly "}".
          if ((j= line[i].indexOf("=()")) > 0) { // This is a function declaration
            key= line[i].substring(0, j);
            value= line[i].substring(j+1);
            while (i < line.length && line[i] != null && !line[i].equals("}")){
              i++;
              if (i<line.length)
                value+=line[i];
            }
            i++;
          }
          else if ((j= line[i].indexOf('=')) > 0) {
            key= line[i].substring(0, j);
            value= line[i].substring(j+1);
            i++;
            // Following lines without '=' continue the current value
            if (i < line.length && (j= line[i].indexOf('=')) < 0) {
              while ((j= line[i].indexOf('=')) < 0 && line[i].indexOf("/ #") == -1) {
                value+= line[i].trim(); 
                i++;
                if (i >= line.length)
                  break;
              }
            }
  
          }else
            i++;
          if (key != null) {
            // Example: "A=x y" is stored as A -> "\"x y\"".
            if (value.contains(" "))
              value = "\""+value+"\"";
            cache.put(key, value);
            key= null;
            value= null;
          }
        }
      }
      launcher.disconnect();
      
    }
  }
  
  /**
   * Returns the combined environment variable name/value pairs that are
   * to be used for a <i>java.lang.Process</i> creation. The variables of the
   * launch configuration are merged with the environment of the remote
   * configuration named in the launch configuration, if appending is enabled.
   *
   * @return the merged environment variables as a String array of <name>=<value> pairs,
   * or <code>null</code> if the launch configuration has no environment variables.
   * @exception CoreException if unable to obtain the environment variables for the
   * launch configuration.
   */
  public String [] getRemoteEnvironment(ILaunchConfiguration configuration) throws CoreException {
    
    // With no environment attribute, null is returned so the default environment applies.
    Map configEnv= configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map)null);
    if (configEnv == null)
      return null; //use default
    
    Map env= new HashMap();
    // Handle append environment variables.
    boolean append= configuration.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
    if (append) {
      String remoteConfigName= "";
      try {
        remoteConfigName= configuration.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, remoteConfigName);
      } catch (CoreException x) {
      }
      IRemoteConfiguration remoteConfig= LxnetesDebugPlugin.getDefault().getRemoteConfiguration(remoteConfigName);
      env.putAll(getRemoteEnvironmentCasePreserved(remoteConfig));
    }
    // Replace existing variables.
    String key;
    String value;
    String nativeKey;
    Object nativeValue;
    
    Iterator iter = configEnv.entrySet().iterator();
    boolean win32= Platform.getOS().equals(Platform.OS_WIN32);
    Map.Entry entry = null;
    Iterator envIter= null;
    Map.Entry nativeEntry= null;
    
    while (iter.hasNext()) {
      entry = (Map.Entry)iter.next();
      key = (String)entry.getKey();
      value = (String)entry.getValue();
      // String variables in the value are expanded here, which can throw CoreException.
      if (value != null) 
        value = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
      
      boolean added= false;
      // On Windows a key that differs only in case overwrites the existing entry, which keeps the
      // existing name's casing. An exact match is simply replaced.
      if (win32) {
        nativeValue= env.get(key);
        if (nativeValue == null) {
          envIter= env.entrySet().iterator();
          while (envIter.hasNext()) {
            nativeEntry= (Map.Entry)envIter.next();
            nativeKey= (String)nativeEntry.getKey();
            if (nativeKey.equalsIgnoreCase(key)) {
              nativeEntry.setValue(value);
              added= true;
              break;
            }
        }
        } else
          env.put(key, value);
      }
      
      if (!added)
        env.put(key, value);
    }
    
    // Convert to array of Strings.
    iter = env.entrySet().iterator();
    List strings = new ArrayList(env.size());
    StringBuffer buffer = null;
    while (iter.hasNext()) {
      entry = (Map.Entry)iter.next();
      // Each entry becomes "name=value". The order follows HashMap iteration and is therefore
      // unspecified.
      buffer = new StringBuffer((String)entry.getKey());
      buffer.append('=').append((String)entry.getValue());
      strings.add(buffer.toString());
    }
    return (String[])strings.toArray(new String[strings.size()]);
  }
}
