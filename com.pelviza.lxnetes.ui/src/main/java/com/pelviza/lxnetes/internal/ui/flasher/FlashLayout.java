/*
 * Holds the sectors reported for a flash device, keyed by sector id in a TreeMap so iteration runs
 * in ascending id order. Sectors are added one at a time, and the size queries walk every stored
 * sector to derive their totals and extremes.
 */
package com.pelviza.lxnetes.internal.ui.flasher;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class representing the flash layout from the CME target.
 * 
 */
public class FlashLayout
{
	private TreeMap<Integer, FlashSector> flashMap;

	public FlashLayout()
	{
		flashMap = new TreeMap<Integer, FlashSector>();
	}

	public boolean hasSectors()
	{
		return !flashMap.isEmpty();
	}

	public void addSector(FlashSector sector)
	{
		// Each id maps to one sector, so adding a sector with an id already present replaces the
		// stored one.
		if (flashMap.containsKey(sector.getId()))
			flashMap.remove(sector.getId());
		flashMap.put(sector.getId(), sector);
	}

	public FlashSector getSector(int sectorId)
	{
		if (flashMap.containsKey(sectorId))
			return flashMap.get(sectorId);
		else return null;
	}

	/**
	 * Returns the internal map itself, so changes made by the caller change this layout.
	 */
	public TreeMap<Integer, FlashSector> getSectors()
	{
		return flashMap;
	}

	public int getMaxSectorSize()
	{
		Set<Integer> keys = flashMap.keySet();
		Iterator<Integer> it = keys.iterator();

		// Starting at 0 makes an empty layout report 0. Sizes 8192 and 65536 give 65536.
		int maxium = 0;

		while (it.hasNext())
		{
			int size = flashMap.get(it.next()).getsize();
			if (size > maxium)
			{
				maxium = size;
			}
		}

		return maxium;
	}

	public int getMinSectorSize()
	{
		Set<Integer> keys = flashMap.keySet();
		Iterator<Integer> it = keys.iterator();

		// The large starting value is replaced by the first smaller size found. Sizes 65536 and
		// 8192 give 8192. The empty check below returns 0 instead of this starting value.
		int minium = 999999999;

		if (flashMap.isEmpty())
			return 0;

		while (it.hasNext())
		{
			int size = flashMap.get(it.next()).getsize();
			if (size < minium)
			{
				minium = size;
			}
		}

		return minium;
	}

	public int getNumberOfSectors()
	{
		return flashMap.size();
	}

	public String toString()
	{
		String flashToString = "";
		TreeSet<Integer> treeSet = new TreeSet<Integer>(flashMap.keySet());
		Iterator<Integer> it = treeSet.iterator();

		while(it.hasNext())
		{
			FlashSector fs = flashMap.get(it.next());

			flashToString += "Sector n\u00ba: " + fs.getId() + ":\n" +
					                         "--------------------\n" +
					                         "- Size: " + fs.getsize() + "\n" +
					                         "- Offset: " + fs.getOffset() + "\n" +
					                         "- Is erased: " + fs.isErased() + "\n" +
					                         "- Is locked: " + fs.isLocked() + "\n\n";
		}

		return flashToString;
	}

	/**
	 * Locked sectors are skipped. A locked 8192 sector plus an unlocked 65536 sector gives 65536.
	 * The total is an int sum.
	 */
	public int getTotalAvailableFlashSize()
	{
		int size = 0;

		TreeSet<Integer> treeSet = new TreeSet<Integer>(flashMap.keySet());
		Iterator<Integer> it = treeSet.iterator();

		while(it.hasNext())
		{
			FlashSector fs = flashMap.get(it.next());
			if (!fs.isLocked())
				size += fs.getsize();
		}

		return size;
	}

	/**
	 * Unlike the available size, this counts locked sectors too, so the same two sectors give
	 * 73728.
	 */
	public int getTotalFlashSize()
	{
		int size = 0;

		TreeSet<Integer> treeSet = new TreeSet<Integer>(flashMap.keySet());
		Iterator<Integer> it = treeSet.iterator();

		while(it.hasNext())
		{
			FlashSector fs = flashMap.get(it.next());
			size += fs.getsize();
		}

		return size;
	}

}
