package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.projects.sample.LxPrjSamplesPlugin;
import com.pelviza.lxnetes.projects.sample.core.IBuildOption;
import com.pelviza.lxnetes.projects.sample.core.IConfigurationProject;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;
import com.pelviza.lxnetes.projects.sample.core.ISampleProjectType;
import com.pelviza.lxnetes.projects.sample.core.IToolOption;
import com.pelviza.lxnetes.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Sample projects manager.<br><br>
 * This class provides methods to manage sample projects.
 *
 */
public class SampleProjectManager extends PlatformObject {
	
	// Constants
	private static final String			DEBUG = "Debug"; //$NON-NLS-1$
	private static final String			RELEASE = "Release"; //$NON-NLS-1$

	/** Linker tool identifier prefixes for C and C++ projects. */
	private static final String			DEL_C_LINKER_PREFIX = "com.pelviza.lxnetes.managedbuild.c.linker."; //$NON-NLS-1$
	private static final String			DEL_CPP_LINKER_PREFIX = "com.pelviza.lxnetes.managedbuild.cpp.linker."; //$NON-NLS-1$

	/** Constants used to identify the C linker options to add libraries to a Linux C project. */
	private static final String			LIBS_C_OPTION_ID = "gnu.c.link.option.libs"; //$NON-NLS-1$
	private static final String			PATHS_C_OPTION_ID = "gnu.c.link.option.paths"; //$NON-NLS-1$
	private static final String			NO_SHARED_C_OPTION_ID = "gnu.c.link.option.noshared"; //$NON-NLS-1$
	
	/** Constants used to identify the C++ linker options to add libraries to a Linux C++ project. */
	private static final String			LIBS_CPP_OPTION_ID = "gnu.cpp.link.option.libs"; //$NON-NLS-1$
	private static final String			PATHS_CPP_OPTION_ID = "gnu.cpp.link.option.paths"; //$NON-NLS-1$
	private static final String			NO_SHARED_CPP_OPTION_ID = "gnu.cpp.link.option.noshared"; //$NON-NLS-1$
	
	/** Constants used to identify optimization options. */
	private static final String			OPTIMIZATION_O2 = "gnu.c.optimization.level.more"; //$NON-NLS-1$
	private static final String			OPTIMIZATION_O3 = "gnu.c.optimization.level.most"; //$NON-NLS-1$
	
	// Variables
	/** List of existing sample projects types. */
	private List<ISampleProjectType>	fProjectSamplesTypes = null;
	
	/** List of existing Executable sample projects. */
	private List<ISampleProject>		fExecutableSamples = null;
	
	/** List of existing Shared Library sample projects. */
	private List<ISampleProject>		fSharedLibSamples = null;
	
	/** List of existing Static Library sample projects. */
	private List<ISampleProject>		fStaticLibSamples = null;
	
	/**
	 * Gets all existing sample projects types.
	 * 
	 * @return An array with all existing sample projects types, or an empty
	 *         array if no sample project type is found.
	 */
	public ISampleProjectType[] getProjectSampleTypes() {
		List<ISampleProjectType> types = getProjectSampleTypeList();
		return types.toArray(new ISampleProjectType[types.size()]);
	}
	
	/**
	 * Matches against the extension element name, so only an exact, case-sensitive name finds a
	 * type. Returns the first match in registry order, or null.
	 */
	public ISampleProjectType getProjectSampleType(String name) {
		Iterator<ISampleProjectType> iter =  getProjectSampleTypeList().iterator();
		while(iter.hasNext()) {
			ISampleProjectType type = iter.next();
			if (type.getName().equals(name))
				return type;
		}
		return null;
	}
	
	/**
	 * Gets all existing sample projects types.
	 * 
	 * @return A list with all existing sample projects types, or an empty
	 *         list if no sample project type is found.
	 */
	private List<ISampleProjectType> getProjectSampleTypeList() {
		initializeSampleTypesList();
		return fProjectSamplesTypes;
	}
	
