package com.pelviza.workbench.core.registers.configuration;

/**
 * A run of bits of a register, from its start (highest) bit down to its end bit. The parser sets
 * the bounds, access type, reset value and comment from the attributes of a "bitfield" tag and
 * the name from the text between its tags; the register sets its value as binary text. The
 * one-bit fields Register.checkBitFields adds for the gaps have no tag, so their name stays
 * empty.
 */
public class BitField extends RegisterElement {
	private String name = "";
	private int start;
	private int end;
	private String accessType;
	private String resetValue;
	private String comment;
	private String bitFieldValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStart(String start) {
		this.start = Integer.parseInt(start.trim());
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setEnd(String end) {
		this.end = Integer.parseInt(end.trim());
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getResetValue() {
		return resetValue;
	}

	public void setResetValue(String resetValue) {
		this.resetValue = resetValue;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getBitFieldValue() {
		return bitFieldValue;
	}

	/**
	 * @param bitFieldValue the bits of this field, most significant first; "?" for unknown bits.
	 */
	public void setBitFieldValue(String bitFieldValue) {
		this.bitFieldValue = bitFieldValue;
	}

	/** A bit field has no children. */
	@Override
	public void addChild(RegisterElement element) {
	}
}
