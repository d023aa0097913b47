/*
 * Keeps one static registry of devices keyed by MAC address, shared by every caller. addDevice and
 * update both end in the same put and differ only in the warning they print.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.net.message.DeviceData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DeviceManager {
	static HashMap<MacAddress,Device> map=new HashMap<MacAddress, Device>();
	
	
	public static void addDevice(Device d)
	{
		if(map.get(d.getMacAddress())!=null)
			System.err.println("Dupe Mac Address attempted to be added to DeviceManager, action is to replace old device ");
		
		map.put(d.getMacAddress(),d);
	}
	
	public static Device get(MacAddress m)
	{
		return map.get(m);
	}
	
	public static void update(Device d)
	{
		if(map.get(d.getMacAddress())==null)
			System.err.println(" device "+d+" does not exist, cannot update! adding device instead");
		
		map.put(d.getMacAddress(), d);
	}
	
	public static List<DeviceData> validOps(Device d)
	{
		// Returns null for an unknown device. Otherwise it stores d and lists the keys it has
		// values for, in DeviceData order.
		if(get(d.getMacAddress())==null)
			return null;
		List<DeviceData> ret=new LinkedList<DeviceData>();
		update(d);
		for(DeviceData op:DeviceData.values())
		{
			if(d.get(op)!=null)
				ret.add(op);
		}
		
		return ret;
	}
}