	/**
	 * Initializes the project samples list. A search for project sample types
	 * is performed in all plug-ins whether they declare the proper extension
	 * point in their plugin.xml file.
	 * <p>Once the method finishes its execution, <code>fProjectSamplesTypes</code>
	 * will point to the list of existing sample projects types.</p>
	 */
	private synchronized void initializeSampleTypesList() {
		// Check if we initialized list already
		if (fProjectSamplesTypes == null) {
			// Get all configuration elements available in all installed plug-ins
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.pelviza.lxnetes.projects.sample", "lxsample"); //$NON-NLS-1$ //$NON-NLS-2$
			IConfigurationElement[] infos = extensionPoint.getConfigurationElements();
			
			// Prepare the list and create samples
			fProjectSamplesTypes = new ArrayList<ISampleProjectType>(infos.length);
			// One sample type per contributed element, kept in extension registry order; the
			// lookups by name and id below rely on that order to pick the first match.
			for (int i = 0; i < infos.length; ++i) {
				IConfigurationElement configurationElement = infos[i];
				SampleProjectType sampleType = new SampleProjectType(configurationElement);
				fProjectSamplesTypes.add(sampleType);
			}
		}
	}
	
	/**
	 * Gets the sample identified by a given identifier.
	 * 
	 * @param id The sample identifier used to retrieve its sample
	 *           project.
	 * 
	 * @return The sample project with the given identifier, or {@code null}
	 *         if it could not be found.
	 */
	public ISampleProject getSampleProject(String id) {
		// Searches every type in order and returns the first sample whose identifier matches, so
		// an id repeated across types resolves to the earliest type.
		Iterator<ISampleProjectType> iter =  getProjectSampleTypeList().iterator();
		while(iter.hasNext()) {
			ISampleProjectType type = iter.next();
			Iterator<ISampleProject> samplesIter = type.getSampleProjects().iterator();
			while(samplesIter.hasNext()) {
				ISampleProject sample = samplesIter.next();
				if (sample.getIdentifier().equals(id))
					return sample;
			}
		}
		return null;
	}
	
	/**
	 * Gets all existing Executable sample projects.
	 * 
	 * @return An array with Executable sample projects, or an empty
	 * 		   array if no Executable sample project is found.
	 */
	public ISampleProject[] getExecutableSamples() {
		List<ISampleProject> samples = getExecutableSampleList();
		return samples.toArray(new ISampleProject[samples.size()]);
	}
	
	/**
	 * Gets the Executable sample identified by a given identifier.
	 * 
	 * @param id The sample identifier used to retrieve its Executable sample
	 *           project.
	 * 
	 * @return The Executable sample project with the given identifier, or
	 * 		   {@code null} if it could not be found.
	 */
	public ISampleProject getExecutableSample(String id) {
		Iterator<ISampleProject> iter =  getExecutableSampleList().iterator();
		while(iter.hasNext()) {
			ISampleProject sample = iter.next();
			if (sample.getIdentifier().equals(id))
				return sample;
		}
		return null;
	}
	
	/**
	 * Gets all existing Executable sample projects.
	 * 
	 * @return A list with Executable sample projects, or an empty
	 *         list if no Executable sample project is found.
	 */
	private List<ISampleProject> getExecutableSampleList() {
		initializeExecutableSamplesList();
		return fExecutableSamples;
	}
	
	/**
	 * Initializes the Executable sample projects list. A search for samples is
	 * performed in all plug-ins whether they declare the proper extension
	 * point in their plugin.xml file.
	 * <p>Once the method finishes its execution, <code>fExecutableSamples</code>
	 * will point to the list of existing Executable sample projects.</p>
	 */
	private synchronized void initializeExecutableSamplesList() {
		// Check if we initialized list already
		if (fExecutableSamples == null) {
			// Initialize the sample projects types list
			initializeSampleTypesList();
			
			// Get corresponding sample type
			ISampleProjectType sampleType = getProjectSampleType("Executable"); //$NON-NLS-1$
			
			// Get the list from the sample type
			fExecutableSamples = sampleType.getSampleProjects();
		}
	}
	
