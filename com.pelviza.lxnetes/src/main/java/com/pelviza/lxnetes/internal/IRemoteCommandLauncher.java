/*
 * Collects, as constants, the shell command names and option flags sent over Telnet to the remote
 * device, the Telnet defaults, and the error phrases looked for in its replies. The launcher joins
 * these pieces with spaces into command lines and matches its replies against the last four
 * strings.
 */
package com.pelviza.lxnetes.internal;

/**
 * Defines all the commands that could be sent to the remote device
 * 
 */
public interface IRemoteCommandLauncher {
	//memtool command
	public static final String MEMTOOL_PATH= "";
	public static final String MEMTOOL= "memwatch";
	public static final String READ_OPT= "-r";
	public static final String WRITE_OPT= "-x";
	/**
	 * The byte, halfword and word access flags are chosen by an access width of 1, 2 or 4 bytes
	 * when a memwatch command is built; any other width yields no command.
	 */
	public static final String BYTE_ACCESS_OPT= "-b";
	public static final String HALFWORD_ACCESS_OPT= "-h";
	public static final String WORD_ACCES_OPT= "-w";
	public static final String NUMBER_BYTES_OPT= "-l";
	public static final String ADDRESS_OPT= "-a";
	public static final String DATA_OPT= "-d";
	public static final String FILE_OPT= "-f";
	public static final String VERBOSE_OPT= "-v";
	
	//copy command
	public static final String COPY_CMD = "cp";
	public static final String COPY_OPT = "";	
	public static final String COPY_FORCE_OPT = "-f";
	public static final String COPY_RECURSIVE_OPT = "-r";
	
	//install command
	public static final String INSTALL_CMD = "install";	
	public static final String INSTALL_MODE_OPT = "-m";
	
	//delete command
	public static final String DEL_CMD = "rm";
	/**
	 * deleteRemoteFileDir uses this combined flag, not the two separate ones below.
	 */
	public static final String DEL_OPT = "-rf";
	public static final String DEL_RECURSIVELY_OPT = "-r";
	public static final String DEL_FORCE_OPT = "-f";

	//list command
	public static final String LS_CMD = "ls";
	/**
	 * With -F, ls marks directories with a trailing '/', executables with '*' and links with '@';
	 * the existence checks compare each entry against these suffixes.
	 */
	public static final String LS_INDICATOR_OPT = "-F";
	public static final String LS_LIST_OPT = "-l";
	public static final String LS_SINGLE_COLUMN = "-1";

	//grep command
	public static final String GREP_CMD = "grep";

	//mkdir command
	public static final String MKDIR_CMD= "mkdir";
	public static final String MKDIR_OPT= "";

	//cat command
	public static final String CAT_CMD= "cat";	
	public static final String CAT_OPT= "";
	
	//ps command
	public static final String PS_CMD= "ps";
	public static final String PS_OPT= "";
		
	//exit command
	public static final String EXIT_CMD= "exit";

	//reboot command
	public static final String REBOOT_CMD = "reboot";
	
	//telnet references
	public static final String PROMPT = "/ #";
	public static final int PORT = 23;
	public static final int TIMEOUT = 3;

	//error detection
	public static final String NO_FILE = "No such file or directory";
	public static final String PERMISSION_DENIED = "Permission denied";
	public static final String CANNOT_CREATE = "Cannot create";
	public static final String NOT_FOUND = "not found";

}
