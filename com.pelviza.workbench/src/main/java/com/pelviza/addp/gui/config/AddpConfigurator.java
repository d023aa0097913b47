package com.pelviza.addp.gui.config;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MagicCookie;
import com.pelviza.addp.gui.AddpBackgroundApplet;
import com.pelviza.addp.gui.AddpSocketListener;
import com.pelviza.addp.gui.ResponseHandler;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.AddpMessageData;
import com.pelviza.addp.net.message.AddpResultType;
import com.pelviza.addp.net.message.DataType;
import com.pelviza.addp.net.message.MessageType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the cloud server setting to one device over ADDP multicast, then waits for the first
 * reply. Listener threads hand replies back through handleAddpResponse.
 */
public class AddpConfigurator implements IDigiConfigurator, ResponseHandler {

    protected BlockingQueue<byte[]> incomming = new ArrayBlockingQueue<byte[]>(200);

    public String setIDigi(Device target, String user, String password, String cwmAddr) {

        cwmAddr = cwmAddr.trim();

        String cwmUrl = "en://" + cwmAddr;

        AddpMessage req = new AddpMessage();
        req.setType(MessageType.EDP);

        AddpMessageData ad = new AddpMessageData(MessageType.EDP);

        List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();

        try {
            // The URL and password lengths each go out as a single byte, so both values must stay
            // under 256 bytes.
            ad.setData(DataType.EDP_ENABLED, new byte[] { 1 }); // Set iDigi setting
            ad.setData(DataType.EDP_URL_LEN, new byte[] { (byte) cwmUrl.getBytes().length });
            ad.setData(DataType.EDP_URL, cwmUrl.getBytes());
            ad.setData(DataType.MACADDRESS, target.getMacAddress().getHwaddress());
            ad.setData(DataType.PASSWORDLEN, new byte[] { (byte) password.getBytes().length });
            ad.setData(DataType.PASSWORD, password.getBytes());

            req.setData(ad);

            // Each call gets a fresh queue, so a late reply from an earlier call is not taken as
            // this call's answer.
            incomming = new ArrayBlockingQueue<byte[]>(200);

            InetAddress mm = InetAddress.getByName("224.0.5.128");

            for (Enumeration<NetworkInterface> intfLoop = NetworkInterface.getNetworkInterfaces(); intfLoop.hasMoreElements();) {
                NetworkInterface ni = (NetworkInterface) intfLoop.nextElement();

                for (Enumeration<InetAddress> addrLoop = ni.getInetAddresses(); addrLoop.hasMoreElements();) {
                    InetAddress address = (InetAddress) addrLoop.nextElement();
                    // Only non-loopback IPv4 addresses get a socket, because the multicast group
                    // is an IPv4 address.
                    if (!address.isLoopbackAddress() && !(address instanceof Inet6Address)) {

                        DatagramSocket socket = new DatagramSocket(AddpBackgroundApplet.OUTPORT, address);
                        sockets.add(socket);

                        // One request goes out per known cookie, each with its own listener on
                        // this socket, so a device that accepts any of the cookies can answer.
                        for (MagicCookie c : AddpBackgroundApplet.cookies) {
                            req.setMCookie(c);

                            byte[] togo = req.toByteArray();
                            socket.send(new DatagramPacket(togo, togo.length, mm, 2362));

                            new Thread(new AddpSocketListener(this, socket)).start();
                        }
                    }
                }
            }

            // Waits at most three seconds for the first reply from any interface. Later replies
            // stay queued until the next call replaces the queue.
            byte[] data = incomming.poll(3, TimeUnit.SECONDS);

            if (data != null) {
                AddpMessage msg = AddpMessage.parseRawAddpMessage(data);
                // Any reply other than an authentication failure counts as success.
                if (msg.getPayload().getErrorCode().equals(AddpResultType.ADDP_AUTH_FAIL)) {
                    return "ADDP: Authentication failure";
                }
                else {
                    return null;
                }
            }
            else {
                return "ADDP: No reply from server (timeout)";
            }
        }
        catch (Exception e) {
            return "ADDP: " + e.getMessage();
        }
        finally {
            for (DatagramSocket s : sockets) {
                s.close();
            }
        }
    }

    /**
     * Runs on listener threads. put blocks while the queue already holds 200 replies.
     */
    @Override public void handleAddpResponse(byte[] response) {
        try {
            incomming.put(response);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