	/**
	 * Lists are emptied in place and the fields stay non-null, so the lazy initializers never
	 * reload them. Lookups made after this find nothing. The executable list is the same object
	 * the type holds, so that type's samples are emptied too.
	 */
	private void clearAllSampleProjects() {
		if (fProjectSamplesTypes != null) {
			fProjectSamplesTypes.clear();
		}
		if (fExecutableSamples != null) {
			fExecutableSamples.clear();
		}
		if (fSharedLibSamples != null) {
			fSharedLibSamples.clear();
		}
		if (fStaticLibSamples != null) {
			fStaticLibSamples.clear();
		}
	}
	
	/**
	 * Shutdown sample projects manager.
	 * <p>This method should be called by the plug-in <code>stop</code> method
	 * to free all loaded samples projects and free memory.</p>
	 */
	public void shutdown() {
		clearAllSampleProjects();
	}
	
	/**
     * Returns a project name unique for this workspace root starting with the given base name.
     * The basic rule followed is that a number is added at the end of the name if there is any
     * existing project in the workspace with that name.
     *
     * @param name Project base name.
	 * 
     * @return A unique project name.
     */
    public String getUniqueProjectName(String name) {
		// The base name is returned unchanged when free; otherwise suffixes count up from 1.
		// Example: with "hello" and "hello-1" taken, the result is "hello-2".
		IWorkspace workspace = LxPrjSamplesPlugin.getWorkspace();		
		IWorkspaceRoot root = workspace.getRoot();
		String projectName = name; 
		int renameSuffix = 0;
		IProject project = root.getProject(projectName);
		while (project.exists()) {
			renameSuffix++;
			projectName = name + "-" + renameSuffix; //$NON-NLS-1$
		    project = root.getProject(projectName);      
		}
		
		return projectName;
    }
    
    public void copyTemplate(String projectDir, ISampleProject sample) {
    	
		File templateDir = null;
    	// Template location is the completed LxNETES directory preference followed by the sample's
    	// template path. A missing location is not an error: nothing is copied.
    	templateDir = new File(LxnetesPlugin.completePath(LxnetesPlugin.getDefault().getLxNETESDirPreference()) + sample.getTemplatePath());
    	if (templateDir == null || !templateDir.exists() || !templateDir.isDirectory())
    		return;
    	
    	ArrayList<File> filesToCopy = new ArrayList<File>();
    	// Every destination is the source's absolute path with this prefix cut off, appended to
    	// projectDir. Example: root /t/hello and file /t/hello/src/a.c give the relative part
    	// "/src/a.c". The root itself gives "".
    	int rootStringLength = templateDir.getAbsolutePath().length();

		// Get the all source folders.
		String[] sources = sample.getTemplates();
		if (sources != null && sources.length > 0) {
			for (int i=0; i<sources.length; i++) {
				// Listed templates are resolved under the template directory; entries that do not
				// exist are skipped without a warning.
				File source = new File(LxnetesPlugin.completePath(templateDir.getAbsolutePath()) + sources[i]);
				if (!source.exists())
					continue;
				filesToCopy.add(source);
			}
			// Only one directory level is created here. When the whole template is copied,
			// projectDir is instead created by mkdirs for the root's empty relative path.
			new File(projectDir).mkdir();
		} else {
			// Copy the whole template directory.
			filesToCopy.add(templateDir);
		}
    	
    	// FIFO work list, so the tree is copied breadth-first; a directory's destination always
    	// exists before any of its children are processed.
    	while (filesToCopy.size() > 0) {
    		File fSrc = filesToCopy.remove(0);
    		if(fSrc.isDirectory()) {
    			// A CVS directory is skipped together with everything below it.
    			if (fSrc.getName().equals("CVS")) //$NON-NLS-1$
    				continue;
    			String relativeDir = fSrc.getAbsolutePath().substring(rootStringLength);
    			File fDest = new File(projectDir + "/" + relativeDir); //$NON-NLS-1$
    			fDest.mkdirs();
    			File[] childFiles = fSrc.listFiles();
    			for (int i = 0; i < childFiles.length; ++i) {
    				filesToCopy.add(childFiles[i]);
    			}
    		} else {
    			// Build files are never copied: "makefile" and "Kconfig" in any case, plus any
    			// name whose last dot-separated part is "mk". Example: "rules.mk" splits to
    			// ["rules", "mk"]. A file named just "mk" is skipped as well.
    			if (fSrc.getName().equalsIgnoreCase("makefile") || fSrc.getName().equalsIgnoreCase("Kconfig")) //$NON-NLS-1$ //$NON-NLS-2$
    				continue;
    			String[] parts = fSrc.getName().split("\\."); //$NON-NLS-1$
    			if (parts != null && parts.length > 0 && parts[parts.length-1].equalsIgnoreCase("mk")) //$NON-NLS-1$
    				continue;
    			String relativePath = fSrc.getAbsolutePath().substring(rootStringLength);
    			File fDest = new File(projectDir + "/" + relativePath); //$NON-NLS-1$
    			// Existing files in the project are never overwritten, so copying into a populated
    			// directory keeps its contents.
    			if (fDest.exists()) {
    				continue;
    			}
    			FileInputStream in = null;
    			FileOutputStream out = null;
    			try {
    				fDest.createNewFile();
    				in = new FileInputStream(fSrc);
    				out = new FileOutputStream(fDest);
    				FileChannel src = in.getChannel();
    				FileChannel dest = out.getChannel();
    				// Whole file copied in one transfer from offset 0. An IOException only logs a
    				// warning, and the walk continues with the next file.
    				dest.transferFrom(src, 0, src.size());
    				
    				src.close();
    				dest.close();
    			} catch (IOException e) {
    				LxPrjSamplesPlugin.logWarning("File not copied: " + fSrc.getAbsolutePath(), e); //$NON-NLS-1$
    			} finally {
    				FileUtils.closeQuietly(in);
    				FileUtils.closeQuietly(out);
    			}
    		}
   		} 
	  	return;
    }
    
