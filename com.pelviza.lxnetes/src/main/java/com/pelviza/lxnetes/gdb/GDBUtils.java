package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Paths, file names and helpers shared by the GDB server and client code.
 */
public class GDBUtils {
	
	/** Name of the GDB working directory */
	public static final String GDB_WORKING_DIR_NAME  = "gdb";
	
	/** Debuggers root name **/
	public static final String DEBUGGERS_DIR_NAME = "debuggers";
	
	/** J-Link root directory that contains the Debugger **/
	public static final String JLINK_DIR_NAME = "jlink";
	
	/** GDBServer executable file name */
	public static final String GDBSERVER_FILE_NAME = "startGDB";
	
	/** GDB executable file name */
	public static final String GDB_EXECUTABLE = "arm-linux-gdb";
	
	/** Line that changes the GDB Prompt */
	public static final String PROMPT_LINE  = "set prompt";
	
	/** Default GDB prompt */
	public static final String PROMPT  = "(gdb) ";
	
	/** Temporal file name to write the U-boot binary image */
	public static final String TEMP_FILE_NAME  = "temp";
	
	/** Extension for data files */
	public static final String DAT_EXTENSION  = ".dat";
	
	/** File template system separator */
	public static final String SEPARATOR = File.separator;
	
	/** Bootloader folder name **/
	public static final String BOOTLOADER_FOLDER_NAME = "bootloader";
	
	/** U-Boot folder name (inside bootloader folder) **/
	public static final String UBOOT_FOLDER_NAME = "U-Boot";
	
	/** Include folder name (inside U-Boot folder) **/
	public static final String INCLUDE_FOLDER_NAME = "include";
	
	/** Configuration files folder name **/
	public static final String CONFIGS_FOLDER_NAME = "configs";
	
	/** Header extension **/
	public static final String HEADER_EXTENSION = ".h";
	
	/** Load address macro definition tag **/
	public static final String LOAD_ADDR_TAG = "CFG_LOAD_ADDR";
	
	
	/**Full path to the temporal file to write the U-boot binary image */
	public static final String TEMP_DATA_FILE = getGDBWorkingDir()+TEMP_FILE_NAME+DAT_EXTENSION;
	
	/** U-boot image type */
	public static final int IMAGE_UBOOT = 0;
	/** Kernel image type */
	public static final int IMAGE_KERNEL = 1;
	/** Rootfs image type */
	public static final int IMAGE_ROOTFS = 2;
	
	
	/**
	 * Returns the GDB working directory inside the plugin state location,
	 * creating it if it does not exist.
	 * @return The GDBWorking Directory in the filesystem.
	 */
	public static String getGDBWorkingDir(){
		String location = LxnetesPlugin.getDefault().getStateLocation().toString();
		location = LxnetesPlugin.completePath(location);
		
		// The name is appended straight to location, so location must end in a separator.
		File flasherDir = new File(location+GDB_WORKING_DIR_NAME);
		
		if(!flasherDir.exists()){
			// Created on first use, including any missing parent directories.
			flasherDir.mkdirs();
		}
		
		// Callers append file names directly; TEMP_DATA_FILE is this directory followed by
		// "temp.dat".
		return LxnetesPlugin.completePath(flasherDir.toString());
	}
	
	/**
	 * Returns the path of GDB Server executable located in the file system
	 * @return the GDB server executable path.
	 */
	public static String getGDBServerPath(){
		// Example: <LxNETES dir>/debuggers/jlink/startGDB.
		return LxnetesPlugin.getDefault().getLxNETESDirPreference() + 
					SEPARATOR +
					DEBUGGERS_DIR_NAME +
					SEPARATOR +
					JLINK_DIR_NAME +
					SEPARATOR +
					GDBSERVER_FILE_NAME;
	}
	
	/**
	 * Returns the path of the GDB client executable located in the file system
	 * @return the GDB client executable path.
	 */
	public static String getGDBPath(){
		String gdbPath = LxnetesPlugin.getDefault().getToolchinDirPreference(); 
		// Example: <toolchain dir>/arm-linux-gdb.
		gdbPath += File.separator+ GDBUtils.GDB_EXECUTABLE;
		return gdbPath;
	}
	
