package com.pelviza.lxnetes.internal.ui.flasher;

import com.pelviza.lxnetes.gdb.GDBCommandLauncher;
import com.pelviza.lxnetes.gdb.GDBUtils;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.utils.FileUtils;
import com.pelviza.workbench.core.Hexadecimal;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives flash commands through a 32-byte buffer in target RAM: bytes 0-3 hold the control header,
 * 4-7 the parameters address, 8-19 the command and 20-31 the answer. Each parameter is a 4-byte
 * slot starting at the parameters address.
 */
public class FlashTargetHandler {
	
	/* Buffer size, in bytes */
	private static final int BUFF_SIZE = 32;
	
	/* Control headers written at the start of the commands buffer */
	public static final String TARGET_CONTROL = "EMB";
	/**
	 * espHasControl compares the first three bytes of the last buffer read with ESP_CONTROL.
	 * generateBuffer writes TARGET_CONTROL there.
	 */
	public static final String ESP_CONTROL = "ESP";
	
	/* File extension followed by point */
	public static final String BIN_EXTENSION = ".bin";
	
	/* Generated dump file and its extension */
	public static final String DUMP_FILE_NAME = "dump";
	/**
	 * Built once when the class loads. The working directory is joined without a separator, so its
	 * value must end with one for the dump to land inside it.
	 */
	public static final String DUMP_FILE = GDBUtils.getGDBWorkingDir()
											+ DUMP_FILE_NAME + BIN_EXTENSION;
	
	/* Map between commands area addresses and platforms */
	public static final HashMap<String, Integer> COMMAND_AREA_ADDRESSES =
		new HashMap<String, Integer>();
	