	/**
	 * Method used to set the build configuration parameters for the Linux version.
	 * This method uses the CDT internal CDT support to set these parameters.
	 * 
     * @param projectName Name of the project to set its build parameters.
	 * @param sample Sample of the project used to get this information.
     * @param isParentStatic Whether the parent project is or not static.
     * @param linkedParentName Name of the linked parent project.
	 */
	public void setCDTBuildConfiguration(String projectName, ISampleProject sample, boolean isParentStatic, String linkedParentName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		
		// Get the build information for the configurations
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		// Projects without managed build info are left untouched.
		if (info == null)
			return;
		
		IManagedProject newManagedProject = info.getManagedProject();
		IConfiguration[] configs = newManagedProject.getConfigurations();
		for (int j = 0; j < configs.length; j++) {
			// Each configuration is replaced by a clone whose id is the old id plus "." and a
			// random number, e.g. "x.debug.12345". The clone gets the sample settings before the
			// original is removed. Build info is saved once after all configurations.
			int id = ManagedBuildManager.getRandomNumber();
			
			// Create a new configuration to copy values to new one.
			IConfiguration newConfig = newManagedProject.createConfigurationClone(configs[j], configs[j].getId()+"."+id); //$NON-NLS-1$
			
			// Set the new build configuration parameters.
			setBuildParameters(newConfig, sample, isParentStatic, linkedParentName);
			
			newManagedProject.removeConfiguration(configs[j].getId());
		}
		ManagedBuildManager.saveBuildInfo(project, false);
	}
    
	/**
	 * Method used to set the build configuration parameters obtained from the
	 * sample projects factory.
	 * 
	 * @param config Configuration to set its build parameters (for instance
	 *               Debug, Release, etc.)
	 * @param sample Sample of the project used to get this information.
     * @param isParentStatic Whether the parent project is or not static.
     * @param linkedParentName Name of the linked parent project.
	 */
	private void setBuildParameters(IConfiguration config, ISampleProject sample, boolean isParentStatic, String linkedParentName) {
		// Only configurations named exactly "Debug" or "Release" receive sample settings; any
		// other configuration, or one the sample lacks, keeps its cloned values.
		ITool tools[] = config.getTools();
		IConfigurationProject sampleConfig;
		IBuildOption[] options;
		
		// Get the sample project corresponding configuration to this configuration.
		if (config.getName().equals(DEBUG))
			sampleConfig = sample.getConfiguration(DEBUG);
		else if (config.getName().equals(RELEASE))
			sampleConfig = sample.getConfiguration(RELEASE);
		else
			return;
		if (sampleConfig == null)
			return;
		
		// Check if we are parsing the build settings for the parent project or any
		// linked project.
		if (linkedParentName == null)
			options = sampleConfig.getOptions();
		else {
			// A null linkedParentName means the sample's own options are used as is. Otherwise
			// options are extended to link against the named parent project, with C or C++ linker
			// option ids chosen by the sample's nature.
			if (sample.isCNature())
				options = addCLibsOptions(config, sampleConfig, isParentStatic, linkedParentName);
			else
				options = addCppLibsOptions(config, sampleConfig, isParentStatic, linkedParentName);
		}
		
		// Set options.
		setOptions(options, tools, config);
		
		// Set tools commands.
		setToolOptions(sampleConfig.getTools(), tools);
	}
	
