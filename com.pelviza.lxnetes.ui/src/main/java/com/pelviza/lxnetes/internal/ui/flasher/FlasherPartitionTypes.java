package com.pelviza.lxnetes.internal.ui.flasher;

/**
 * Each constant holds the tag naming its partition size setting.
 */
public enum FlasherPartitionTypes {
	PARTITION_UBOOT("PART_UBOOT_SIZE"),
	PARTITION_NVRAM("PART_NVRAM_SIZE"),
	PARTITION_KERNEL("PART_KERNEL_SIZE"),
	PARTITION_ROOTFS("PART_ROOTFS_SIZE");
	
	/* Partition size tag */
	private String tag;
	
	FlasherPartitionTypes(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Get the tag.
	 * 
	 * @return The tag.
	 */
	public String getTag() {
		return tag;
	}
}
