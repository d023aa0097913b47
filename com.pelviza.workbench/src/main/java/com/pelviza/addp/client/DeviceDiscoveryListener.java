package com.pelviza.addp.client;

import com.pelviza.addp.devices.Device;

/**
 * Interface containing the callback information
 */
public interface DeviceDiscoveryListener {
    /**
     * Given a device to the listener to respond to.
     *
     * @param d
     *            The device that was found
     */
    public void reportDiscovery(final Device d);
}
