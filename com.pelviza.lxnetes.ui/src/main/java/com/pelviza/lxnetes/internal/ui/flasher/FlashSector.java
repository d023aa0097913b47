/*
 * Holds one flash sector's id, size, offset and erased and locked flags. Every field can be
 * changed through its setter after construction.
 */
package com.pelviza.lxnetes.internal.ui.flasher;

/**
 * Class representing an object capable of hold sector information from the CME target.
 * 
 */
public class FlashSector
{
	/**
	 * The values pair up per flag, so STATUS_ERASED and STATUS_LOCKED both equal 0. This class
	 * stores booleans and never reads these constants.
	 */
	public static final int STATUS_ERASED = 0;
	public static final int STATUS_NOT_ERASED = 1;
	public static final int STATUS_LOCKED = 0;
	public static final int STATUS_UNLOCKED = 1;

	private int id;
	private int size;
	private int offset;
	private boolean isErased = false;
	private boolean isLocked = false;

	public FlashSector(int id, int size, int offset, boolean isErased, boolean isLocked)
	{
		this.id = id;
		this.size = size;
		this.offset = offset;
		this.isErased = isErased;
		this.isLocked = isLocked;
	}

	/**
	 * Creates a placeholder sector with size and offset 0 that is neither erased nor locked.
	 */
	public FlashSector(int id)
	{
		this(id, 0, 0, false, false);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return this.id;
	}

	public void setsize(int size)
	{
		this.size = size;
	}

	public int getsize()
	{
		return this.size;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getOffset()
	{
		return this.offset;
	}

	public void setErased(boolean isErased)
	{
		this.isErased = isErased;
	}

	public boolean isErased()
	{
		return this.isErased;
	}

	public void setLocked(boolean isLocked)
	{
		this.isLocked = isLocked;
	}

	public boolean isLocked()
	{
		return this.isLocked;
	}
}