	/**
	 * Read the GDB-init file and extract the prompt.
	 * @param gdbInitFile the file to read
	 * @return the prompt of GDB 
	 */
	public static final String getPromptFromGDBInit(File gdbInitFile) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(gdbInitFile));
			boolean read = true;
			// Used when no line sets the prompt.
			String prompt = PROMPT;
			
			while (read) {
				String line = reader.readLine();
				
				if (line == null) {
					read = false;
					// The reader is closed again after the loop; closing a BufferedReader twice
					// has no further effect.
					reader.close();
					continue;
				}
				
				// The first line starting with "set prompt" (after trimming) wins.
				if (line.trim().startsWith(PROMPT_LINE)) {					
					// Drops the first 10 characters of the trimmed line, so the line must start
					// with "set prompt". Example: "set prompt (x) " gives "(x)", without a
					// trailing space.
					String value = line.trim().substring(PROMPT_LINE.length());
					prompt = value.trim();
					
					read = false;
				}
			}
			
			reader.close();
			return prompt;
			
		} catch (FileNotFoundException e) {
			// A missing or unreadable file falls back to the default prompt.
			return PROMPT;
		} catch (IOException e) {
			FileUtils.closeQuietly(reader);
			return PROMPT;
		}
	}
	
	/**
	 * Writes a byte array into a file, for further uploading to the flash.
	 * @param buffer the byte array which will be written into the file.
	 * @return A File which content is equivalent from buffer or null if the file could not be created.*/
	public static File createFileFromByteArray(byte[] buffer) {
		// Always the same path, so each call overwrites the previous image; canUseTempFile writes
		// there too.
		File myFile = new File(TEMP_DATA_FILE);
		FileOutputStream fos = null;
		
		if (myFile.exists()){
			// Returns null if an existing file cannot be removed.
			if(!myFile.delete()){
				LxnetesPlugin.logError("Error generating Hex file: Could not delete temp file "+TEMP_DATA_FILE,null);
				return null;
			}
		}
		
		try {			
			// The result is ignored; FileOutputStream creates the file anyway.
			myFile.createNewFile();
			fos = new FileOutputStream(myFile);

			fos.write(buffer);
			fos.flush();
			fos.close();

		} catch(FileNotFoundException e) {
			LxnetesPlugin.logError("Error generating Hex file: "+e.getMessage(), e);
			e.printStackTrace();
			return null;
		} catch (IOException e){
			LxnetesPlugin.logError("Error generating Hex file: "+e.getMessage(), e);

			e.printStackTrace();
			FileUtils.closeQuietly(fos);
			return null;
		}

		return myFile;
	}
	
	/**
	 * Test if the program has writing permission to the temporal file.
	 * @return <code>true</code> if can write into the file, <code>false</code> otherwise.*/
	public static boolean canUseTempFile() {
		File myFile = new File(TEMP_DATA_FILE);
		FileOutputStream fos = null;
		
		if (myFile.exists()){
			if(!myFile.delete()){
				return false;
			}
		}
		
		try {			
			myFile.createNewFile();
			fos = new FileOutputStream(myFile);

			// Checks access by actually writing; the file is left holding "dummy" until the next
			// image replaces it.
			fos.write("dummy".getBytes());
			fos.flush();
			fos.close();

		} catch (Exception e) {
			FileUtils.closeQuietly(fos);
			return false;
		} 

		return true;
	}
	

	/**
	 * The platform's U-Boot configuration header in the SDK folder.
	 */
	public static File getPlatformHeader(String platform) {
		String fileName = platform;
		// Example: "xyzjs" reads the header for "xyz".
		if(platform.endsWith("js")){ //JS platforms use the config of the non JS ones.
			fileName = platform.substring(0, platform.length()-2);
		}
		return new File( LxnetesPlugin.getDefault().getLxNETESDirPreference()+
				SEPARATOR + BOOTLOADER_FOLDER_NAME + SEPARATOR + UBOOT_FOLDER_NAME +
				SEPARATOR + INCLUDE_FOLDER_NAME + SEPARATOR + CONFIGS_FOLDER_NAME +
				SEPARATOR + fileName + HEADER_EXTENSION);
	}

	/**
	 * Reads the load address specification from the header of the U-Boot configuration file
	 * @param platform selected platform
	 * @return the value of load address specified in the header for the selected platform
	 */
	public static String readLoadAddrFromInclude(String platform) {
		// Used when the header is missing, has no tag line, or that line has fewer than four tab
		// fields.
		String addr = "0x200000"; //default value
		//getting the requested file
		File headerFile = getPlatformHeader(platform);
		if(headerFile.exists()){ //get the load address value
			BufferedReader br = null;
			String line;
			String addrChunk;
			try {
				br = new BufferedReader(new FileReader(headerFile));
				while ((line = br.readLine()) != null) {
					if(line.contains(LOAD_ADDR_TAG)){ //line with CFG_LOAD_ADDR found
						// Example: "#define\tCFG_LOAD_ADDR\t\t0x200000" splits into {"#define",
						// "CFG_LOAD_ADDR", "", "0x200000"}; the double tab produces the empty
						// third field.
						String[] chunks = line.trim().split("\t");
						if(chunks.length >= 4){
							addrChunk = chunks[3];
							addr = addrChunk.trim();
						}
						// Only the first line containing the tag is considered.
						break; //no more loops required
					}
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				FileUtils.closeQuietly(br);
			} catch (NumberFormatException e){
				try{
					br.close();
				} catch (IOException ioe){
				}
			}
		}

		return addr;
	}
}
