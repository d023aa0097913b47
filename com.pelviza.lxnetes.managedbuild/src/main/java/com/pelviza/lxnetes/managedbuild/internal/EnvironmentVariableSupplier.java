package com.pelviza.lxnetes.managedbuild.internal;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.ProcessClosure;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Supplies project-level build variables: project settings, tool commands built from project
 * settings, a PATH prefix and SYS_ROOT. Owners that are not projects get nothing.
 */
public class EnvironmentVariableSupplier implements IProjectEnvironmentVariableSupplier {

	/* Stings for path variables */
	private static final String AS     = "AS";
	private static final String AR     = "AR";
	private static final String NM     = "NM";
	private static final String LD     = "LD";
	private static final String RANLIB = "RANLIB";
	private static final String STRIP  = "STRIP";
	private static final String CC     = "CC";
	private static final String CXX    = "CXX";
	private static final String GDB    = "GDB";
	
	private static final String DEFAULT_AS     = "as";
	private static final String DEFAULT_AR     = "ar";
	private static final String DEFAULT_NM     = "nm";
	private static final String DEFAULT_LD     = "ld";
	private static final String DEFAULT_RANLIB = "ranlib";
	private static final String DEFAULT_STRIP  = "strip";
	private static final String DEFAULT_CC     = "gcc";
	private static final String DEFAULT_CXX    = "g++";
	private static final String DEFAULT_GDB    = "gdb";

	/* Array for name options */
	private final String[] PROJECT_COMMANDS = {
										AS,
										AR,
										NM,
										LD,
										RANLIB,
										STRIP,
										CC,
										CXX,
										GDB
									};
	/* Array for default options */
	private final String[] DEFAULT_VALUES   = {
										DEFAULT_AS,
										DEFAULT_AR,
										DEFAULT_NM,
										DEFAULT_LD,
										DEFAULT_RANLIB,
										DEFAULT_STRIP,
										DEFAULT_CC,
										DEFAULT_CXX,
										DEFAULT_GDB
									};

	/* special variables */
	private final String PATH = "PATH";
	private final String SYS_ROOT = "SYS_ROOT";
	
	
	
