/*
 * Stand-in U-Boot configuration header of platform cwme9210 (also read for cwme9210js): the load
 * address of the JTAG loader (inside the RAM of the J-Link target stand-in,
 * debuggers/jlink/board.c) and the flash partition sizes of the JTAG flasher.
 */
#define	CFG_LOAD_ADDR		0x40200000

#define	PART_UBOOT_SIZE		0x40000
#define	PART_NVRAM_SIZE		0x20000
#define	PART_KERNEL_SIZE	0x300000
#define	PART_ROOTFS_SIZE	0x1000000
