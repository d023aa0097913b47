package com.pelviza.lxnetes.internal.ui.flasher;

/**
 * This enumeration holds the possible image types to be flashed to the device.
 * Currently supported are UBoot, Kernel and Rootfs images.
 * 
 */
public enum FlashImageTypes
{
	/**
	 * Each type has its own swapped output file in FlashImageUtils.
	 */
	IMAGE_UBOOT,
	IMAGE_KERNEL,
	IMAGE_ROOTFS,
}
