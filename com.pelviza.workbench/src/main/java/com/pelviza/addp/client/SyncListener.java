package com.pelviza.addp.client;

import com.pelviza.addp.devices.Device;

import java.util.LinkedList;

/**
 * Waits for responses from ReplyListener calls and then wake up the calling
 * process
 */
class SyncListener implements DeviceDiscoveryListener {

	/**
	 * Add the passed in device to the static list of discovered devices
	 * and notify all threads locked
	 * 
	 * @param d
	 *            The newly discovered device
	 */
	public void reportDiscovery(final Device d) {
		AddpClient.flag = true;
		AddpClient.ret.add(d);
		// This wakes every thread waiting on AddpClient.lock, not just one.
		synchronized (AddpClient.lock) {
			AddpClient.lock.notifyAll();
		}
	}

	public SyncListener() {
		// Creating a listener replaces the shared result list and discards earlier results.
		AddpClient.ret = new LinkedList<Device>();
	}

}