	public EnvironmentVariableSupplier() {
		}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier#getVariable(java.lang.String, org.eclipse.cdt.managedbuilder.core.IManagedProject, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable getVariable(String variableName,
			IManagedProject project, IEnvironmentVariableProvider provider) {
		IBuildEnvironmentVariable variable = null;
		IResource owner = project.getOwner();
		
		if(owner instanceof IProject){
			/* looks for a variable name */
			for(int i = 0; i < LxnetesPlugin.PROJECT_VARIABLES.length; i++){
				// Matched case-insensitively, but the variable keeps the caller's spelling as its
				// name.
				if(variableName.equalsIgnoreCase(LxnetesPlugin.PROJECT_VARIABLES[i])){
					variable = new LxnetesProjectVariable((IProject)owner, variableName);
					return variable;
				}
			}
			/* look for a command */
			for(int i = 0; i < this.PROJECT_COMMANDS.length; ++i){
				if(variableName.equalsIgnoreCase(PROJECT_COMMANDS[i])){
					variable = new LxnetesProjectCommand((IProject)owner, variableName);
					return variable;
				}
			}
			
			// PATH and SYS_ROOT are matched case-sensitively, unlike the two lists above.
			if(variableName.equals(PATH)){
				/* prepend the current toolchain path */
				variable = new LxnetesProjectVariable((IProject)owner, variableName, new LxMngProjectDescriptor((IProject)owner).getProjectValue(LxMngProjectDescriptor.LX_PRJ_TOOLCHAIN), IBuildEnvironmentVariable.ENVVAR_PREPEND);
			}else if(variableName.equals(SYS_ROOT)){
				// The compiler is launched every time SYS_ROOT is requested.
				String sysRootPath = getSysRootPath(project, provider);
				variable = new LxnetesProjectVariable((IProject)owner, variableName, sysRootPath, IBuildEnvironmentVariable.ENVVAR_REPLACE);
			}
		}
		// Null when the owner is not a project or the name is not one handled here.
		return variable;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier#getVariables(org.eclipse.cdt.managedbuilder.core.IManagedProject, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable[] getVariables(
			IManagedProject project, IEnvironmentVariableProvider provider) {
		IBuildEnvironmentVariable[] values;
		IResource owner = project.getOwner();
		if(owner instanceof IProject){
			/*
			 * define the values array and constant index to be easily check for errors
			 */
			int size = LxnetesPlugin.PROJECT_VARIABLES.length + PROJECT_COMMANDS.length + 2;
			values = new IBuildEnvironmentVariable[size];
			/*
			 * add basic variables
			 */
			for(int i = 0; i < LxnetesPlugin.PROJECT_VARIABLES.length; i++){
				values[i] = new LxnetesProjectVariable((IProject)owner, LxnetesPlugin.PROJECT_VARIABLES[i]);
			}
			/*
			 * add the commands
			 */
			for(int j = LxnetesPlugin.PROJECT_VARIABLES.length; j < size-2; j++){
				// The index is shifted back by the project-variable count so the first command
				// slot takes PROJECT_COMMANDS[0].
				values[j] = new LxnetesProjectCommand((IProject)owner, PROJECT_COMMANDS[j-LxnetesPlugin.PROJECT_VARIABLES.length]);
			}
			/* 
			 * add PATH variable that is prepended to system variable
			 */
			values[size-2] = new LxnetesProjectVariable((IProject)owner, PATH, new LxMngProjectDescriptor((IProject)owner).getProjectValue(LxMngProjectDescriptor.LX_PRJ_TOOLCHAIN), IBuildEnvironmentVariable.ENVVAR_PREPEND);
			/*
			 * add special variable: SYSROOT
			 */
			final String sysRootValue = getSysRootPath(project, provider);
			values[size-1] = new LxnetesProjectVariable((IProject)owner, SYS_ROOT, sysRootValue, IBuildEnvironmentVariable.ENVVAR_REPLACE);
		}else{
			// Null rather than an empty array for owners that are not projects.
			return null;
		}
		return values;
	}

	/*
	 * Implementation of Linux command to get sysRoot path
	 */
	private String getSysRootPath(IManagedProject project, IEnvironmentVariableProvider provider){
		String resultPath = "";
		// get selected toolchain
		IBuildEnvironmentVariable toolchain = getVariable(LxMngProjectDescriptor.LX_PRJ_TOOLCHAIN, project, provider);
		if(toolchain == null){
			return resultPath;
		}
		// get toolchain C compiler (GCC)	
		IBuildEnvironmentVariable gcc = getVariable(CC, project, provider);
		if(gcc == null){
			return resultPath;
		}
		// get digiEl install path
		IBuildEnvironmentVariable digiELPath = getVariable(LxMngProjectDescriptor.LX_PRJ_ENV_PATH, project, provider);
		if(digiELPath == null){
			return resultPath;
		}
		// now make the request
		final String cmdString = new StringBuilder(String.valueOf(LxnetesPlugin.completePath(toolchain.getValue())))
									.append(gcc.getValue()).toString();
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(new String[] {cmdString, "-v"});
			/*
			 * we do not use any input stream
			 * close output stream to avoid leaks
			 */
			try {
				// Closing the child's input up front means it sees end of input instead of waiting
				// on it.
				p.getOutputStream().close();
			} catch (IOException e) {}
			ProcessClosure closure = new ProcessClosure(p);
			// Waits at most 3000 ms for the compiler.
			closure.runBlocking(3 * 1000L); //3 secs
			// The marker is looked for in the error output, since the compiler's -v report goes
			// there.
			String errout = closure.getErrorOutput();
			final String marker = "--with-sysroot=";
			final int index = errout.indexOf(marker);
			if(index == -1){
				return resultPath;
			}else{
				/* get path to custom toolchain including digiEl version */
				String digiELPathString = LxnetesPlugin.completePath(digiELPath.getValue());
				
				/* get digiL value */
				String digiELString = errout.substring(index + marker.length());
				/*
				 * remove any unwanted space characters
				 * put those in separate output lines
				 */
				int endIndex = digiELString.indexOf(' ');
				digiELString = digiELString.substring(0, endIndex);
				digiELString = LxnetesPlugin.completePath(digiELString);
				
				/*
				 * now we need to filter output to leave just
				 * ${digiEl_version}/NNNN-RRR
				 * form the user provided path
				 * 
				 * /usr/local/bin/supply_selected_toolchain/arm-v7-linux/embedded_dev_kit/DigiEL-1.3/usr/arm-linux-gnueabi/libc
				 * For this example, regular expression must return: /usr/arm-linux-gnueabi/libc/
				 * 
				 * Reg exp defined here is based on the age that the version of the DigiEL will be three digits 
				 * and have a format like <integer separate by a point>.<integer>
				 * 
				 * Any deviation from this rule (days, months, years...) will make the regular expression to fail
				 * and an empty sysroot will be returned
				 */
				Pattern p2 = Pattern.compile(".*(DigiEL-(\\d\\.\\d))(.*)");
				Matcher m = p2.matcher(digiELString);
				if(m.matches()){
					/*
					 * get group value: NNNN-RRR/
					 *                  ----------------------
					 *                  .*(DigiEL-(\d.\d))(.*)
					 *                                   ^-- gr_3
					 *                         ^-- gr_2     
					 *                  ^-- gr_1
					 */
					String kitPartial = m.group(3);
					
					/*
					 * to do a secure concatenation, check that no double slashes will remain in the resulting string
					 */
					if(!digiELPathString.endsWith(File.separator)){
						/* digiELPathString ends correctly */
					}else{
						if(kitPartial.startsWith(File.separator)){
							digiELPathString = digiELPathString.substring(0, digiELPathString.length()-1); /* remove a slash from digiELPathString */
						}else{
							/* no more correction is needed */
						}
					}
					resultPath = digiELPathString + kitPartial;					
				}else{
					/*
					 * no sysroot could be extracted,
					 * so an empty path is returned
					 */
					return resultPath;
				}
			}
		} catch (IOException e) {
			/* failed to launch the process */
		}
		return resultPath;
	}
	
	/**
	 * Case-insensitive match against PROJECT_COMMANDS. Returns null for any other name.
	 */
	private String getDefaultCommnadValue(String name){
		for(int i = 0; i < this.PROJECT_COMMANDS.length; i++){
			if(PROJECT_COMMANDS[i].equalsIgnoreCase(name)){
				/* command found */
				return DEFAULT_VALUES[i];
			}
		}
		/* no command is found */
		return null;
	}

	/**
	 * Variable whose value is fixed at construction, or, when that value is null, read from the
	 * project descriptor on each getValue call.
	 */
	private class LxnetesProjectVariable implements IBuildEnvironmentVariable{
		IProject project;
		String variableName;
		String value;
		int    operation;
		String delimiter = null;
		LxMngProjectDescriptor desc;
		
		public LxnetesProjectVariable(IProject project, String variableName, String value, int op){
			this.project      = project;
			this.variableName = variableName;
			this.value        = value;
			this.operation    = op;
			this.desc = new LxMngProjectDescriptor(project);
			/*
			 * add delimiter for path
			 */
			if(variableName.equals(PATH)){
				delimiter = ":";
			}
		}
		
		public LxnetesProjectVariable(IProject project, String variableName, String value){
			this(project, variableName, value, IBuildEnvironmentVariable.ENVVAR_REPLACE);
		}
		
		public LxnetesProjectVariable(IProject project, String variableName, int op){
			this(project, variableName, null, op);
		}
		
		public LxnetesProjectVariable(IProject project, String variableName){
			this(project, variableName, null, IBuildEnvironmentVariable.ENVVAR_REPLACE);
		}
		
		
		public String getName() {
			return this.variableName;
		}

		@Override
		public String getValue() {
			// A null value means a live lookup, so later changes to project settings are seen.
			if(this.value == null){
				return desc.getProjectValue(this.variableName);
			}else{
				return this.value;
			}
		}

		public int getOperation() {
			return this.operation;
		}

		public String getDelimiter() {
			return this.delimiter;
		}
	}
	
	/**
	 * Command variable whose value is ARCH + SEPARATOR + TARGET + SEPARATOR + the default tool
	 * name, all read on every getValue call.
	 */
	private class LxnetesProjectCommand implements IBuildEnvironmentVariable{
		IProject project;
		String variableName;
		LxMngProjectDescriptor desc;
		
		public LxnetesProjectCommand(IProject project, String variableName){
			this.project      = project;
			this.variableName = variableName;
			this.desc = new LxMngProjectDescriptor(project);
		}
		public String getName() {
			return variableName;
		}

		@Override
		public String getValue() {
			// A null setting shows up as the text "null", both through String.valueOf and through
			// append.
			StringBuilder sb = new StringBuilder(String.valueOf(desc.getProjectValue(LxMngProjectDescriptor.LX_PRJ_ARCHITECTURE)));
			sb.append(desc.getProjectValue(LxMngProjectDescriptor.LX_PRJ_SEPARATOR));
			sb.append(desc.getProjectValue(LxMngProjectDescriptor.LX_PRJ_TARGET));
			sb.append(desc.getProjectValue(LxMngProjectDescriptor.LX_PRJ_SEPARATOR));
			sb.append(getDefaultCommnadValue(variableName));
			return sb.toString();
		}

		public int getOperation() {
			return IBuildEnvironmentVariable.ENVVAR_REPLACE;
		}

		public String getDelimiter() {
			return null;
		}
	}
}