	/**
	 * A method used to add library paths and information of a parent project to a linked project.
	 * This information permits to the linked project to be linked against the parent project
	 * and include required paths and directories.
	 * 
	 * @param config Configuration to set its build parameters (for instance
	 *               Debug, Release, etc.)
	 * @param sampleConfig Sample configuration providing the build options.
	 * @param isParentStatic Whether the parent project is static or not.
	 * @param linkedParentName Name of the linked parent project.
	 * 
	 * @return An array containing all the build options configured plus the extra ones
	 * 		   needed to link this project with the parent project.
	 */
	private IBuildOption[] addCLibsOptions(IConfiguration config, IConfigurationProject sampleConfig,
			boolean isParentStatic, String linkedParentName) {
		// Only options whose tool id is the C linker prefix plus the lower-cased configuration
		// name are extended, e.g. "...c.linker.debug". Matching entries are replaced inside the
		// array returned by getOptions.
		boolean addedLib = false, addedPath = false;
	
		// Prepare the options depending whether the linked project is
		// dynamically or statically linked.
		IBuildOption[] op = sampleConfig.getOptions();
		for (int i=0; i<op.length; i++) {
			if (op[i].getBuildOptionId().equals(LIBS_C_OPTION_ID) &&
					op[i].getToolId().equals(DEL_C_LINKER_PREFIX+config.getName().toLowerCase())) {
				// Get the libraries string value and add the new parent project
				String[] value = op[i].getDefaultValue(new String[0]);
				// Existing values are joined with commas and the parent name appended. Example:
				// ["m", "pthread"] with parent "libfoo" gives "m,pthread,libfoo".
				String completeValue = ""; //$NON-NLS-1$
				for (int j=0; j<value.length; j++)
					completeValue +=  value[j] + ","; //$NON-NLS-1$
				completeValue += linkedParentName;
				op[i] = new LibraryBuildOption(op[i].getBuildOptionId(), op[i].getToolId(), completeValue);
				addedLib = true;
			} else if (op[i].getBuildOptionId().equals(PATHS_C_OPTION_ID) &&
					op[i].getToolId().equals(DEL_C_LINKER_PREFIX+config.getName().toLowerCase())) {
				// Get the paths string value and add the new parent project
				String[] value = op[i].getDefaultValue(new String[0]);
				String completeValue = ""; //$NON-NLS-1$
				for (int j=0; j<value.length; j++)
					completeValue +=  value[j] + ","; //$NON-NLS-1$
				// Search path is the parent project location plus "/" and the configuration name
				// in its original case, e.g. "/ws/libfoo/Debug".
				completeValue += ResourcesPlugin.getWorkspace().getRoot().getProject(linkedParentName).getLocation().toOSString() + "/" + config.getName(); //$NON-NLS-1$
				op[i] = new LibraryBuildOption(op[i].getBuildOptionId(), op[i].getToolId(), completeValue);
				addedPath = true;
			}
			// Only the first matching libs entry and the first matching paths entry are extended.
			if (addedLib && addedPath)
				break;
		}
		// One extra slot per option that must be appended. Example: 5 sample options, static
		// parent, neither found gives 8 slots: no-shared at 5, libs at 8-2=6, paths at 8-1=7.
		// Decrementing increase after each write keeps these indices in step.
		int increase = 0;
		if (isParentStatic) increase++;
		if (!addedLib) increase++;
		if (!addedPath) increase++;
		IBuildOption[] options = new IBuildOption[op.length+increase];
		for (int i=0; i<op.length; i++) {
			options[i] = op[i];
		}
		if (isParentStatic) {
			// Add the 'no shared libraries' option.
			options[op.length] = new LibraryBuildOption(NO_SHARED_C_OPTION_ID,
					DEL_C_LINKER_PREFIX+config.getName().toLowerCase(),
					"true"); //$NON-NLS-1$
			increase--;
		}
		if (!addedLib) {
			// Add the new parent to the libraries string values.
			options[options.length-increase] = new LibraryBuildOption(LIBS_C_OPTION_ID,
					DEL_C_LINKER_PREFIX+config.getName().toLowerCase(),
					linkedParentName);
			increase--;
		}
		if (!addedPath) {
			// Add the parent project path to the libraries and directories search paths string value.
			options[options.length-increase] = new LibraryBuildOption(PATHS_C_OPTION_ID,
					DEL_C_LINKER_PREFIX+config.getName().toLowerCase(),
					ResourcesPlugin.getWorkspace().getRoot().getProject(linkedParentName).getLocation().toOSString() + "/" + config.getName()); //$NON-NLS-1$
		}
		return options;
	}
	
