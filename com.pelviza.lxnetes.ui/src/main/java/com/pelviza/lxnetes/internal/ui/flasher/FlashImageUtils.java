package com.pelviza.lxnetes.internal.ui.flasher;

import com.pelviza.lxnetes.gdb.GDBUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class for the Image Flashing mechanism. Provides useful functions to handle flash images.
 * 
 */
public class FlashImageUtils
{
	/**
	 * The name of the file that holds the swapped UBoot image.
	 */
	public static final String SWAPED_UBOOT_IMAGE_NAME = "uboot.swapped";
	
	/**
	 * The name of the file that holds the swapped Kernel image.
	 */
	public static final String SWAPED_KERNEL_IMAGE_NAME = "kernel.swapped";
	
	/**
	 * The name of the file that holds the swapped Rootfs image.
	 */
	public static final String SWAPED_ROOTFS_IMAGE_NAME = "rootfs.swapped";

	
	/**
	 * The separator to be used.
	 */
	public static final String SEPARATOR = File.separator;
	
	
	/**
	 * Swaps the bytes of the given image so it can be later accepted by the CME.
	 * 
	 * @param image The image to swap.
	 * @param imageType The type of the image to swap.
	 * 
	 * @return The swapped image file or <code>null</code> if there was an error swapping it.
	 */
	public static File swapImage(File image, FlashImageTypes imageType)
	{
		// Each image type has one fixed file in the GDB working directory, so swapping the same
		// type again replaces the earlier output.
		File swappedImage = null;
		switch (imageType)
		{
		case IMAGE_UBOOT:
			swappedImage = new File(
					GDBUtils.getGDBWorkingDir() + SEPARATOR + SWAPED_UBOOT_IMAGE_NAME);
			break;
		case IMAGE_KERNEL:
			swappedImage = new File(
					GDBUtils.getGDBWorkingDir() + SEPARATOR + SWAPED_KERNEL_IMAGE_NAME);
			break;
		case IMAGE_ROOTFS:
			swappedImage = new File(
					GDBUtils.getGDBWorkingDir() + SEPARATOR + SWAPED_ROOTFS_IMAGE_NAME);
			break;
		}
		
		
		// Removes the previous output before the new one is written.
		if (swappedImage.exists())
			swappedImage.delete();
		
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		try
		{
			reader = new BufferedInputStream(new FileInputStream(image));
			writer = new BufferedOutputStream(new FileOutputStream(
					swappedImage));

			int n = 0;
			byte[] readBuffer = new byte[2];
			
			// Swaps each pair of bytes, so A B C D becomes B A D C.
			while ((n = reader.read(readBuffer)) != -1)
			{
				byte[] writeBuffer = new byte[2];
				// A zero-byte read ends the copy instead of writing an empty pair.
				if (n == 0)
					break;
				
				writeBuffer[1] = readBuffer[0];
				// A one-byte read puts a zero in front, so a trailing C becomes 0 C and the output
				// length is always even.
				if (n == 2)
					writeBuffer[0] = readBuffer[1];
				else if (n == 1)
					writeBuffer[0] = 0;
			
				writer.write(writeBuffer);		
			}
			
			writer.flush();
			reader.close();
			writer.close();
			
			return swappedImage;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(reader);
			closeQuietly(writer);
		}
		
		// Reached only when opening, reading or writing throws; the stack trace has already been
		// printed.
		return null;
	}
	
	private static void closeQuietly(java.io.Closeable stream)
	{
		if (stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks if the given image is compatible with the given platform.
	 * No compatibility check is currently performed.
	 * 
	 * @param platformCode The code of the platform to check the compatibility.
	 * @param image The image to check the compatibility.
	 * 
	 * @return Always <code>null</code>.
	 */
	public static String imageCompatibleWithPlatform(int platformCode, File image)
	{
		if (image != null && image.exists())
			return null;
		
		return null;
	}
	
	/**
	 * Checks if the given image fits in the flash.
	 * No check is currently performed for any image type.
	 * 
	 * @param handler The flash target handler.
	 * @param image The image to check.
	 * @param imageType The type of the image.
	 * 
	 * @return Always <code>null</code>.
	 */
	public static String imageFitsInFlash(FlashTargetHandler handler, File image, FlashImageTypes imageType)
	{
		switch (imageType)
		{
		default:
			return null;
		}
	}
}
