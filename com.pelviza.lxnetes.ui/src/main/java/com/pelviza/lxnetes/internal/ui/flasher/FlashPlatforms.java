package com.pelviza.lxnetes.internal.ui.flasher;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.workbench.core.Hexadecimal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility class to hold the platforms known by the LxNetES Build Plugin.
 * 
 */
public class FlashPlatforms
{
	/**
	 * Preference keys are the prefix followed by the platform short name, so ubootAddress plus
	 * cme9210js gives ubootAddresscme9210js.
	 */
	public static final String UBOOT_ADDRESS_PREFIX = "ubootAddress";
	public static final String KERNEL_ADDRESS_PREFIX = "kernelAddress";
	public static final String ROOTFS_ADDRESS_PREFIX = "rootfsAddress";
	public static final String ROOTFS_PARTITION_SIZE_PREFIX = "rootfsPartitionSize";
	
	/** Table holding all platforms. Maps complete names to short names. */
	private static TreeMap<String, String> platforms;

	/** Table holding all compatible platforms. */
	private static ArrayList<String> compatiblePlatforms;
	
	/** Scope used to store the preferences. */
	private static InstanceScope scope = null;

	
	/**
	 * The map must exist before refreshPlatforms runs, because that method clears it first.
	 */
	static
	{
		// Initialize platforms global variables.
		platforms = new TreeMap<String, String>();
		// The compatible list is fixed at the two short names added below, and refreshPlatforms
		// never changes it.
		compatiblePlatforms = new ArrayList<String>();

		// Create the available platforms map.
		refreshPlatforms();

		// Populate compatible platforms list.
		compatiblePlatforms.add("cme9210js");
		compatiblePlatforms.add("cwme9210js");
	}
	
	/**
	 * Refreshes the platforms table holding the platforms currently known by the LxNetES Build
	 * Plugin.
	 */
	public static void refreshPlatforms()
	{
		// Clear current values.
		platforms.clear();
		// Query the LxNetES Build Plugin for available platforms.
		String[] shortNames = LxnetesBuildPlugin.getDefault().getPlatforms();
		// The map is keyed by complete name, so if two short names share a complete name, only the
		// last one read is kept.
		for (int i = 0; i < shortNames.length; i++)
		{
			String platform = shortNames[i];
			String platformName = LxnetesBuildPlugin.getDefault().getPlatformCompleteName(platform);
			platforms.put(platformName, platform);
		}
	}
	
	/**
	 * Returns the short names of the available Platforms.
	 * 
	 * @return The table with the short names of the available platforms.
	 */
	public static String[] getShortNames()
	{
		// Values come out in the alphabetical order of the complete names, so this array lines up
		// index by index with getCompleteNames().
		return (platforms.values().toArray(new String[platforms.size()]));
	}
	
	/**
	 * Returns the complete names of the available platforms.
	 * 
	 * @return The table with the complete names of the available platforms.
	 */
	public static String [] getCompleteNames()
	{
		return platforms.keySet().toArray(new String[platforms.size()]);
	}
	
	/**
	 * Returns the short name of the platform that matches the given complete name.
	 * 
	 * @param completeName The complete name of the Platform to get the short name.
	 * 
	 * @return The short name of the Platform or <code>completeName</code>
	 * 		   if no Platform is found matching that complete name.
	 */
	public static String getShortName(String completeName)
	{
		// An unknown name comes back unchanged, so a miss cannot be told from a match by checking
		// for null.
		if (!platforms.containsKey(completeName))
			return completeName;
		
		return platforms.get(completeName); 
	}
	
	/**
	 * Returns the complete name of the platform that matches the given short name.
	 * 
	 * @param shortName The short name of the Platform to get the complete name.
	 * 
	 * @return The complete name of the Platform or <code>null</code> if no Platform
	 * 		   is found matching that short name.
	 */
	public static String getCompleteName(String shortName)
	{
		// Linear search; the first complete name whose short name equals shortName is returned.
		Set<String> keys = platforms.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext())
		{
			String platformCompleteName = it.next();
			String platformShortName = platforms.get(platformCompleteName);
			if (platformShortName.equals(shortName))
				return platformCompleteName;
		}
		
