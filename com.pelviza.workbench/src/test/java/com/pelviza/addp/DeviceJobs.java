/*
 * Each job runs in its own process: main initialises the ADDP client, runs the static method named
 * by the first argument, and turns the outcome into the exit status that AddpToolTest checks. The
 * jobs change the device through AddpClient, RciHandler or TelnetConfigurator and then check each
 * change by discovering the device again. chosenInterface is the only job that changes the shared
 * IO.BIND_ADDRESS.
 */
package com.pelviza.addp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.IpAddress;
import com.pelviza.addp.gui.config.TelnetConfigurator;
import com.pelviza.addp.net.IO;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.DeviceData;
import com.pelviza.addp.net.message.MessageType;
import com.pelviza.rci.RciHandler;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * Runs in the client namespace (AddpToolTest starts it through NetnsRun): the calls AddpTool's
 * panels make, against the stand-in device, checked by discovering the device again. Exits 0 when
 * every check holds.
 */
public class DeviceJobs {

    /**
     * Kept as bytes because AddpClient and RciHandler take the password as a byte array.
     */
    static final byte[] PASSWORD = "dbps".getBytes();

    public static void main(String[] args) {
        // Starts at 1, so any failure, including a missing argument, ends the process with 1.
        int status = 1;
        try {
            AddpClient.init();
            // getDeclaredMethod with no parameter types finds only the no-argument job methods,
            // and invoke gets null because they are static.
            DeviceJobs.class.getDeclaredMethod(args[0]).invoke(null);
            status = 0;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // invoke wraps a failing assertion in InvocationTargetException, so the cause is
            // printed; the output becomes the message of the failed test.
            e.getCause().printStackTrace(System.out);
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
        // the IO threads never end
        System.exit(status);
    }

    /** Discovery as OtherTaskPanel runs it: exactly the stand-in device. */
    static Device discover() throws Exception {
        List<Device> found = AddpClient.ADDPStartSyncSearch();
        // Any other count, none or several, fails the job.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static void assertAccepted(AddpMessage reply) {
        // A reply counts as accepted only when its text lacks the failure phrase; that text is
        // also the assertion message.
        assertFalse(reply.getMessage(), reply.getMessage().contains("Authentication Failure"));
    }

    /** OtherTaskPanel's interface choice: searches go out from the chosen address only. */
    static void chosenInterface() throws Exception {
        IO.BIND_ADDRESS = InetAddress.getByName("127.0.0.1");
        // With the loopback address bound, no search reaches the device, so nothing is found.
        assertEquals(0, AddpClient.ADDPStartSyncSearch().size());
        IO.BIND_ADDRESS = InetAddress.getByName("192.168.234.1");
        discover();
    }

    /** NetConfigPanel: static address (after a wrong password), then DHCP. */
    static void network() throws Exception {
        Device d = discover();
        // Checks the starting address so that the later comparison shows a real change.
        assertEquals("192.168.234.10", d.getIpAddress().toString());
        byte[] ip = new IpAddress("192.168.234.77").getIpAddress();
        byte[] mask = new IpAddress("255.255.0.0").getIpAddress();
        byte[] gateway = new IpAddress("192.168.234.1").getIpAddress();
        AddpMessage refused = AddpClient.ADDPSetNetwork(d, "wrong".getBytes(), ip, mask, gateway, 10000L);
        // A wrong password must get a reply that contains the failure text.
        assertTrue(refused.getMessage().contains("Authentication Failure"));
        assertAccepted(AddpClient.ADDPSetNetwork(d, PASSWORD, ip, mask, gateway, 10000L));
        d = discover();
        // Discovering again shows the new address and mask and that DHCP is off.
        assertEquals("192.168.234.77", d.getIpAddress().toString());
        assertEquals("255.255.0.0", d.getSubnet().toString());
        assertFalse(d.usesDHCP());

        assertAccepted(AddpClient.ADDPSetDHCP(d, PASSWORD, true, 10000L));
        // DHCP is switched on with the device object found after the address change.
        assertTrue(discover().usesDHCP());
    }

    /** DeviceTaskPanel / NetConfigPanel: a reboot brings up the saved static address. */
    static void reboot() throws Exception {
        Device d = discover();
        byte[] ip = new IpAddress("192.168.234.77").getIpAddress();
        // Only the address changes; the subnet and gateway are the ones the device reports.
        assertAccepted(AddpClient.ADDPSetNetwork(d, PASSWORD, ip, d.getSubnet().getIpAddress(),
                d.getGateway().getIpAddress(), 10000L));
        assertAccepted(AddpClient.ADDPRebootDevice(d, PASSWORD, 10000L));
        // Polls the web server at the saved address: each failed connection waits 250 ms, and the
        // 41st failure (i is 40) is rethrown. A non-200 answer is no IOException and fails at
        // once.
        for (int i = 0;; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://192.168.234.77/").openConnection();
                c.setConnectTimeout(500);
                assertEquals(200, c.getResponseCode());
                break;
            } catch (java.io.IOException e) {
                if (i == 40)
                    throw e;
                Thread.sleep(250);
            }
        }
    }

    /**
     * The management server: RCI over HTTP as DeviceTaskPanel sends it, the ADDP request of
     * AddpClient, and the telnet command of TelnetConfigurator.
     */
    static void managementServer() throws Exception {
        Device d = discover();
        // Turns management connection 3 on, with one server and its security index set to 0.
        String request = "<rci_request version=\"1.1\"><set_setting><mgmtconnection index=\"3\"><connectionEnabled>on</connectionEnabled>"
                + "<lastKnownAddressUpdateEnabled>on</lastKnownAddressUpdateEnabled>"
                + "<clientConnectionReconnectTimeout>10</clientConnectionReconnectTimeout>"
                + "<serverArray index=\"1\"><serverAddress>192.168.234.1</serverAddress><securitySettingsIndex>0</securitySettingsIndex>"
                + "</serverArray></mgmtconnection></set_setting></rci_request>";
        // A wrong password must give a non-empty reply, while the right one gives an empty string.
        assertTrue(RciHandler.rciRequest(d.getIpAddress(), "root", "wrong".getBytes(), request).length() > 0);
        assertEquals("", RciHandler.rciRequest(d.getIpAddress(), "root", PASSWORD, request));
        // The RCI server address comes back without a prefix.
        assertEquals("192.168.234.1", edpUrl(discover()));

        AddpMessage reply = AddpClient.ADDPConfigureiDigi(d, PASSWORD, "en://192.168.234.2", true, 10000L);
        // The reply to a management server request is typed EDP.
        assertEquals(MessageType.EDP, reply.getType());
        assertAccepted(reply);
        assertEquals("en://192.168.234.2", edpUrl(discover()));

        // setIDigi returns null when it succeeds, and the device then reports the address with the
        // prefix added.
        assertNull(new TelnetConfigurator().setIDigi(d, "root", "dbps", "192.168.234.3"));
        assertEquals("en://192.168.234.3", edpUrl(discover()));
    }

    static String edpUrl(Device d) {
        // The URL entry holds raw bytes, decoded with the default charset.
        return new String((byte[]) d.get(DeviceData.ADDP_EDP_URL));
    }
}
