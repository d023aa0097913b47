package com.pelviza.lxnetes.internal.ui.flasher;

import java.util.HashMap;

/**
 * Class used to carry all necessary information about the commands accepted 
 * by the ACDBOOT image
 * 
 */
public class FlashCommand
{
	/**
	 * ***** Commands that may be executed under any status: *****
	 */

	/** This command triggers the complete deletion of the Flash */
	public final static int CMD_ERASE_FLASH_ALL             = 0x0000;

	/** This command deletes the sector with the given ID */
	public final static int CMD_ERASE_FLASH_SECTOR          = 0x0001;

	/** This command deletes a number of sectors starting with the sector given and for a sector number */
	public final static int CMD_ERASE_FLASH_SECTORS         = 0x0002;


	/**
	 * ***** Commands that are only be executed in ACDBOOT Als: *****
	 */

	/** Command to read the Flash layout information from the ACD */
	public final static int CMD_GET_FLASH_LAYOUT            = 0x0010;
	
	/** Command to read the total number of sectors defined in the flash layout */
	public final static int CMD_GET_NUMBER_OF_SECTORS       = 0x0011;
	
	/** Command to read the processor information */
	public final static int CMD_GET_PROCESSOR_INFORMATION   = 0x0012;	

	/** Stops the ACD demon */
	public final static int CMD_STOP_DEMON                  = 0x0020;
	
	/** Starts the ACD demon */
	public final static int CMD_START_DEMON                 = 0x0021;
	
	
	/**
	 * ***** Commands that can execute only  in ACDBOOT Als interface: *****
	 */

	/** This command allocates memory */
	public final static int CMD_ALLOCATE_MEMORY             = 0x0030;

	/** This command frees allocated memory */
	public final static int CMD_FREE_MEMORY                 = 0x0031;

	
	/**
	 * ***** Commands that operate with targets memory: *****
	 */

	/** This command writes one sector to the Flash */
	public final static int CMD_WRITE_FLASH_SECTOR          = 0x0040;
	
	/** This command writes an image to the Flash */
	public final static int CMD_WRITE_FLASH_IMAGE           = 0x0041;

	/** Reads one sector from the Flash */
	public final static int CMD_READ_SECTOR                 = 0x0050;
	
	/** Reads an arbitrary portion of the Flash */
	public final static int CMD_READ_FLASH                  = 0x0051;
	
	/** Not Command, default. */
	public final static int CMD_NULL                        = 0x0063;

	/** The constant definition for "command executed OK" */
	public final static int EXECUTE_OK                      = 0;

	/** The constant definition for "command execution error" */
	public final static int EXECUTE_ERROR                   = 1;

	/** The constant definition for the commands status of "to do" */
	public final static int STATUS_TODO                     = 0;

	/** The constant definition for the commands status of "completed" */
	public final static int STATUS_COMPLETE                 = 1;

	/** The constant definition for used by the write commands: Erase as needed */
	public final static int WRITE_ERASE_AS_NEEDED           = 0;
	
	/** The constant definition for used by the write commands: Always erase */
	public final static int WRITE_ALLWAYS_ERASE             = 1;
	
	/** The constant definition for used by the write commands: Do Not erase */
	public final static int WRITE_DO_NOT_ERASE              = 2;


	/**
	 * Display names keyed by command ID. CMD_NULL has no entry, so looking it up returns null.
	 */
	public static final HashMap<Integer, String> COMMAND_NAMES = new HashMap<Integer, String>();
	static
	{
		COMMAND_NAMES.put(CMD_ERASE_FLASH_ALL, "Erase entire flash");
		COMMAND_NAMES.put(CMD_ERASE_FLASH_SECTOR, "Erase one flash sector");
		COMMAND_NAMES.put(CMD_ERASE_FLASH_SECTORS, "Erase a number of flash sectors");

		COMMAND_NAMES.put(CMD_GET_FLASH_LAYOUT, "Get flash memory layout");
		COMMAND_NAMES.put(CMD_GET_NUMBER_OF_SECTORS, "Get number of flash sectors");
		COMMAND_NAMES.put(CMD_GET_PROCESSOR_INFORMATION, "Get processor information");
		
		COMMAND_NAMES.put(CMD_STOP_DEMON, "Stop daemon");
		COMMAND_NAMES.put(CMD_START_DEMON, "Start daemon");

		COMMAND_NAMES.put(CMD_ALLOCATE_MEMORY, "Allocate memory");
		COMMAND_NAMES.put(CMD_FREE_MEMORY, "Free allocated memory");

		COMMAND_NAMES.put(CMD_WRITE_FLASH_SECTOR, "Write one Flash Sector");
		COMMAND_NAMES.put(CMD_WRITE_FLASH_IMAGE, "Write Image to Flash");

		COMMAND_NAMES.put(CMD_READ_SECTOR, "Read one Flash sector");
		COMMAND_NAMES.put(CMD_READ_FLASH, "Read Flash portion");
	}