		return null;
	}
	
	/**
	 * Returns the short names of the available compatible Platforms.
	 * 
	 * @return The table with the short names of the available compatible platforms.
	 */
	public static String[] getCompatiblePlatforms()
	{
		return (compatiblePlatforms.toArray(new String[compatiblePlatforms.size()]));
	}
	
	/**
	 * Returns the complete names of the available compatible Platforms.
	 * 
	 * @return The table with the complete names of the available compatible platforms.
	 */
	public static String[] getCompatiblePlatformsCompleteNames()
	{
		// A compatible platform that is absent from the current platforms table leaves null at its
		// index.
		String[] completeNames = new String[compatiblePlatforms.size()];
		for (int i = 0; i < compatiblePlatforms.size(); i++)
		{
			completeNames[i] = getCompleteName(compatiblePlatforms.get(i));
		}
		
		return completeNames;
	}
	
	/**
	 * Returns the UBoot address currently stored as a preference for the given platform.
	 * 
	 * @param shortName The short name of the platform to get UBoot address.
	 * 
	 * @return The UBoot address stored as a preference for the given platform.
	 */
	public static String getStoredUBootAddress(String shortName)
	{
		// Reads under the same qualifier the save methods write to. An empty or missing value is
		// replaced by the platform default, which is also saved, so later calls return the stored
		// value.
		String uboot = Platform.getPreferencesService().getString(
				"com.pelviza.lxnetes.ui", UBOOT_ADDRESS_PREFIX + shortName, "", null);
		if (uboot == null || uboot.length() == 0)
		{
			uboot = getDefaultUBootAddress(shortName);
			saveUBootAddress(shortName, uboot);
		}
		return uboot;
	}
	
	
	/**
	 * Returns the Kernel address currently stored as a preference for the given platform.
	 * 
	 * @param shortName The short name of the platform to get Kernel address.
	 * 
	 * @return The Kernel address stored as a preference for the given platform.
	 */
	public static String getStoredKernelAddress(String shortName)
	{
		// Same fallback as the UBoot address: an empty value is replaced by the default and saved.
		String kernel = Platform.getPreferencesService().getString(
				"com.pelviza.lxnetes.ui", KERNEL_ADDRESS_PREFIX + shortName, "", null);
		if (kernel == null || kernel.length() == 0)
		{
			kernel = getDefaultKernelAddress(shortName);
			saveKernelAddress(shortName, kernel);
		}
		return kernel;
	}
	
	
	/**
	 * Returns the RootFS address currently stored as a preference for the given platform.
	 * 
	 * @param shortName The short name of the platform to get RootFS address.
	 * 
	 * @return The RootFS address stored as a preference for the given platform.
	 */
	public static String getStoredRootfsAddress(String shortName)
	{
		// Same fallback as the UBoot address: an empty value is replaced by the default and saved.
		String rootfs = Platform.getPreferencesService().getString(
				"com.pelviza.lxnetes.ui", ROOTFS_ADDRESS_PREFIX + shortName, "", null);
		if (rootfs == null || rootfs.length() == 0)
		{
			rootfs = getDefaultRootfsAddress(shortName);
			saveRootfsAddress(shortName, rootfs);
		}
		return rootfs;
	}
	
	/**
	 * Returns the RootFS partition size currently stored as a preference for the given platform.
	 * 
	 * @param shortName The short name of the platform to get RootFS partition size.
	 * 
	 * @return The RootFS partition size stored as a preference for the given platform.
	 */
	public static String getStoredRootfsPartitionSize(String shortName)
	{
		// Same fallback as the UBoot address: an empty value is replaced by the default and saved.
		String rootfsSize = Platform.getPreferencesService().getString(
				"com.pelviza.lxnetes.ui", ROOTFS_PARTITION_SIZE_PREFIX + shortName, "", null);
		if (rootfsSize == null || rootfsSize.length() == 0)
		{
			rootfsSize = getDefaultRootfsPartitionSize(shortName);
			saveRootfsPartitionSize(shortName, rootfsSize);
		}
		return rootfsSize;
	}
	
	
	/**
	 * Stores the UBoot address from the last flash for the given platform.
	 * 
	 * @param shortName The short name of the platform to save the UBoot address.
	 * @param address The UBoot image address to be stored in case of next flash.
	 */
	public static void saveUBootAddress(String shortName, String address)
	{
		// The value is put on the node before flushing, so a failed flush still leaves it set on
		// the node.
		getLxUiPrefNode().put(UBOOT_ADDRESS_PREFIX + shortName, address);
		try
		{
			getLxUiPrefNode().flush();
		}
		catch (BackingStoreException e)
		{
			// Do nothing.
		}
	}
	
	
	/**
	 * Stores the Kernel address from the last flash for the given platform.
	 * 
	 * @param shortName The short name of the platform to save the Kernel address.
	 * @param address The Kernel image address to be stored in case of next flash.
	 */
	public static void saveKernelAddress(String shortName, String address)
	{
		getLxUiPrefNode().put(KERNEL_ADDRESS_PREFIX + shortName, address);
		try
		{
			getLxUiPrefNode().flush();
		}
		catch (BackingStoreException e)
		{
			// Do nothing.
		}
	}
	
	
	/**
	 * Stores the Rootfs address from the last flash for the given platform.
	 * 
	 * @param shortName The short name of the platform to save the Rootfs address.
	 * @param address The Rootfs image address to be stored in case of next flash.
	 */
	public static void saveRootfsAddress(String shortName, String address)
	{
		getLxUiPrefNode().put(ROOTFS_ADDRESS_PREFIX + shortName, address);
		try
		{
			getLxUiPrefNode().flush();
		}
		catch (BackingStoreException e)
		{
			// Do nothing.
		}
	}
	
	
	/**
	 * Stores the Rootfs partition size from the last flash for the given platform.
	 * 
	 * @param shortName The short name of the platform to save the Rootfs partition size.
	 * @param partitionSize The Rootfs partition size to be stored in case of next flash.
	 */
	public static void saveRootfsPartitionSize(String shortName, String partitionSize)
	{
		getLxUiPrefNode().put(ROOTFS_PARTITION_SIZE_PREFIX + shortName, partitionSize);
		try
		{
			getLxUiPrefNode().flush();
		}
		catch (BackingStoreException e)
		{
			// Do nothing.
		}
	}
	
	
	/**
	 * Returns the default UBoot address for the given platform.
	 * 
	 * @param shortName The short name of the platform to get the default UBoot address.
	 * 
	 * @return The default UBoot address for the given platform.
	 */
	public static String getDefaultUBootAddress(String shortName)
	{
		// Currently the UBoot address for any platform is 0.
		return "0x" + "00000000";
	}
	
	
	/**
	 * Returns the default Kernel address for the given platform.
	 * 
	 * @param shortName The short name of the platform to get the default Kernel address.
	 * 
	 * @return The default Kernel address for the given platform.
	 */
	public static String getDefaultKernelAddress(String shortName)
	{
		// The address to write the Kernel is the size of the UBoot Partition +
		// the size of the NVRam Partition.
		int partitionsSize = FlasherUtils.readPartitionSize(
				FlasherPartitionTypes.PARTITION_UBOOT, shortName) + 
				FlasherUtils.readPartitionSize(FlasherPartitionTypes.PARTITION_NVRAM, shortName);
		
		// The kernel starts right after the UBoot and NVRAM partitions. For example, sizes 0x40000
		// and 0x20000 sum to 0x60000, which is formatted after a 0x prefix.
		return "0x" + Hexadecimal.valueOf(partitionsSize);
	}
	
	
	/**
	 * Returns the default Rootfs address for the given platform.
	 * 
	 * @param shortName The short name of the platform to get the default Rootfs address.
	 * 
	 * @return The default Rootfs address for the given platform.
	 */
	public static String getDefaultRootfsAddress(String shortName)
	{
		// The address to write the Rootfs is the size of the UBoot Partition +
		// the size of the NVRam Partition + the size of the Kernel Partition.
		int partitionsSize = FlasherUtils.readPartitionSize(
				FlasherPartitionTypes.PARTITION_UBOOT, shortName) +
				FlasherUtils.readPartitionSize(FlasherPartitionTypes.PARTITION_NVRAM, shortName) +
				FlasherUtils.readPartitionSize(FlasherPartitionTypes.PARTITION_KERNEL, shortName);
		
		// The rootfs starts after the kernel partition. Adding a 0x200000 kernel to the 0x60000
		// above gives 0x260000.
		return "0x" + Hexadecimal.valueOf(partitionsSize);
	}
	
	/**
	 * Returns the default Rootfs partition size for the given platform.
	 * 
	 * @param shortName The short name of the platform to get the default Rootfs partition size.
	 * 
	 * @return The default Rootfs partition size for the given platform.
	 */
	public static String getDefaultRootfsPartitionSize(String shortName)
	{
		// The default size is the one read for the RootFS partition.
		int partitionSize = FlasherUtils.readPartitionSize(
				FlasherPartitionTypes.PARTITION_ROOTFS, shortName);
		
		// Unlike the addresses, the size is a plain decimal string with no 0x prefix.
		return partitionSize + "";
	}
	
	/**
	 * Get the Preference Node where the lxnetes_ui plugin values are stored.
	 * 
	 * @return The Preferences Node.
	 */
	private static IEclipsePreferences getLxUiPrefNode()
	{
		// The scope is created once and reused, so every call returns the node for the same
		// qualifier.
		if (scope == null)
		{
			scope = new InstanceScope();
		}
		
		return scope.getNode("com.pelviza.lxnetes.ui");
	}
}