	static {
		// Keys must match the platform name exactly, including case, because the constructor looks
		// the name up here.
		COMMAND_AREA_ADDRESSES.put("connectcore7u_a", 0x810);
		COMMAND_AREA_ADDRESSES.put("connectcore9c_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectcore9p9215_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectcore9p9360_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectcorewi9c_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectcorewi9p9215_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectem", 0x810);
		COMMAND_AREA_ADDRESSES.put("connectme", 0x810);
		COMMAND_AREA_ADDRESSES.put("cme9210js", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectme_lsk", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectsp", 0x810);
		COMMAND_AREA_ADDRESSES.put("connectwiem", 0x810);
		COMMAND_AREA_ADDRESSES.put("connectwiem9210", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectwiem9210_indyme", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectwime", 0x810);
		COMMAND_AREA_ADDRESSES.put("cwme9210js", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectme9210can", 0x820);
		COMMAND_AREA_ADDRESSES.put("connectwisp", 0x810);
		COMMAND_AREA_ADDRESSES.put("net40_d", 0x810);
		COMMAND_AREA_ADDRESSES.put("net50_d", 0x810);
		COMMAND_AREA_ADDRESSES.put("net50bga_a", 0x810);
		COMMAND_AREA_ADDRESSES.put("ns7520_a", 0x810);
		COMMAND_AREA_ADDRESSES.put("ns9210_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("ns9360_a", 0x820);
		COMMAND_AREA_ADDRESSES.put("ns9360_a_eng", 0x820);
		COMMAND_AREA_ADDRESSES.put("ns9750_a", 0x820);
	}
	
	/* Target information variables */
	private int platform;
	private int processor;
	
	/* Commands buffer and parameters addresses */
	private int commandsAddress = -1;
	/**
	 * Stays -1 until readCommandBuff reads the parameters address from the target. The
	 * new...Command methods write their parameters here, so a buffer must be read before any
	 * command is created.
	 */
	private int paramsAddress = -1;
	/**
	 * Stays -1 until an Allocate Memory answer is handled. Read answers dump memory starting here.
	 */
	private int dataAddress = -1;
	/**
	 * Set to -1 after a Free Memory answer, or after an Allocate Memory error other than 0x01.
	 */
	private int allocatedMemory = -1;
	/**
	 * Whether the parameters of the last command created with parameters reached target's RAM.
	 */
	private boolean paramsLoaded = true;
	
	/* Flash layout */
	private FlashLayout flashLayout;
	
	/* Object assigned to communicate with target */
	private GDBCommandLauncher launcher;
	
	/* Commands buffer */
	private byte[] buffer = new byte[BUFF_SIZE];
	
	/* Data read form target */
	private byte[] dataRead;
	
	/* Platform name */
	private String platformName;
	
	/**
	 * Creates new FlashTargetHandler object.
	 */
	public FlashTargetHandler(GDBCommandLauncher launcher, String platformName) {
		this.launcher = launcher;
		this.platformName = platformName;
		// An unlisted platform name makes getCommandsAreaAddress throw NullPointerException, so
		// construction fails.
		commandsAddress = getCommandsAreaAddress(this.platformName);
	}
	
	/**
	 * Retrieves assigned GDBCommandLauncher service
	 * 
	 * @return assigned GDBCommandLauncher service
	 */
	public GDBCommandLauncher getCommandLauncher() {
		return launcher;
	}
	
	/**
	 * Sets commands buffer address on target's RAM memory.
	 * 
	 * @param address commands buffer address
	 */
	public void setBufferAddress(int address) {
		// Overrides the address taken from COMMAND_AREA_ADDRESSES.
		commandsAddress = address;
	}
	
	/**
	 * Retrieves commands buffer address on target's RAM memory.
	 * 
	 * @return commands buffer address on target's RAM memory
	 */
	public int getBufferAddress() {
		return commandsAddress;
	}
	
	/**
	 * Returns address where commands parameters are stored
	 * 
	 * @return commands parameters address
	 */
	public int getParamsAddress() {
		return paramsAddress;
	}
	
	/**
	 * Returns address where data to be read from/written
	 * to flash is stored
	 * 
	 * @return data to be read from/written to flash for current operation address 
	 */
	public int getDataAddress() {
		return dataAddress;
	}
	
	/**
	 * Reads and retrieves commands buffer stored on target's RAM
	 * memory.
	 * @return array of bytes indicating stored information on 
	 * 		   RAM memory; <code>null</code> if an error occurs.
	 */
	public byte[] readCommandBuff() {
		// One register is 4 bytes, so the 32-byte buffer is read as 8 registers.
		int numRegisters = BUFF_SIZE / 4;
		String startingAddress = Integer.toHexString(commandsAddress);
		
		// Clear buffer
		clearBuffer();
		
		// Read the memory
		String[] answer = launcher.loadMultipleRegisterValues(
								startingAddress, numRegisters);
		// The buffer was cleared first, so after a failed read it stays zeroed and espHasControl
		// returns false.
		if(answer == null) {
			return null;
		}
		
		// Split each register value into its 4 bytes
		for(int i = 0; i < answer.length; i++) {
			for(int k = 0; k < 4; k++) {
				// Each value is taken as 8 hex digits, two per byte in string order: "1A2B3C4D"
				// gives bytes 0x1A, 0x2B, 0x3C, 0x4D.
				String byteValue = answer[i].substring(2*k, 2*k+2);
				try {
					int l = Integer.valueOf(byteValue, 16);
					buffer[i*4 + k] = (byte) l;
				} catch(Exception e) {
					// Report the received values
					System.err.println("ERROR: Received " + Arrays.toString(answer));
					// A value that does not parse as hex ends the read with a cleared
					// buffer.
					clearBuffer();
					return null;
				}
			}
		}
		
		// The parameters address is refreshed from bytes 4-7 on every successful read.
		retrieveParamsAddress();
		// Returns the internal array itself, which the next read overwrites.
		return buffer;
	}
	
	/**
	 * Writes provided command buffer to target's RAM in order 
	 * to send a command. Writes the content of provided buffer
	 * to buffer address of the operation object.
	 * 
	 * @param buffer command buffer to be written in target's RAM 
	 * 
	 * @return <code>true</code> if command was successfully sent;
	 * 		   <code>false</code> otherwise
	 */
	private boolean writeCommandBuffer(byte[] buffer) {
		File bufferFile = GDBUtils.createFileFromByteArray(buffer);
		// The whole 32 bytes are loaded through a temporary file at commandsAddress. This replaces
		// the command and answer slots together.
		if(!launcher.loadFileToRam(Hexadecimal.valueOf(commandsAddress), bufferFile)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets parameters address from buffer
	 */
	private void retrieveParamsAddress() {
		// Decodes bytes 4-7 of the last buffer read.
		paramsAddress = FlashCommand.byteArrayToInt(buffer, 4);
	}
	
	/**
	 * Checks if the ESP processor is controlling the board,
	 * in which case it is not possible to execute commands.
	 * 
	 * @return <code>true</code> if the ESP has control; 
	 * 		   <code>false</code> otherwise.
	 */
	public boolean espHasControl() {
		// Uses the last buffer read, which sendCommand does not change. The bytes are decoded with
		// the platform default charset.
		String header = new String(buffer, 0, 3);
		if(header.equals(ESP_CONTROL))
			return true;
		return false;
	}
	
	/**
	 * Retrieves the generated command buffer.
	 * 
	 * @return generated command buffer
	 */
	public byte[] getCommandBuffer() {
		return buffer;
	}
	
	/**
	 * Retrieves the command answer received from the last 
	 * executed command.
	 * 
	 * @return command answer received from the last executed command.
	 */
	private FlashCommand getAnswer() {
		byte[] answerBuffer = new byte[12];
		
		// Get parameters
		for(int i = 0; i < 12; i++) {
			// Bytes 20-31 are the answer slot.
			answerBuffer[i] = buffer[20 + i];
		}
		
		// When isNull() is true the method returns null, and parseAnswer then reports success
		// without reading any parameters.
		FlashCommand answer = new FlashCommand(answerBuffer);
		
		// Check if it is actually a command answer
		if(answer.isNull())
			return null;
		
		return answer;
	}
	
	/** 
	 * Clears the whole commands buffer.
	 */
	private void clearBuffer() {
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
	}
	
	/**
	 * Creates new command.
	 * @param id command identifier
	 * @param numParams number of parameters
	 * 
	 * @return new command just created
	 */
	private FlashCommand newCommand(int id, int numParams) {
		return new FlashCommand(id, 0, numParams);
	}

	/**
	 * Creates command to erase complete target's flash.
	 * 
	 * @return command to erase complete target's flash
	 */
	public FlashCommand newEraseFlashCommand() {
		return newCommand(0x00, 0);
	}

	/**
	 * Creates command to erase sector number 
	 * {@code numSector} of target's flash. 
	 * @param numSector Sector number to erase.
	 * @return command to erase sector number 
	 * 		   {@code numSector} of target's flash.
	 */
	public FlashCommand newEraseFlashSectorCommand(int numSector) {
		File dataFile;
		
		/* Generate parameters buffer */
		byte[] parametersBuffer = new byte[4];
		
		// parameter 1: sector number
		byte[] intValue = FlashCommand.intToByteArray(numSector);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[i] = intValue[i];
		}
		
		/* Generate parameters file */
		dataFile = GDBUtils.createFileFromByteArray(parametersBuffer);
		
		/* Send parameters file to EMB buffer */
		paramsLoaded = launcher.loadFileToRam(Hexadecimal.valueOf(paramsAddress), dataFile);
		
		// The sector number is already in the parameters area when the command is returned.
		// sendCommand only writes the command buffer, and refuses it if the load failed.
		return newCommand(0x01, 1);
	}

	/**
	 * Creates command to erase {@code numSectors} of target's 
	 * flash, starting from sector {@code startingSector}.
	 * @param startingSector		Starting sector number.
	 * @param numSectors			Number of sectors to erase.
	 * @return command to erase {@code numSectors} of target's 
	 * 		   flash, starting from sector {@code startingSector}.
	 */
	public FlashCommand newEraseFlashSectorsCommand(int startingSector, int numSectors) {
		File dataFile;
		
		/* Generate parameters buffer */
		byte[] parametersBuffer = new byte[8];
		
		// parameter 1: starting sector
		byte[] intValue = FlashCommand.intToByteArray(startingSector);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[i] = intValue[i];
		}
		
		// parameter 2: number of sectors
		intValue = FlashCommand.intToByteArray(numSectors);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[4+i] = intValue[i];
		}
		
		/* Generate parameters file */
		dataFile = GDBUtils.createFileFromByteArray(parametersBuffer);
		
		/* Send parameters file to EMB buffer */
		paramsLoaded = launcher.loadFileToRam(Hexadecimal.valueOf(paramsAddress), dataFile);
		
		// Parameter 1 is at bytes 0-3 and parameter 2 at bytes 4-7 of the parameters area. Both
		// are loaded before return; if that failed, sendCommand refuses the command.
		return newCommand(0x02, 2);
	}

	/**
	 * Creates command to force the end of the Flash Daemon.
	 * 
	 * @return command to force the end of the Flash Daemon
	 */
	public FlashCommand newStopDaemonCommand() {
		return newCommand(0x20, 0);
	}

	/**
	 * Creates command to retrieve the number of available 
	 * sectors in target's flash.
	 * @return command to retrieve the number of available 
	 * 		   sectors in target's flash.
	 */
	public FlashCommand newGetSectorsNumberCommand() {
		return newCommand(0x11, 0);
	}

	/**
	 * Creates command to retrieve the target's flash layout.
	 * 
	 * @return command to retrieve the target's flash layout
	 */
	public FlashCommand newGetFlashLayoutCommand() {
		return newCommand(0x10, 0);
	}

	/**
	 * Creates command to retrieve the current processor information.
	 * 
	 * @return command to retrieve the current processor information
	 */
	public FlashCommand newGetProcessorIformationCommand() {
		return newCommand(0x12, 0);
	}

	/**
	 * Creates command to allocate {@code size} bytes memory
	 * from target's flash.
	 * @param size Size (in bytes) of requested memory.
	 * @return command to allocate {@code size} bytes memory
	 * 		   from target's flash.
	 */
	public FlashCommand newAllocateMemoryCommand(int size) {
		/* Write parameters */
		paramsLoaded = writeParameter(size, 0);
		
		// Unlike the other creators, the size goes straight into parameter slot 0 through a
		// register write.
		return newCommand(0x30, 1);
	}

	/**
	 * Creates command to free previously allocated memory.
	 * 
	 * @return command to free previously allocated memory
	 */
	public FlashCommand newFreeMemoryCommand() {
		return newCommand(0x31, 0);
	}

	/**
	 * Creates command to write {@code size} bytes from memory 
	 * content starting at address {@code dataAddress} on flash 
	 * sector {@code numSector} at {@code offset}. The data must 
	 * be previously stored in target's RAM memory. 
	 * 
	 * Writing options:
	 * <pre>
	 * 0x0000 - Write, erase if needed, and set bits only if necessary to reduce
	 * erases.
	 * 0x0001 - Erase sector before writyng.
	 * 0x0002 - Do not perform erase or read-modify-write optimization, just write.
	 * </pre>
	 * 
	 * @param numSector 			Sector number.
	 * @param offset				Sector offset to write data.
	 * @param size					Size (in bytes) of the data to write.
	 * @param dataAddress			Starting memory address of the data 
	 * 								stored in target's memory.
	 * @param writeOptions			Writing options.
	 * 
	 * @return command to write {@code size} bytes from memory 
	 * 		   content starting at address {@code dataAddress} on flash 
	 * 		   sector {@code numSector} at {@code offset}
	 */
	public FlashCommand newWriteSectorCommand(int numSector, int offset, int size, 
											int dataAddress, int writeOptions) {
		// Five 4-byte parameters in slot order: sector, offset, size, data address, options. They
		// are loaded at creation, so send this command before creating another one.
		File dataFile;
		
		/* Generate parameters buffer */
		byte[] parametersBuffer = new byte[20];
		
		// parameter 1: sector number
		byte[] intValue = FlashCommand.intToByteArray(numSector);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[i] = intValue[i];
		}
		
		// parameter 2: sector offset
		intValue = FlashCommand.intToByteArray(offset);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[4+i] = intValue[i];
		}
		