	/**
	 * A method used to add library paths and information of a parent project to a linked project.
	 * This information permits to the linked project to be linked against the parent project
	 * and include required paths and directories.
	 * 
	 * @param config Configuration to set its build parameters (for instance
	 *               Debug, Release, etc.)
	 * @param sampleConfig Sample configuration providing the build options.
	 * @param isParentStatic Whether the parent project is static or not.
	 * @param linkedParentName Name of the linked parent project.
	 * 
	 * @return An array containing all the build options configured plus the extra ones
	 * 		   needed to link this project with the parent project.
	 */
	private IBuildOption[] addCppLibsOptions(IConfiguration config, IConfigurationProject sampleConfig,
			boolean isParentStatic, String linkedParentName) {
		boolean addedLib = false, addedPath = false;
		
		// Prepare the options depending whether the linked project is
		// dynamically or statically linked.
		IBuildOption[] op = sampleConfig.getOptions();
		for (int i=0; i<op.length; i++) {
			if (op[i].getBuildOptionId().equals(LIBS_CPP_OPTION_ID) &&
					op[i].getToolId().equals(DEL_CPP_LINKER_PREFIX+config.getName().toLowerCase())) {
				// Get the libraries string value and add the new parent project
				String[] value = op[i].getDefaultValue(new String[0]);
				String completeValue = ""; //$NON-NLS-1$
				for (int j=0; j<value.length; j++)
					completeValue +=  value[j] + ","; //$NON-NLS-1$
				completeValue += linkedParentName;
				op[i] = new LibraryBuildOption(op[i].getBuildOptionId(), op[i].getToolId(), completeValue);
				addedLib = true;
			} else if (op[i].getBuildOptionId().equals(PATHS_CPP_OPTION_ID) &&
					op[i].getToolId().equals(DEL_CPP_LINKER_PREFIX+config.getName().toLowerCase())) {
				// Get the paths string value and add the new parent project
				String[] value = op[i].getDefaultValue(new String[0]);
				String completeValue = ""; //$NON-NLS-1$
				for (int j=0; j<value.length; j++)
					completeValue +=  value[j] + ","; //$NON-NLS-1$
				completeValue += ResourcesPlugin.getWorkspace().getRoot().getProject(linkedParentName).getLocation().toOSString() + "/" + config.getName(); //$NON-NLS-1$
				op[i] = new LibraryBuildOption(op[i].getBuildOptionId(), op[i].getToolId(), completeValue);
				addedPath = true;
			}
			if (addedLib && addedPath)
				break;
		}
		int increase = 0;
		if (isParentStatic) increase++;
		if (!addedLib) increase++;
		if (!addedPath) increase++;
		IBuildOption[] options = new IBuildOption[op.length+increase];
		for (int i=0; i<op.length; i++) {
			options[i] = op[i];
		}
		// An empty tool id would match every tool in setOptions, since any base id starts with the
		// empty string. The caller only passes Debug or Release, so the id is always set there.
		String cfg = ""; //$NON-NLS-1$
		if (config.getName().toLowerCase().equals("debug") || config.getName().toLowerCase().equals("release")) { //$NON-NLS-1$ //$NON-NLS-2$
			cfg = DEL_CPP_LINKER_PREFIX+config.getName().toLowerCase();
		}
		if (isParentStatic) {
			// Add the 'no shared libraries' option.
			options[op.length] = new LibraryBuildOption(NO_SHARED_CPP_OPTION_ID,
					cfg,
					"true"); //$NON-NLS-1$
			increase--;
		}
		if (!addedLib) {
			// Add the new parent to the libraries string values.
			options[options.length-increase] = new LibraryBuildOption(LIBS_CPP_OPTION_ID,
					cfg,
					linkedParentName);
			increase--;
		}
		if (!addedPath) {
			// Add the parent project path to the libraries and directories search paths string value.
			options[options.length-increase] = new LibraryBuildOption(PATHS_CPP_OPTION_ID,
					cfg,
					ResourcesPlugin.getWorkspace().getRoot().getProject(linkedParentName).getLocation().toOSString() + "/" + config.getName()); //$NON-NLS-1$
		}
		return options;
	}
	
