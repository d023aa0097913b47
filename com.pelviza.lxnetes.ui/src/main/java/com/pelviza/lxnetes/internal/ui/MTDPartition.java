package com.pelviza.lxnetes.internal.ui;

/**
 * This class contains information for each flash partition. This includes:
 * <p>Partition Number.
 * <p>Name.
 * <p>Size.
 * <p>Filename associated with the partition, needed to create a flash image.
 * <p> status, determines if the partition needs to be updated. 
 *
 */
public class MTDPartition {

    /**
     * Every field is a String. size is only normalised by setSize: the constructors store whatever
     * text they are given.
     */
    private String partition;
    private String name;
    private String size;
    private String file;
    private boolean update;
    
    /**
     * Constructors.
     */    
    public MTDPartition(){
        // With this constructor every text field is empty and update is false.
        partition = ""; //$NON-NLS-1$
        name = ""; //$NON-NLS-1$
        size = ""; //$NON-NLS-1$
        file = ""; //$NON-NLS-1$
        update = false;
    }
    
    /**
     * Builds a MTDPartition with the specified information.
     * 
     * @param partition partition number.
     * @param name partition name.
     * @param size partition size.
     * @param file filename associated with the MTD partition.
     * @param update boolean with the flashed status.
     */
    public MTDPartition(String partition, String name, String size, String file, boolean update){
        // The size is kept exactly as passed here, without the zero stripping and "0x" prefix that
        // setSize applies.
        this.partition = partition;
        this.name = name;
        this.size = size;
        this.file = file;
        this.update = update;
    }
    
    /**
     * @return Boolean with the status, if the file has been flashed.
     */
    public boolean isUpdate(){
        return this.update;
    }
    
    /**
     * @return String with the partition number.
     */
    public String getPartition() {
        return partition;
    }

    /**
     * @return String with the name of the partition.
     */
    public String getName() {
        return name;
    }

    /**
     * @return String with the size of the partition.
     */
    public String getSize() {
        return size;
    }

    /**
     * @return String with the i.image filename.
     */
    public String getFile() {
        return file;
    }

    /**
     * @param b New status.
     */
    public void setUpdate(boolean b) {
        update = b;
    }
    
    /**
     * @param partition Partition number.
     */
    public void setPartition(String partition) {
        this.partition = partition;
    }

    /**
     * @param name New partition name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param sizeValue New size; leading zeros are stripped and a "0x" prefix is added for display.
     */
    public void setSize(String sizeValue) {
        // Character 48 is '0', so leading zeros are skipped, e.g. "00400000" becomes "0x400000".
        // An empty value, or one made only of zeros, is stored as "0x0".
        int i =0;
        while(i < sizeValue.length() && sizeValue.charAt(i) == 48){
            i++;
        }
        this.size = "0x" + (i < sizeValue.length() ? sizeValue.substring(i) : "0");   //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param file New filename.
     */
    public void setFile(String file) {
        this.file = file;
    }

}