		// parameter 3: data size in bytes
		intValue = FlashCommand.intToByteArray(size);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[8+i] = intValue[i];
		}
		
		// parameter 4: data address in target's RAM
		intValue = FlashCommand.intToByteArray(dataAddress);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[12+i] = intValue[i];
		}
		
		// parameter 5: writing options
		intValue = FlashCommand.intToByteArray(writeOptions);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[16+i] = intValue[i];
		}
		
		/* Generate parameters file */
		dataFile = GDBUtils.createFileFromByteArray(parametersBuffer);
		
		/* Send parameters file to EMB buffer */
		paramsLoaded = launcher.loadFileToRam(Hexadecimal.valueOf(paramsAddress), dataFile);
		
		return newCommand(0x40, 5);
	}

	/**
	 * Creates command to write {@code size} bytes from memory content 
	 * starting at address {@code dataAddress} on flash sector 
	 * {@code numSector} at {@code offset}. The data must be previously 
	 * stored in target's RAM memory.
	 * 
	 * Writing options:
	 * <pre>
	 * 0x0000 - Write, erase if needed, and set bits only if necessary to reduce
	 * erases.
	 * 0x0001 - Erase sector before writyng.
	 * 0x0002 - Do not perform erase or read-modify-write optimization, just write.
	 * </pre>
	 * 
	 * @param numSector				Sector number.
	 * @param offset				Sector offset to write data.
	 * @param size					Size (in bytes) of the data to write.
	 * @param dataAddress			Starting memory address of the data 
	 * 								stored in target's memory.
	 * @param writeOptions			Writing options.
	 * 
	 * @return command to write {@code size} bytes from memory 
	 * 		   content starting at address {@code dataAddress} on flash 
	 * 		   sector {@code numSector} at {@code offset}
	 */
	public FlashCommand newWriteFlashImageCommand(int numSector, int offset, int size, 
			int dataAddress, int writeOptions) {
		
		FlashCommand command = newWriteSectorCommand(numSector, offset, size, dataAddress, writeOptions);
		// Same parameter block as a sector write. Only the command id changes, from 0x40 to 0x41.
		command.setId(0x41);
		return command;
	}

	/**
	 * Creates command to read {@code size} bytes starting at offset 
	 * {@code offset} on sector {@code numSector} and send the data to 
	 * memory address {@code dataAddress}.
	 * 
	 * @param numSector			Sector number.
	 * @param offset			Sector offset to start the reading.
	 * @param size				Size (in bytes) of the data to read.
	 * @param dataAddress 		Memory address where the data will be saved.
	 * 
	 * @return command to read {@code size} bytes starting at offset 
	 * 		   {@code offset} on sector {@code numSector} and send the data to 
	 * 		   memory address {@code dataAddress}.
	 */
	public FlashCommand newReadSectorCommand(int numSector, int offset, int size,
											int dataAddress) {
		// Four 4-byte parameters, 16 bytes in all: sector, offset, size and RAM address. They are
		// loaded at creation.
		File dataFile;
		
		/* Generate parameters buffer */
		byte[] parametersBuffer = new byte[16];
		
		// parameter 1: sector number
		byte[] intValue = FlashCommand.intToByteArray(numSector);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[i] = intValue[i];
		}
		
		// parameter 2: sector offset
		intValue = FlashCommand.intToByteArray(offset);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[4+i] = intValue[i];
		}
		
		// parameter 3: data size in bytes
		intValue = FlashCommand.intToByteArray(size);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[8+i] = intValue[i];
		}
		
		// parameter 4: data address in target's RAM
		intValue = FlashCommand.intToByteArray(dataAddress);
		for(int i = 0; i < 4; i++) {
			parametersBuffer[12+i] = intValue[i];
		}
		
		/* Generate parameters file */
		dataFile = GDBUtils.createFileFromByteArray(parametersBuffer);
		
		/* Send parameters file to EMB buffer */
		paramsLoaded = launcher.loadFileToRam(Hexadecimal.valueOf(paramsAddress), dataFile);
		
		return newCommand(0x50, 4);
	}

	/**
	 * Creates command to read {@code size} bytes starting at offset 
	 * {@code offset} on sector {@code numSector} of the flash and send 
	 * the data to memory address {@code dataAddress}.
	 * 
	 * @param numSector			Sector number.
	 * @param offset			Sector offset to start the reading.
	 * @param size				Size (in bytes) of the data to read.
	 * @param dataAddress 		Memory address where the data will be saved.
	 * 
	 * @return command to read {@code size} bytes starting at offset 
	 * 		   {@code offset} on flash and send the data to 
	 * 		   memory address {@code dataAddress}.
	 */
	public FlashCommand newReadFlashCommand(int numSector, int offset, int size,
			int dataAddress) {
		
		FlashCommand command = newReadSectorCommand(numSector, offset, size, dataAddress);
		// Same parameter block as a sector read. Only the id changes, from 0x50 to 0x51, and both
		// answers go through handleReadFlashAnswer.
		command.setId(0x51);
		return command;
	}
	
	/**
	 * This method creates the correct command buffer to be sent to target 
	 * (using writeCommandBuffer() method) in order to execute the desired 
	 * command. The present buffer address is {@code commandsAddress}.
	 * 
	 * @param command		command to be sent to target
	 * @param answer		command answer
	 * 
	 * @return 32-byte command buffer to be sent to target
	 */
	private byte[] generateBuffer(FlashCommand command,
							       FlashCommand answer) {
		// Java zero-fills the new array, so byte 3 after "EMB" is already 0 and any unwritten slot
		// stays 0.
		byte[] generatedBuffer = new byte[BUFF_SIZE];
		// Set control header
		byte[] header = TARGET_CONTROL.getBytes();
		for(int i = 0; i < header.length; i++) {
			generatedBuffer[i] = header[i];
		}
		
		// Append 0's until fill header to 4 bytes
		if(header.length < 4) {
			for(int j = 0; j < header.length; j++) {
				generatedBuffer[header.length + j] = 0;
			}
		}
		
		// Set parameters address
		byte[] paramsAddr = FlashCommand.intToByteArray(paramsAddress);
		// Echoes the parameters address last read from the target, or -1 if no buffer has been
		// read yet.
		for(int s = 0; s < paramsAddr.length; s++) {
			generatedBuffer[4 + s] = paramsAddr[s];
		}
		
		// Set command information
		if(command != null) {
			// The command fills bytes 8-19 and the answer bytes 20-31, so each byte array must fit
			// in 12 bytes.
			byte[] commandBuffer = command.getByteArray();
			for(int k = 0; k < commandBuffer.length; k++) {
				generatedBuffer[8 + k] = commandBuffer[k];
			}
		} else {
			// Fill buffer with zeros
			for(int k = 0; k < 12; k++) {
				generatedBuffer[8 + k] = 0;
			}
		}
		
		// Set answer information
		if(answer != null) {
			byte[] answerBuffer = answer.getByteArray();
			for(int k = 0; k < answerBuffer.length; k++) {
				generatedBuffer[20 + k] = answerBuffer[k];
			}
		} else {
			// Fill buffer with zeros
			for(int k = 0; k < 12; k++) {
				generatedBuffer[20 + k] = 0;
			}
			return generatedBuffer;
		}
		
		return generatedBuffer;
	}
	
	/**
	 * Shows appropriate messages according to the returned 
	 * command answer received while executing a flash handling 
	 * command.
	 * @return {@code true} if the command execution ended
	 * 		   successfully, {@code false} otherwise.
	 */
	public boolean processBuffer() {
		// Retrieve the answer
		FlashCommand answer = getAnswer();
		
		// Parse the answer
		return parseAnswer(answer);
	}
	
	/**
	 * Analyzes the current received answer to check 
	 * if there is any error or any additional answer 
	 * that must be processed in order to obtain some 
	 * values returned by the executed command.
	 * @param answer the command answer received 
	 * 		  while executing a command.
	 * @return {@code true} if the command execution ended
	 * 		   successfully, {@code false} otherwise.
	 */
	private boolean parseAnswer(FlashCommand answer) {
		// An empty answer slot counts as success, and no parameters are read.
		if(answer == null) {
			return true;
		}
		
		// Check errors
		int errorNumber = checkErrors(answer);
		
		switch(errorNumber) {
		// checkErrors returns -1 for a failure status with no readable error number.
		case -1:
			showError("Error executing command",
					"Error executing command " 
					+ FlashCommand.COMMAND_NAMES.get(answer.getId()) 
					+ ". Unknown error.");
			return false;
		case 0:
			break;
		default:
			switch(answer.getId()) {
			// An Allocate Memory failure shows no dialog. It only updates allocatedMemory, and the
			// caller still gets false.
			case 0x30:
				/* Allocate memory error */
				handleAllocateMemoryError();
				break;
			default:
				/* Show error message */
				showError("Error executing command", 
						"Error executing command " 
						+ FlashCommand.COMMAND_NAMES.get(answer.getId()) 
						+ ". Received error " + errorNumber + ".");
				break;
			}
			return false;
		}
		
		// On success, some answers carry results in the parameters area, which are read into
		// fields here.
		switch(answer.getId()) {
		case 0x10:
			/* Retrieve flash layout */
			handleGetFlashLayoutAnswer(answer);
			break;
		case 0x11:
			/* Retrieve sectors number */
			readParameter(0);
			break;
		case 0x12:
			/* Retrieve target information */
			return handleGetProcessorInformationAnswer();
		case 0x30:
			/* Allocate memory */
			handleAllocateMemoryAnswer();
			break;
		case 0x31:
			/* Free memory */
			handleFreeMemoryAnswer();
			break;
		case 0x50:
			/* Read sector data */
			return handleReadFlashAnswer();
		case 0x51:
			/* Read flash data */
			return handleReadFlashAnswer();
		}
		return true;
	}
	
	/**
	 * Checks errors in the received command answer after 
	 * the execution of some flash handling command.
	 * 
	 * @param answer command answer received after executing
	 * 				 a flash handling command
	 * 
	 * @return {@code 0} if the command was executed successfully, 
	 * 		   the received error number, or {@code -1} if the error is unknown
	 */
	private int checkErrors(FlashCommand answer) {
		// The error number is read from parameter 0 only when the answer declares at least one
		// parameter.
		if(!commandSuccess(answer)) {
			// Read error number
			if(answer.getNumParams() > 0) {	// Error may be unknown
				String errorNum = readParameter(0);
				if(errorNum != null)
					return Hexadecimal.parseInt(errorNum);
				return -1;	// Unknown
			}
			else {
				return -1;	// Unknown
			}
		}
		return 0;	// No error
	}
	
	/**
	 * Reads and returns parameter number {@code paramNumber}.
	 * @param paramNumber parameter number to read.
	 * @return retrieved parameter number {@code paramNumber}
	 */
	private String readParameter(int paramNumber) {
		/* Calculate corresponding data address pointing to param {@code paramNumber} */
		String paramsAddr = Hexadecimal.valueOf(paramsAddress + 4*paramNumber);
		/* Read data in parameters address */
		String value = launcher.loadRegisterValue(paramsAddr);
		// Parameter n is the slot at paramsAddress + 4n. With paramsAddress 0x1000, parameter 2 is
		// read at 0x1008.
		return value;
	}
	
	/**
	 * Reads and returns {@code numParams} parameters starting at
	 * parameter number {@code initParam}.
	 * @param initParam first parameter number to retrieve.
	 * @param numParams number of parameters to retrieve.
	 * @return retrieved parameters
	 */
	private String[] readMultipleParameters(int initParam, int numParams) {
		/* Calculate corresponding data address pointing to param {@code initParam} */
		String paramsAddr = Hexadecimal.valueOf(paramsAddress + 4*initParam);
		/* Read data in parameters address */
		String[] params = launcher.loadMultipleRegisterValues(paramsAddr, numParams);
		// Reads numParams consecutive slots in a single request.
		return params;
	}
	
	/**
	 * Writes parameter number {@code paramNumber}.
	 * @param value value to write.
	 * @param paramNumber parameter number to write.
	 * @return {@code true} if the parameter was written
	 * 		   successfully, {@code false} otherwise.
	 */
	private boolean writeParameter(int value, int paramNumber) {
		/* Calculate corresponding data address pointing to param {@code paramNumber} */
		String paramsAddr = Hexadecimal.valueOf(paramsAddress + 4*paramNumber);
		String valueToWrite = Hexadecimal.valueOf(value);
		// Writes one 4-byte slot at paramsAddress + 4 * paramNumber.
		return launcher.writeRegisterValue(paramsAddr, valueToWrite);
	}
	
	/**
	 * Checks if command was executed successfully, checking the
	 * command execution status value.
	 * 
	 * @param answer command answer received after executing
	 * 				 a flash handling command
	 * 
	 * @return {@code true} if the command execution was successfully, 
	 * 		   {@code false} otherwise.
	 */
	private boolean commandSuccess(FlashCommand answer) {
		// A missing answer counts as success, and any nonzero status is a failure.
		if(answer == null) {
			return true;
		}
		if(answer.getStatus() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Manages the answer received after executing Get Flash Layout command.
	 */
	private void handleGetFlashLayoutAnswer(FlashCommand answer) {
		/* Read current FlashTarget parameters */
		String[] values = readMultipleParameters(0, answer.getNumParams());
		
		/* Obtain the number of sectors */
		int numberOfSectors = Hexadecimal.parseInt(values[0]);
		// The answer holds N, then N sizes, N offsets, N erase statuses and N lock statuses. The
		// count must be exactly 4N + 2, and the last value is not read. With N = 3 there must be
		// 14 values: sizes at 1-3, offsets 4-6, erase 7-9, lock 10-12. Any other count leaves the
		// layout untouched.
		if(numberOfSectors <= 0 || values.length != 4 * numberOfSectors + 2) {
			return;
		}
		
		for(int i = 0; i < numberOfSectors; i++) {
			int size = Hexadecimal.parseInt(values[i+1]);
			int offset = Hexadecimal.parseInt(values[i+1+numberOfSectors]);
			int eraseStatus = Hexadecimal.parseInt(values[i+1+2*numberOfSectors]);
			boolean erased;
			// A status of 0 means erased, and below, a lock status of 0 means locked.
			if(eraseStatus == 0) {
				erased = true;
			} else {
				erased = false;
			}
			int lockStatus = Hexadecimal.parseInt(values[i+1+3*numberOfSectors]);
			boolean locked;
			if(lockStatus == 0) {
				locked = true;
			} else {
				locked = false;
			}
			// Sector ids are the positions 0..N-1 in the answer.
			FlashSector sector = new FlashSector(i, size, offset, erased, locked);
			
			// Created on the first sector, so it stays null until a valid layout answer arrives.
			if(flashLayout == null)
				flashLayout = new FlashLayout();
			flashLayout.addSector(sector);
		}
	}
	
	/**
	 * Manages the answer received after executing Get Platform Information command.
	 */
	private boolean handleGetProcessorInformationAnswer() {
		/* Get the returned value */
		String value = readParameter(0);
		
		if(value != null) {
			// The first two hex digits give the platform and the next two the processor, so
			// "0A03..." gives platform 10 and processor 3. The value needs at least 4 digits.
			platform = Hexadecimal.parseInt(value.substring(0, 2));
			processor = Hexadecimal.parseInt(value.substring(2, 4));
			return true;
		}
		
		/* Show error message */
		showError("Error getting target information",
				"Error: could not retrieve traget information.");
		
		return false;
	}
	
	/**
	 * Manages the answer received after executing Read Flash command.
	 */
	private boolean handleReadFlashAnswer() {
		/* Create dump file where the bytes get read and saved */
		File dumpedFile = new File(DUMP_FILE);
		// Removes any earlier dump, so the file length reflects this read only. A failed create is
		// only logged. The dump starts at dataAddress, so an Allocate Memory answer must come
		// first.
		if(dumpedFile.exists())
			dumpedFile.delete();
		try {
			dumpedFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/* Read number of bytes read (parameter 0) */
		int bytesRead = Hexadecimal.parseInt(readParameter(0));
		
		/* Register mode, so divide result by 4 and read all registers at a time */
		int numRegsToRead = bytesRead / 4;
		if(numRegsToRead * 4 < bytesRead)
			numRegsToRead++;
		
		/* Reset data buffer */
		dataRead = null;
		
		/* Dump memory from data address to data address + size bytes read */
		if(launcher.dumpMemoryToFile(Hexadecimal.valueOf(dataAddress),
				Hexadecimal.valueOf(dataAddress + bytesRead), dumpedFile) == null) {
			// Reached when the dump fails. dataRead was reset beforehand, so it stays null.
			showError("Error Reading Flash Data", "Error: Could not read flash data from address 0x"
					+ Hexadecimal.valueOf(dataAddress + bytesRead));
			return false;
		}
		
		/* Read bytes from file */
		dataRead = FileUtils.readBytes(dumpedFile, (int)dumpedFile.length(), 0);
		
		// dataRead holds the whole dump file, sized by its length on disk. The dump covers
		// parameter 0 bytes from dataAddress.
		return true;
	} 
	
	/**
	 * Manages the answer received after executing Allocate Memory command.
	 */
	private void handleAllocateMemoryAnswer() {
		/* Read two parameters, address and allocated memory size */
		dataAddress = Hexadecimal.parseInt(readParameter(0));
		// Parameter 0 is the RAM address and parameter 1 the allocated size. Later read answers
		// dump from dataAddress.
		allocatedMemory = Hexadecimal.parseInt(readParameter(1));
	}
	
	/**
	 * Returns the platform ID of the target.
	 * 
	 * @return target platform ID
	 */
	public int getPlatform() {
		return platform;
	}
	
	/**
	 * Returns the processor ID of the target.
	 * 
	 * @return target processor ID
	 */
	public int getProcessor() {
		return processor;
	}
	
	/**
	 * Sends a command to the target.
	 * 
	 * @param command The command to be sent.
	 * @param answer The answer to be written if the command requires it.
	 * @return {@code true} if the command was sent successfully, {@code false} otherwise.
	 */
	public boolean sendCommand(final FlashCommand command, final FlashCommand answer) {
		// A command whose parameters could not be loaded is not sent.
		if (command.getNumParams() > 0 && !paramsLoaded) {
			return false;
		}
		// Builds a fresh buffer and leaves the local one alone. espHasControl and getAnswer only
		// see the result after another readCommandBuff.
		byte[] bufferToSend = generateBuffer(command, answer);
		return writeCommandBuffer(bufferToSend);
	}
	
	public FlashLayout getFlashLayout() {
		return flashLayout;
	}
	
	public static void showError(final String title, final String message) {
		// syncExec blocks the calling thread until the dialog closes, so this can be called from a
		// non-UI thread.
		LxUiPlugin.getStandardDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell();
				try {
					MessageDialog.openError(shell, title, message);
				} finally {
					shell.dispose();
				}
			}
		});
	}
	
	/**
	 * Manages the error received after executing Allocate Memory command.
	 */
	private void handleAllocateMemoryError() {
		/* Read two parameters, error number and allocated memory size */
		int error = Hexadecimal.parseInt(readParameter(0));
		// Only error 0x01 takes a size from parameter 1. Any other error resets allocatedMemory to
		// -1.
		if(error == 0x01) {
			allocatedMemory = Hexadecimal.parseInt(readParameter(1));
		} else {
			allocatedMemory = -1;
		}
	}
	
	/**
	 * Manages the answer received after executing Free Memory command.
	 */
	private void handleFreeMemoryAnswer() {
		/* Reset allocated memory value */
		allocatedMemory = -1;
	}
	
	public int getAllocatedMemorySize() {
		return allocatedMemory;
	}
	
	public static int getCommandsAreaAddress(String platform) {
		// Unboxing the lookup throws NullPointerException for a platform missing from the map.
		return COMMAND_AREA_ADDRESSES.get(platform);
	}
	
	public byte[] getDataRead() {
		return dataRead;
	}
	
	public int getAddressSector(String address) {
		int numberSector = 0;
		// Needs a layout from a Get Flash Layout answer. The first sector in iteration order whose
		// end passes the address wins, so sectors must iterate in ascending offset order.
		for(FlashSector sector : flashLayout.getSectors().values()) {
			if((sector.getOffset() + sector.getsize()) > Hexadecimal.parseInt(address)) {
				numberSector = sector.getId();
				break;
			}
		}
		return numberSector;
	}
	
	public int getAddressSectorOffset(String address) {
		int offset = 0;
		for(FlashSector sector : flashLayout.getSectors().values()) {
			if((sector.getOffset() + sector.getsize()) > Hexadecimal.parseInt(address)) {
				// Sectors at 0x0 and 0x20000, each 0x20000 long, place address 0x30000 in sector 1
				// at offset 0x10000. An address past every sector gives 0.
				offset = Hexadecimal.parseInt(address) - sector.getOffset();
				break;
			}
		}
		return offset;
	}
}
