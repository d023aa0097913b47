package com.pelviza.addp.gui.config;

import com.pelviza.addp.devices.Device;

/**
 * Returns null on success, or otherwise a message for the user that starts with the method's name.
 */
public interface IDigiConfigurator {

    public String setIDigi(Device target, String user, String password, String addr);

}
