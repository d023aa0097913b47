package com.pelviza.addp.gui.config;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.IpAddress;
import com.pelviza.rci.RciHandler;

/**
 * Sets the cloud server address with a single RCI request sent to the device's IP address, using
 * the given user and password.
 */
public class RCIConfigurator implements IDigiConfigurator {

    public String setIDigi(Device target, String user, String password, String cwmAddr) {

        cwmAddr = cwmAddr.trim();

        String cwmUrl = "en://" + cwmAddr;

        StringBuilder out = new StringBuilder();

        out.append("<rci_request version=\"1.1\"><set_setting><mgmtconnection index=\"1\">");
        out.append("<connectionEnabled>on</connectionEnabled>");
        out.append("<lastKnownAddressUpdateEnabled>on</lastKnownAddressUpdateEnabled>");
        out.append("<clientConnectionReconnectTimeout>10</clientConnectionReconnectTimeout>");
        out.append("<serverArray index=\"1\"><serverAddress>");
        out.append(cwmUrl);
        out.append("</serverAddress>");
        out.append("<securitySettingsIndex>0</securitySettingsIndex></serverArray>");
        // The same request also asks the device to reboot.
        out.append("</mgmtconnection></set_setting><reboot/></rci_request>");

        String status = "";
        try {
            status = RciHandler.rciRequest(new IpAddress(target.getIpAddress().toString()), user, password.getBytes(), out.toString());
        }
        catch (Exception e) {
            status = e.toString();
        }

        // A non-empty status is treated as failure and shown inside the returned message.
        if (status.length() > 0) {
            return "RCI: Configuration failed (" + status + ").";
        }
        else {
            return null;
        }
    }
}
