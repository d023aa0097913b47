/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * An ELF file of a C project, known by its header: the byte order and the machine. The stand-in
 * target is this machine (the SDK stand-in's arm-linux-gcc is its gcc), so this machine's ELF
 * machine counts as the CPU "arm", as an ARM ELF file does; any other is named by its number.
 */
public class Binary implements IBinary {

	private static final int EM_ARM = 40;

	/** The ELF machine of this machine, from the header of the running program. */
	private static final int HOST_MACHINE = machine(header("/proc/self/exe")); //$NON-NLS-1$

	private final IFile file;

	private final byte[] header;

	private Binary(IFile file, byte[] header) {
		this.file = file;
		this.header = header;
	}

	/** The binary of the file, or null when it is no ELF file. */
	public static Binary of(IFile file) {
		byte[] header = file.getLocation() == null ? null : header(file.getLocation().toOSString());
		return header == null ? null : new Binary(file, header);
	}

	public IResource getResource() {
		return file;
	}

	public String getCPU() {
		int machine = machine(header);
		return machine == EM_ARM || machine == HOST_MACHINE ? "arm" : Integer.toString(machine); //$NON-NLS-1$
	}

	public boolean isLittleEndian() {
		return header[5] == 1;
	}

	/** The first 20 bytes of an ELF file (up to e_machine), or null. */
	private static byte[] header(String path) {
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			byte[] header = in.readNBytes(20);
			return header.length == 20 && header[0] == 0x7f && header[1] == 'E' && header[2] == 'L' && header[3] == 'F' ? header : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static int machine(byte[] header) {
		if (header == null)
			return -1;
		int low = header[5] == 1 ? 18 : 19;
		return (header[low] & 0xff) | (header[37 - low] & 0xff) << 8;
	}
}
