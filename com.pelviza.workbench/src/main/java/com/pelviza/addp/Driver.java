package com.pelviza.addp;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.client.DeviceDiscoveryListener;
import com.pelviza.addp.devices.Device;

import java.util.List;

public class Driver implements DeviceDiscoveryListener {

	
	public static void main(String[] args) throws Exception{
		// init must run before any search, because searching uses the dispatcher that init
		// creates; calling it again does nothing.
		AddpClient.init();
		// Blocks the caller for up to the default 30 seconds while replies are collected.
		List<Device> d = AddpClient.ADDPStartSyncSearch();
		for (Device i : d){
			System.out.println(i);
		}
		System.out.println(d.size());
		// The IO threads that init started never end, so the program ends here.
		System.exit(0);
	}


	
	@Override
	public void reportDiscovery(Device d) {
		System.out.println("Discovered new device! " + d);
	}
}
