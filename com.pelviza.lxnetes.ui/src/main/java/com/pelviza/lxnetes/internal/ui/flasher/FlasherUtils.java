package com.pelviza.lxnetes.internal.ui.flasher;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.gdb.GDBUtils;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.core.Hexadecimal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What the JTAG flasher takes from the SDK folder: the partition sizes of a platform, read from
 * its U-Boot configuration header the way GDBUtils reads the load address, and the platform's
 * flasher image and GDB init file (debuggers/jlink/flasher/PLATFORM.bin and PLATFORM.gdbinit),
 * copied into the GDB working folder, where the debugger loads them.
 */
public class FlasherUtils {

	private static final String SEPARATOR = File.separator;
	private static final String FLASHER_FOLDER_NAME = "flasher"; //$NON-NLS-1$
	private static final String IMAGE_EXTENSION = ".bin"; //$NON-NLS-1$
	private static final String GDBINIT_EXTENSION = ".gdbinit"; //$NON-NLS-1$
	/** The flasher image's name in the GDB working folder, where the GDB init file loads it. */
	public static final String FLASHER_IMAGE_NAME = "flasher.bin"; //$NON-NLS-1$

	/**
	 * The size the platform's header defines for the partition, e.g.
	 * "#define\tPART_KERNEL_SIZE\t\t0x200000" gives 0x200000; 0 when the header or the tag is
	 * missing. "js" platforms use the header of the platform without "js".
	 */
	public static int readPartitionSize(FlasherPartitionTypes partition, String platform) {
		File header = GDBUtils.getPlatformHeader(platform);
		try (BufferedReader reader = new BufferedReader(new FileReader(header))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] chunks = line.trim().split("\\s+"); //$NON-NLS-1$
				if (chunks.length >= 3 && chunks[0].equals("#define") && chunks[1].equals(partition.getTag())) //$NON-NLS-1$
					return Hexadecimal.parseInt(chunks[2]);
			}
		} catch (IOException | NumberFormatException e) {
			LxUiPlugin.logError("Cannot read " + partition.getTag() + " from " + header, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return 0;
	}

	/** Copies the platform's flasher image into the GDB working folder as flasher.bin. */
	public static boolean copyFlasherImage(String platform) {
		return copy(platform + IMAGE_EXTENSION, FLASHER_IMAGE_NAME) != null;
	}

	/** The platform's GDB init file, copied into the GDB working folder; null when it cannot be. */
	public static File getPlatformGDBInitFile(String platform) {
		return copy(platform + GDBINIT_EXTENSION, platform + GDBINIT_EXTENSION);
	}

	private static File copy(String name, String target) {
		File source = new File(LxnetesPlugin.getDefault().getLxNETESDirPreference() + SEPARATOR
				+ GDBUtils.DEBUGGERS_DIR_NAME + SEPARATOR + GDBUtils.JLINK_DIR_NAME + SEPARATOR + FLASHER_FOLDER_NAME
				+ SEPARATOR + name);
		File copy = new File(GDBUtils.getGDBWorkingDir() + target);
		try {
			Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return copy;
		} catch (IOException e) {
			LxUiPlugin.logError("Cannot copy " + source + " to " + copy, e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
}