	/**
	 * Sets the automatic selected build options to the build tools.
     * 
     * @param options List of options to set.
     * @param tools List of CDT tools to set.
     * @param config Configuration to set its build parameters (for instance
     *               Debug, Release, etc.)
	 */
	private void setOptions(IBuildOption[] options, ITool[] tools, IConfiguration config) {
		// A tool matches when its base id starts with the option's tool id. The value goes to the
		// first matching tool that defines the option id. Tools lacking it are passed over and the
		// search continues.
		if (options == null)
			return;
		for (int i=0; i<options.length; i++) {
			String toolId = options[i].getToolId();
			for (int j=0; j<tools.length; j++) {	
				if (tools[j].getBaseId().startsWith(toolId)) {
					ITool tool = tools[j];
					IOption option = tool.getOptionById(options[i].getBuildOptionId());
					if (option != null) {
						// Set the value of the corresponding option
						String type = options[i].getType();
						// Only the types "string", "list" and "boolean" are applied; options of
						// any other type are ignored.
						if (type.equals("string")) { //$NON-NLS-1$
							String value = options[i].getValue(""); //$NON-NLS-1$
							if (value.equals(OPTIMIZATION_O2)) {
								// Set -O3 in a first place and force the correct value (-O2) afterwards.
								value = OPTIMIZATION_O3;
								// Each setOption result replaces option, so the following call
								// works on the option it returned.
								option = ManagedBuildManager.setOption(config, tool, option, value);
								value = OPTIMIZATION_O2;
							}
							option = ManagedBuildManager.setOption(config, tool, option, options[i].getValue(""));
						}
						if (type.equals("list")) { //$NON-NLS-1$
							option = ManagedBuildManager.setOption(config, tool, option, options[i].getValue(new String[] {}));
						}
						if (type.equals("boolean")) { //$NON-NLS-1$
							option = ManagedBuildManager.setOption(config, tool, option, options[i].getValue(false));
						}
						break; // Option configured do break the seek loop
					}
				}
			}
		}
	}
	
	/**
	 * Sets the commands of the tools given by the sample configuration.
     * 
     * @param toolOptions List of tool options with the commands to set.
     * @param tools List of CDT tools of the configuration.
	 */
	private void setToolOptions(IToolOption[] toolOptions, ITool[] tools) {
		// The command goes to the first tool whose base id starts with the given id; ids matching
		// no tool are ignored.
		if (toolOptions == null)
			return;
		for (int i=0; i<toolOptions.length; i++) {
			String toolId = toolOptions[i].getToolId();
			for (int j=0; j<tools.length; j++) {
				if (tools[j].getBaseId().startsWith(toolId)) {
					ITool tool = tools[j];
					tool.setToolCommand(toolOptions[i].getCommand());
					break; // Tool configured do break the seek loop
				}
			}
		}
	}
}
