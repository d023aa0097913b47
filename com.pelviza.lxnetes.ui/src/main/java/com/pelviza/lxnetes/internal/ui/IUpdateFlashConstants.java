package com.pelviza.lxnetes.internal.ui;

/**
 * This interface contains all the constants used by the flash update utility.
 *
 */
public interface IUpdateFlashConstants {
    
    /**
     * Path to the MTD file.
     */
    public static final String MTD_FILE = "/proc/mtd"; //$NON-NLS-1$

    /**
     * First label in the MTD file, this is useful to know where the partition
     * map starts.
     */
    public static final String MTD_START = "dev:    size   erasesize  name"; //$NON-NLS-1$
    
    /**
     * Command used to transfer to flash.
     */
    public static final String UPDATE_CMD = "update_flash";   //$NON-NLS-1$
    
    /**
     * Arguments required to execute the update_flash properly. 
     */
    public static final String COMPLETE_ERASE_MOD = "--erase-all"; //$NON-NLS-1$
    /**
     * These options are passed on the update_flash command line, so each value must match an
     * option name that the command accepts.
     */
    public static final String VERIFY_COPY_MOD = "--verify"; //$NON-NLS-1$
    public static final String REBOOT_FINISH_MOD = "--reboot"; //$NON-NLS-1$
    public static final String TRANSFER_RAM_MOD = "--tmpdir"; //$NON-NLS-1$
    public static final String CHECKSUM_MOD = "--checksum"; //$NON-NLS-1$
    public static final String CHECKSUM_ONLY_MOD  = "--checksum-only"; //$NON-NLS-1$
    public static final String FORCE_MOD = "--no-image-type-check"; //$NON-NLS-1$
    /**
     * FLASH_PARTITION_DIR already ends with a slash, so anything appended to it must not start
     * with another one.
     */
    public static final String RAM_DIR = "/tmp"; //$NON-NLS-1$
    public static final String FLASH_PARTITION_DIR = "/dev/mtd/"; //$NON-NLS-1$
    
    /**
     * Labels to look for in the transfer to flash log.
     */
    public static final String COPY_TO_RAM_LABEL = "Copying to RAM"; //$NON-NLS-1$
    /**
     * These labels are searched for in the command's log text, so case and spacing must stay
     * exactly as the command prints them.
     */
    public static final String VERIFY_TRANSFER_LABEL = "Verifying Transfer"; //$NON-NLS-1$
    public static final String VERIFY_CHECKSUM_LABEL = "Verifying Checksum"; //$NON-NLS-1$
    public static final String ERASE_FLASH_LABEL = "Erasing Flash"; //$NON-NLS-1$
    public static final String PROGRAMING_FLASH_LABEL = "Programming Flash"; //$NON-NLS-1$
    public static final String VERIFY_FLASH_LABEL = "Verifying Flash"; //$NON-NLS-1$
    public static final String CALCULATE_CRC32 = "Calculating CRC32"; //$NON-NLS-1$

    /**
     * Labels to identify errors in the update_flash command execution.
     */
    public static final String BUSYBOX_MESSAGE = "Busybox"; //$NON-NLS-1$
    public static final String USAGE_MESSAGE = "Usage:"; //$NON-NLS-1$
    /**
     * This is a regular expression with the asterisks escaped so that it matches the literal
     * ERROR_MARKER text. If one of the two changes, the other must change with it.
     */
    public static final String ERROR_MARKER_PATTERN = "\\*\\*\\* Error:"; //$NON-NLS-1$
    public static final String UNABLE_GET_MTD_INFO = "unable to get MTD device info" ; //$NON-NLS-1$
    public static final String FILE_TOO_LARGE = "Flashfile too large.";   //$NON-NLS-1$
    public static final String EMPTY_FILE = "Cannot flash empty file";  //$NON-NLS-1$
    public static final String MTD_ERASE_ERROR = "MTD Erase failure:";     //$NON-NLS-1$
    public static final String LENGTH_MISMATCH = "Length mismatch! Last block was:";   //$NON-NLS-1$
    public static final String DATA_MISMATCH_1 = "Data mismatch at position";     //$NON-NLS-1$
    public static final String INTERNAL_BUFFER_SMALL = "Internal buffer too small, can't flash quickly";       //$NON-NLS-1$
    public static final String MAX_NUMBER_PARTITIONS = "Max. number of partitions allowed:";    //$NON-NLS-1$
    public static final String INCOMPATIBLE_MODES = "Quick and full erase mode mustn't be used together";           //$NON-NLS-1$
    public static final String NO_MTD_DEVICES = "No MTD devices available.";             //$NON-NLS-1$
    public static final String NO_FILE = "No such file or directory";
    /**
     * INFO and WARNING include their trailing space as part of the prefix.
     */
    public static final String INFO = "--- "; //$NON-NLS-1$
    public static final String WARNING = "!!! "; //$NON-NLS-1$
    public static final String ERROR_MARKER = "*** Error:"; //$NON-NLS-1$

    /**
     * Labels seen while transferring from RAM to flash.
     */
    public static final String PROCESSING = "Processing "; //$NON-NLS-1$
    /**
     * This is a whole progress line, spacing included. Any change in how the command formats that
     * line makes this text differ from it.
     */
    public static final String START_ERASE = "Erasing 64 kB @ 0 --  0 % complete."; //$NON-NLS-1$
    public static final String MTD_NOT_EMPTY = "Mtd is not empty @"; //$NON-NLS-1$
    public static final String FILESIZE_CHANGED = "Filesize changed while updating:"; //$NON-NLS-1$
    public static final String SIZE_MISMATCH = "Size mismatch. Source has "; //$NON-NLS-1$
    /**
     * The wording differs from DATA_MISMATCH_1, and each string is compared exactly as written.
     */
    public static final String DATA_MISMATCH = "Data mistmatch @"; //$NON-NLS-1$
    public static final String COPYING_FILE_TO_TMP = "Copying"; //$NON-NLS-1$
    /**
     * This has the same text as VERIFY_CHECKSUM_LABEL, but changing one leaves the other
     * unchanged.
     */
    public static final String VERIFYING_CHECKSUM = "Verifying Checksum"; //$NON-NLS-1$
    
    /**
     * Identifies the end of a partition programming.
     */
    public static final String NEW_PARTITION = "KiB)"; //$NON-NLS-1$
    /**
     * The word "complete" also appears inside progress lines such as START_ERASE, so a plain
     * substring test for COMPLETE matches those lines as well.
     */
    public static final String COMPLETE = "complete"; //$NON-NLS-1$
    public static final String FAILED = "FAILED!"; //$NON-NLS-1$
 
    /**
     * State of the partitions messages.
     */
    public static final String DONE = "Done"; //$NON-NLS-1$
    /**
     * The trailing space lets a partition number follow directly.
     */
    public static final String PARTITION = "Partition "; //$NON-NLS-1$
    
    /**
     * These status texts are separate from DONE. Both IN_COURSE and PENDING end with " ...".
     */
    public static final String COMPLETED = "Completed"; //$NON-NLS-1$
    public static final String IN_COURSE = "In progress ..."; //$NON-NLS-1$
    public static final String PENDING = "Pending ..."; //$NON-NLS-1$
    
}
