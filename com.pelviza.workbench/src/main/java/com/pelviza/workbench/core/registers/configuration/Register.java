package com.pelviza.workbench.core.registers.configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * One register of a group. It holds its address, its length, its current value as hex text, and
 * its bit fields ordered from the highest start bit down.
 */
public class Register extends RegisterElement{
	private String name;
	private String mnemonic;
	private String address;
	private String comment;
	private String offset;

	private String value;
	private String reg_length;
	private List<BitField> bitFields;

	/* Default Values from Parent RegisterGroup */
	private String defaultAddress;
	private String defaultOffset;
	private String defaultRegLength;// stored in bytes
	
	/**
	 * Register Constructor
	 */
	public Register(){
		this.bitFields = new ArrayList<BitField>();
		setDefaultValues();
	}
	
	/**
	 * Gets the name of the register.
	 * 
	 * @return name the name of the register.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the register.
	 * 
	 * @param name name the name of the register.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the mnemonic of the register.
	 * 
	 * @return the mnemonic of the register.
	 */
	public String getMnemonic() {
		return mnemonic;
	}

	/**
	 * Sets the mnemonic of the register.
	 * 
	 * @param mnemonic the mnemonic of the register.
	 */
	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}
	
	/**
	 * Gets the address of the register. Since all addresses are relative
	 * this returns the absolute address. ( address + offset)
	 * 
	 * Field Always contains 8 characters)
	 * 
	 * @return address the address of the register.
	 */
	public String getAddress() {
		// An own offset is added to the own address, or to the group default when no address is
		// set. Address "00001000" plus offset "10" gives "00001010". Values must be hex text, or
		// Long.parseLong throws NumberFormatException.
		if(offset != null && offset.length() > 0 && address != null && address.length() > 0){
			return parseAddress((Long.parseLong(address, 16) + Long.parseLong(offset, 16)), ADDRESS_LENGTH);
		} else if(offset != null && offset.length() > 0){
			return parseAddress((Long.parseLong(defaultAddress, 16) + Long.parseLong(offset, 16)), ADDRESS_LENGTH);
		} else if(address != null && address.length() > 0){
			return parseAddress((Long.parseLong(address, 16)), ADDRESS_LENGTH);
		} else{
			return parseAddress((Long.parseLong(defaultAddress, 16)), ADDRESS_LENGTH);
		}
	}
	
	/**
	 * Gets the relative address of the register.
	 * 
	 * @return relative address the relative address of the register, or the
	 * default address if not defined.
	 */
	public String getRelativeAddress(){
		if(address == null || address.length() == 0){
			return defaultAddress;
		}
		return address;
	}
	
	/**
	 * Set the address of the register.
	 * 
	 * @param address the address of the register.
	 */
	public void setAddress(String address){
		if(address.startsWith(HEX_CHARS)){
			// Only a lowercase "0x" prefix is stripped, so "0x1f" becomes "0000001F". Text without
			// the prefix is stored unpadded and unchanged.
			this.address = parseAddress(address.substring(2), ADDRESS_LENGTH);
		} else{
			this.address = address;
		}
	}
	
	/**
	 * Gets the address offset of the register.  If offset value not defined,
	 * returns default offset value.
	 * 
	 * @return the offset of the register.
	 */
	public String getOffset() {
		if(offset == null || offset.length() == 0){
			return defaultOffset;
		}
		return offset;
	}

	/**
	 * Set the offset of the register.
	 * 
	 * @param offset the offset of the register.
	 */
	public void setOffset(String offset) {
		if(offset.startsWith(HEX_CHARS)){
			// Offsets are not padded. The prefix is removed so that Long.parseLong can read them
			// as hex.
			this.offset = offset.substring(2);
		} else{
			this.offset = offset;
		}
	}
	
	/**
	 * Gets the length of the register in bytes.  If register length not defined,
	 * returns default register length.
	 * 
	 * @return the length of the register in bytes.
	 */
	public int getLength(){
		if(reg_length == null || reg_length.length() == 0){
			return Integer.parseInt(defaultRegLength);
		}
		// The length is in decimal bytes, not hex.
		return Integer.parseInt(reg_length);
	}
	
	/**
	 * Set the length of the register in bytes.  Also resets the value string
	 * to unknowns for the new register length.
	 * 
	 * @param length the length of the register.
	 */
	public void setLength(String length){
		this.reg_length = length;
		this.value = "";
		// Two hex digits per byte: a length of "4" gives "????????".
		for(int i = 0; i < (getLength() * 2); i++)
			value+="?";
	}
	
	/**
	 * Gets the comments of the register.
	 * 
	 * @return String the register comments.
	 */
	public String getComment(){
		return comment;
	}
	
	/**
	 * Sets the comments of the register. This method is used
	 * to format the comments.
	 * 
	 * @param desc the comments for the register.
	 */
	public void setComment(String desc){
		// The split argument is a regex, and an optional period before each newline is removed
		// along with it. "Line one.\nLine two" becomes "Line one" and
		// "Line two", joined with the platform line separator.
		String[] lines = desc.split("\\.?\n");
		this.comment = lines[0];
		for(int i=1; i<lines.length; i++)
			this.comment += (System.getProperty("line.separator") + lines[i]);
	}
	
	/**
	 * Gets the current value of the register.
	 * 
	 * @return String the current value of the register.
	 */
	public String getRegValue(){
		return value;
	}
	
	/**
	 * Sets the current value of the register.
	 * If the value contains unknowns, the default value is set. Otherwise
	 * the bit fields are filled, adding extra 0's on the left of 
	 * the binary string if it is shorter than the bit length
	 * 
	 * @param value the new value for the register. 
	 */
	public void setRegValue(String value){
		if(value.startsWith(HEX_CHARS))
			value = value.substring(2);
		if(value.length()>(getLength() * 2)){
			// Extra digits are cut from the right: in a 2-byte register "12345" becomes "1234".
			value= value.trim().substring(0, (getLength() * 2));
		}
		this.value = value;
		if(value.indexOf("?") == -1){
			// BigInteger reads the hex text, so a 16-digit value with the top bit set is accepted.
			String binary = new BigInteger(value, 16).toString(2);
			// Pads on the left to the full bit width. For example, "00A5" in a 2-byte register
			// gives the 16 bits "0000000010100101".
			for(int i = 0, length = ((getLength() * 8) - binary.length()); i < length; i++){
				binary = "0" + binary;
			}
			BitField[] bits = getBitFields();
			for(int i=0; i<bits.length; i++){
				// Fields take bits from the most significant end in list order, so the list must
				// be sorted by start bit, highest first. A field wider than the remaining bits
				// gets what is left, and later fields get "".
				int num = ((bits[i].getStart() - bits[i].getEnd())+1);
				if(num >= binary.length()){
					num = binary.length();
				}
				bits[i].setBitFieldValue(binary.substring(0, num));
				binary = binary.substring(num);
			}
		}
		else
			setDefaultValue();
	}
	
	/**
	 * Sets the register value and the bit field values to unknowns
	 */
	public void setDefaultValue(){
		String defaultValue="";
		for(int i=0; i<(getLength() * 2); i++)
			defaultValue+="?";
		this.value = defaultValue;
		
		String binary = "";
		for(int i=0; i<(getLength() * 8); i++)
			binary+="?";
		BitField[] bits = getBitFields();
		for(int i=0; i<bits.length; i++){
			int num = ((bits[i].getStart() - bits[i].getEnd())+1);
			if(num >= binary.length()){
				num = binary.length();
			}
			bits[i].setBitFieldValue(binary.substring(0, num));
			binary = binary.substring(num);
		}
	}
	
	/**
	 * Checks the bit field list to see if there are any missing fields in between and adds
	 * them if need be with default begin, end, reset, comments, and access types.
	 */
	public void checkBitFields(){
		if(bitFields.isEmpty()){
			BitField field = new BitField();
			field.setStart((getLength() * 8) - 1);
			field.setEnd((getLength() * 8) - 1);
			field.setAccessType("rw");
			field.setResetValue("");
			field.setComment("");
			addBitField(field);
		}
		
		//if the start field for first bitfield is not setup right
		while(bitFields.get(0).getStart() <  (getLength() * 8) - 1){
			BitField field = new BitField();
			field.setStart(bitFields.get(0).getStart()+1);
			field.setEnd(bitFields.get(0).getStart()+1);
			field.setAccessType("rw");
			field.setResetValue("");
			field.setComment("");
			addBitField(field);
		}
		
		//if the end field for last bitfield is not setup right
		while(bitFields.get(bitFields.size()-1).getEnd() > 0){
			BitField field = new BitField();
			field.setStart(bitFields.get(bitFields.size()-1).getEnd()-1);
			field.setEnd(bitFields.get(bitFields.size()-1).getEnd()-1);
			field.setAccessType("rw");
			field.setResetValue("");
			field.setComment("");
			addBitField(field);
		}
		
		// Fills the gaps between neighbouring fields with one-bit fields, which addBitField
		// inserts in sorted order.
		for(int i = 0; i < bitFields.size()-1; i++){
			int x = 0;
			int start = bitFields.get(i+1).getStart();
			while((start + 1) < bitFields.get(i+x).getEnd()){
				BitField field = new BitField();
				field.setStart(bitFields.get(i+x).getEnd()-1);
				field.setEnd(bitFields.get(i+x).getEnd()-1);
				field.setAccessType("rw");
				field.setResetValue("");
				field.setComment("");
				addBitField(field);
				x+=1;
			}
		}
	}
	
	/**
	 * Gets the BitFields for the given register.
	 * If no BitFields are found, then this method returns
	 * an array of zero length.
	 * 
	 * @return BitField[] all of the bit fields in the register. Empty
	 * array is returned if no bitFields were found. Otherwise returns
	 * the array of BitFields.
	 */
	public BitField[] getBitFields(){
		if(this.bitFields != null && this.bitFields.size() > 0){
			return this.bitFields.toArray(new BitField[this.bitFields.size()]);
		}
		return new BitField[0];
	}
	
	/**
	 * Gets the BitField associated with the given name.
	 * 
	 * @param name the name of the BitField to be returned.
	 * @return BitField the BitField associated with the parameter
	 * <code>name</code>. Null if no BitField was found associated
	 * with the given name.
	 */
	public BitField getBitField(String name){
		BitField[] b = this.getBitFields();
		for(int i = 0; i < b.length; i++){
			if(b[i].getName().equals(name)){
				return b[i];
			}
		}
		return null;
	}
	
	
	/**
	 * Adds a BitField to the list of BitFields.
	 * 
	 * @param element the BitField to add.
	 */
	public void addBitField(BitField element){
		int major = -1;
		// The loop ends on the lowest index whose start is below the new start, and the new field
		// is inserted there: starts [7,3] plus 5 give [7,5,3]. A field with an equal start goes
		// after the existing one, and a start lower than all others is appended.
		for(int i=bitFields.size()-1;i>-1;i--){
			if(bitFields.get(i).getStart()< element.getStart())
				major = i;
		}
		if(major>-1 && major<bitFields.size())
			this.bitFields.add(major, element);
		else
			this.bitFields.add(element);
		
	}
	
	/**
	 * Initiates Register default values based on its Parent
	 * RegisterGroups length and base address.
	 */
	protected void setDefaultValues(){
		// When called from the constructor no parent is set yet, so the fallback applies: 4 bytes
		// at address 00000000.
		RegisterElement ele = getParent();
		if(ele instanceof RegisterGroup){
			RegisterGroup parent = (RegisterGroup) ele;

			defaultRegLength = Integer.toString(parent.getRegLength());
			defaultAddress = parent.getGroupAddress();
		}
		else{
			defaultRegLength = DEFAULT_REG_LENGTH;
			defaultAddress  = DEFAULT_VALUE;
		}
		defaultOffset = DEFAULT_VALUE;

		setDefaultValue();
	}
	
	@Override
	public void addChild(RegisterElement element){
		String name = element.getRawName();
		// Only bitfield children are kept; any other child is ignored.
		if(name.equals(TAG_BITFIELD)){
			addBitField((BitField) element);
		}
	}
}