	/**
	 * Expected duration per command ID; the unit is not fixed here. CMD_NULL has no entry. The
	 * multi-sector erase and both write commands get the largest value, 15000.
	 */
	public static final HashMap<Integer, Integer> COMMANDS_DURATION = new HashMap<Integer, Integer>();
	static
	{
		COMMANDS_DURATION.put(CMD_ERASE_FLASH_ALL, 1000);
		COMMANDS_DURATION.put(CMD_ERASE_FLASH_SECTOR, 200);
		COMMANDS_DURATION.put(CMD_ERASE_FLASH_SECTORS, 15000);

		COMMANDS_DURATION.put(CMD_GET_FLASH_LAYOUT, 5000);
		COMMANDS_DURATION.put(CMD_GET_NUMBER_OF_SECTORS, 200);
		COMMANDS_DURATION.put(CMD_GET_PROCESSOR_INFORMATION, 1000);
		
		COMMANDS_DURATION.put(CMD_STOP_DEMON, 200);
		COMMANDS_DURATION.put(CMD_START_DEMON, 200);

		COMMANDS_DURATION.put(CMD_ALLOCATE_MEMORY, 1000);
		COMMANDS_DURATION.put(CMD_FREE_MEMORY, 200);

		COMMANDS_DURATION.put(CMD_WRITE_FLASH_SECTOR, 15000);
		COMMANDS_DURATION.put(CMD_WRITE_FLASH_IMAGE, 15000);

		COMMANDS_DURATION.put(CMD_READ_SECTOR, 2000);
		COMMANDS_DURATION.put(CMD_READ_FLASH, 2000);
	}

	/**
	 * Stays CMD_NULL unless the ID constructor, setId or a valid 12-byte buffer sets it.
	 */
	private int id = CMD_NULL;
	private int status;
	private int numParams;
	private byte [] commandBuffer;

	/**
	 * Decodes the buffer at once. A buffer of any length other than 12 gives a null command, and a
	 * null buffer throws when its length is read.
	 */
	public FlashCommand(byte[] commandBuffer)
	{
		this.commandBuffer = commandBuffer;
		fillFromBuffer();
	}

	public FlashCommand(int id, int status, int numParams)
	{
		this.id = id;
		this.status = status;
		this.numParams = numParams;
	}
	
	private void fillFromBuffer()
	{
		// Accepts exactly 12 bytes: ID, status and parameter count, each a 4-byte big-endian int
		// at offsets 0, 4 and 8.
		if (commandBuffer.length >= 12 && commandBuffer.length <= 12)
		{
			id = byteArrayToInt(commandBuffer, 0);
			status = byteArrayToInt(commandBuffer, 4);
			numParams = byteArrayToInt(commandBuffer, 8);
		}
		else
		{
			// Status is left untouched, which in a new object is 0, the same value as STATUS_TODO.
			id = CMD_NULL;
			numParams = 0;
		}
	}

	public int getId()
	{
		return id;
	}

	public int getStatus()
	{
		return status;
	}

	public int getNumParams()
	{
		return numParams;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setNumParams(int numParams)
	{
		this.numParams = numParams;
	}

	/**
	 * True only for CMD_NULL, including commands decoded from a buffer of the wrong length.
	 */
	public boolean isNull()
	{
		if (id == CMD_NULL)
			return true;
		return false;
	}

	/**
	 * Uses the same 12-byte layout that fillFromBuffer reads, so for non-negative values the ID,
	 * status and count decode back unchanged.
	 */
	public byte[] getByteArray()
	{
		byte[] buffer = new byte[12];
		byte[] intBArr = new byte[4];

		intBArr = intToByteArray(id);
		for (int i=0; i < 4; i++)
			buffer[i] = intBArr[i];

		intBArr = intToByteArray(status);
		for (int i=4; i < 8; i++)
			buffer[i] = intBArr[i-4];

		intBArr = intToByteArray(numParams);

		for (int i=8; i < 12; i++)
			buffer[i] = intBArr[i-8];

		return buffer;
	}

	/**
	 * Returns an integer read from the byte array in big-endian representation.
	 * 
	 * @param b
	 *            the byte array holding the integer in big-endian format.
	 * @param offset
	 *            the position of the first byte of the integer.
	 * @return the integer value.
	 */
	public static int byteArrayToInt(byte[] b, int offset)
	{
		int value = 0;

		for (int i = 0; i < 4; i++)
		{
		    // Byte 0 is the most significant, so bytes 00 00 00 41 at the offset give 0x41. It
		    // reads b[offset] through b[offset+3], so the array must hold offset + 4 bytes.
		    int shift = (4 - 1 - i) * 8;
		    value += (b[i + offset] & 0x000000FF) << shift;
		}

		return value;
	}

	/**
	 * Converts an integer to a byte array (big endian).
	 * 
	 * @return The integer converted to byte array.
	 */
	public static byte[] intToByteArray(int integer)
	{
		// Byte count needed for the value plus a sign bit. For 0x41, 25 leading zeros give
		// (40-25)/8 = 1 byte. For 0x80, (40-24)/8 = 2 bytes. Zero still takes 1 byte.
		int byteNum = (40 - Integer.numberOfLeadingZeros(integer < 0 ? ~integer : integer)) / 8;
		byte[] byteArray = new byte[4];

		// Fills from the last slot backwards and leaves the leading slots at zero, so the result
		// is always 4 bytes, big-endian.
		for (int n = 0; n < byteNum; n++)
			byteArray[3 - n] = (byte) (integer >>> (n * 8));

		return (byteArray);
	}

}
