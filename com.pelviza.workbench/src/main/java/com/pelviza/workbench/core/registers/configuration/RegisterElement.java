package com.pelviza.workbench.core.registers.configuration;

/**
 * Base of the parsed tree nodes. The parser sets parent and rawName, and the root has no parent.
 */
public abstract class RegisterElement {
    /** Indicates the start of the configuration tree */
    public static final String TAG_CONFIGURATION = "register_configuration";
    
    /** Indicates the start of a register group */
    public static final String TAG_REG_GROUP = "reg_group";
    
    /** Indicates the start of a register */
    public static final String TAG_REGISTER = "reg";
    
    /** Indicates the start of a bitfield */
    public static final String TAG_BITFIELD = "bitfield";

    /** Length of the address field */
    protected static final int ADDRESS_LENGTH = 8;
    
    /** Prefix of hexadecimal strings */
    protected static final String HEX_CHARS = "0x";
    
    /** Default value for many string fields */
    protected static final String DEFAULT_VALUE = "00000000";
    
    /** Default length for a register */
    protected static final String DEFAULT_REG_LENGTH = "4";
    
    protected RegisterElement parent;

    protected String rawName;

    public RegisterElement getParent() {
        return parent;
    }
    
    public void setParent(RegisterElement parent) {
        this.parent = parent;
    }
    
    public String getRawName() {
        return rawName;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }
    
    public abstract void addChild(RegisterElement element);
    
    /**
     * Takes the defaults an element inherits from its parent; elements that inherit none keep
     * this empty one.
     */
    protected void setDefaultValues() {
    }
    
    protected String parseAddress(long addr, int length){
    	// Long.toHexString treats negative values as unsigned, giving 16 digits.
    	String address = Long.toHexString(addr).toUpperCase();
    	return parseAddress(address, length);
    }
    
    /**
     * Pads on the left with zeros and converts to upper case; longer text is not truncated. "1f"
     * with length 8 gives "0000001F".
     */
    protected String parseAddress(String addr, int length){
    	addr = addr.toUpperCase();
    	int dif = length - addr.length();
    	for(int i=0;i<dif;i++)
    		addr = "0"+addr;
    	return addr;
    }
}
