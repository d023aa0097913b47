package com.pelviza.addp.client;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MagicCookie;
import com.pelviza.addp.devices.VendorGuid;
import com.pelviza.addp.net.IO;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.AddpMessageData;
import com.pelviza.addp.net.message.AddpPayload;
import com.pelviza.addp.net.message.DataType;
import com.pelviza.addp.net.message.MalformedAddpMessage;
import com.pelviza.addp.net.message.MessageType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends ADDP requests to a multicast group from every non-loopback IPv4 address and reads the
 * replies from a queue that per-socket listener threads fill. Each public call opens its own
 * sockets and closes them before returning.
 */
public class AddpSyncClient {

    /**
     * The broadcast MAC address (FFFFFFFFFFFF).
     */
    public static byte[] BROADCAST = new byte[] { (byte) 0xff, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

    /**
     * ADDP version one.
     */
    public static final short ADDP_VERSION_1 = 1;

    /**
     * ADDP version two.
     */
    public static final short ADDP_VERSION_2 = 2;

    /** The incoming message queue where we store received ADDP messages. **/
    private BlockingQueue<byte[]> incomming = new ArrayBlockingQueue<byte[]>(200);

    /**
     * Discover all devices with default timeout of 30 seconds
     *
     *
     * @return
     *        The list of discovered devices
     */
    public List<Device> ADDPStartSyncSearch() {
        // Each poll waits up to 3000 ms. The search ends after a 3 s gap with no reply, or once 30
        // s have passed since sending.
        return ADDPStartSyncSearch(AddpClient.ADDP_TIMEOUT_INTERPACKET_DEFAULT,
                AddpClient.ADDP_TIMEOUT_TOTAL_DEFAULT);
    }

    /**
     *
     * Discover all devices with custom timeout
     *
     * @param inter
     *         Number of ms to wait for incoming packets for each block
     * @param total
     *         Number of ms to cap the total search time
     * @return
     *         The list of discovered devices
     */
    public List<Device> ADDPStartSyncSearch(int inter, int total) {
        List<Device> deviceList = new LinkedList<Device>();
        ArrayList<AddpMessage> messageList = new ArrayList<AddpMessage>();
        HashMap<InetAddress, DatagramSocket> sockets = null;
        try {
            // The queue is replaced before sending, so entries left from an earlier call are not
            // read. Listener threads read the field on every put, so they feed this new queue.
            incomming = new ArrayBlockingQueue<byte[]>(200);
            // Three discovery requests go out: version 2 with the NETSILICON cookie, then version
            // 1 with the DIGI and the NETSILICON cookies. Replies are not de-duplicated, so one
            // device can appear once per reply.
            messageList.add(createAddpConfMessage(MagicCookie.NETSILICON,
                    VendorGuid.NETSILICON, ADDP_VERSION_2));
            MagicCookie[] cookieCopy = { MagicCookie.DIGI, MagicCookie.NETSILICON };
            for (MagicCookie c : cookieCopy) {
                messageList.add(createAddpConfMessage(c, VendorGuid.NETSILICON,
                        ADDP_VERSION_1));
            }
            sockets = sendAddpMessage(messageList);
            byte[] data = null;
            // The clock starts only after every request has been sent on every socket.
            long s = System.currentTimeMillis();
            while ((data = incomming.poll(inter, TimeUnit.MILLISECONDS)) != null) {
                AddpMessage msg = AddpMessage.parseRawAddpMessage(data);
                deviceList.add(msg.getDevice());
                // The cap is checked only after a reply is handled, so a search can run up to
                // total plus inter. With the defaults that is about 33 s.
                if (System.currentTimeMillis() - s > total) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including an unparsable reply, ends the search, but the devices
            // collected so far are still returned.
            e.printStackTrace();
        } finally {
            // This is null when sending never happened or returned nothing. Closing a socket makes
            // its listener thread leave its receive loop.
            if (sockets != null) {
                closeSockets(sockets);
            }
        }
        // A fresh list is returned, so the caller does not share the list built here.
        return new LinkedList<Device>(deviceList);
    }

    /**
     * Synchronizes getting a config message from a device.
     *
     * @param device
     *        The device to get a current configuration for.
     * @param time
     *        The amount of time to wait for a reply in milliseconds.
     * @return
     *        The reply message or null.
     * @throws AddpException
     *         When the message data cannot be created.
     */
    public AddpMessage ADDPGetConfigDevice(final Device device, final long time)
            throws AddpException {
        AddpMessage req = new AddpMessage();
        req.setMCookie(device.getMCookie());
        req.setType(MessageType.CONF);
        AddpMessageData ad = new AddpMessageData(MessageType.CONF);
        try {
            ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
            // A payload is added only when the device reported a non-empty challenge. Without one,
            // the request carries only the MAC address.
            if ((device.getChallenge() != null) && (device.getChallenge().length > 0)) {
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION, device
                                .getVersion());
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        device.getVendorGuid());
                req.setPayload(payload);
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for configuration message");
        }
        req.setData(ad);
        return sendReceiveAddpMessage(req, device, time);
    }

    /**
     * Synchronously sends a reboot command to a device.
     *
     * @param device
     *        The device to reboot.
     * @param password
     *        The password required to reboot this device.
     * @param time
     *        Time to wait for a reply.
     * @return
     *        The reboot reply message or null.
     * @throws AddpException
     *         When the message data cannot be created.
     */
    public AddpMessage ADDPRebootDevice(final Device device,
            final byte[] password, final long time) throws AddpException {
        AddpMessage req = new AddpMessage();
        req.setMCookie(device.getMCookie());
        req.setType(MessageType.REBOOT);
        AddpMessageData ad = new AddpMessageData(MessageType.REBOOT);
        try {
            ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
            // The length is sent as one byte, and the cast keeps only the low 8 bits: a 300-byte
            // password gives 44. A null password throws before anything is sent.
            ad.setData(DataType.PASSWORDLEN, new byte[] { (byte) password.length });
            ad.setData(DataType.PASSWORD, password);
            // The empty branch means that without a challenge the request goes out with no
            // payload.
            if ((device.getChallenge() == null) || (device.getChallenge().length <= 0)) {
            } else {
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION, device
                                .getVersion());
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        device.getVendorGuid());
                req.setPayload(payload);
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for reboot message");
        }
        req.setData(ad);
        return sendReceiveAddpMessage(req, device, time);
    }

    /**
     * Change the network configuration of a device
     *
     * @param device
     *        Device to configure
     * @param password
     *        Password for device to accept configuration
     * @param ip
     *        New 4-byte IPv4 address for device
     * @param subnet
     *        New 4-byte subnet mask IPv4 address for device
     * @param gateway
     *        New 4-byte gateway IPv4 address  for device
     * @param time
     *        Time in milliseconds to wait for a reply.
     * @return
     *        The reply message or null.
     * @throws AddpException
     *         When an address is not 4 bytes long or the message data cannot
     *         be created
     */
    public AddpMessage ADDPSetNetwork(final Device device, final byte[] password,
            byte[] ip, byte[] subnet, byte[] gateway, final long time)
            throws AddpException {
        // All three addresses are checked before any message is built. A null array throws
        // NullPointerException here rather than AddpException.
        if ((subnet.length != 4) || (gateway.length != 4) || (ip.length != 4)) {
            throw new AddpException("Invalid IPv4 address");
        }
        AddpMessage req = new AddpMessage();
        req.setMCookie(device.getMCookie());
        req.setType(MessageType.ADDR);
        AddpMessageData ad = new AddpMessageData(MessageType.ADDR);
        try {
            ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
            // The length is truncated to one byte, as in ADDPRebootDevice.
            ad.setData(DataType.PASSWORDLEN, new byte[] { (byte) password.length });
            ad.setData(DataType.PASSWORD, password);
            ad.setData(DataType.IP, ip);
            ad.setData(DataType.SUBNET, subnet);
            ad.setData(DataType.GATEWAY, gateway);
            if ((device.getChallenge() == null) || (device.getChallenge().length <= 0)) {
            } else {
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION, device
                                .getVersion());
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        device.getVendorGuid());
                req.setPayload(payload);
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for Network configuration message");
        }
        req.setData(ad);
        return sendReceiveAddpMessage(req, device, time);
    }

    /**
     * Enable/Disable DHCP for a device
     *
     * @param device
     *        Device to configure
     * @param password
     *        Password for device to accept configuration
     * @param dhcpState
     *        true to enable dhcp false to disable
     * @param time
     *        Time in milliseconds to wait for a reply.
     * @return
     *        The reply message or null.
     * @throws AddpException
     *         When the message data cannot be created
     */
    public AddpMessage ADDPSetDHCP(final Device device, final byte[] password,
            final boolean dhcpState, final long time) throws AddpException {
        AddpMessage req = new AddpMessage();
        req.setMCookie(device.getMCookie());
        req.setType(MessageType.DHCP);
        AddpMessageData ad = new AddpMessageData(MessageType.DHCP);
        try {
            ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
            ad.setData(DataType.PASSWORDLEN, new byte[] { (byte) password.length });
            ad.setData(DataType.PASSWORD, password);
            ad.setData(DataType.DHCP, dhcpState ? AddpClient.TRUE : AddpClient.FALSE);
            if ((device.getChallenge() == null) || (device.getChallenge().length <= 0)) {
            } else {
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION, device
                                .getVersion());
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        device.getVendorGuid());
                req.setPayload(payload);
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for DHCP configuration message");
        }
        req.setData(ad);
        return sendReceiveAddpMessage(req, device, time);
    }

    /**
     * Enable/Disable automatic iDigi configuration
     *
     * @param device
     *            Device to configure
     * @param password
     *            Password for device to accept configuration
     * @param server
     *            Empty, dns name or ip address of iDigi server
     * @param enable
     *            Enable automatic iDigi configuration from server
     * @param time
     *            Time in milliseconds to wait for a reply.
     * @return The reply message or null.
     * @throws AddpException
     *             When the message data cannot be created
     */
    public AddpMessage ADDPConfigureiDigi(final Device device,
            final byte[] password, final String server, final boolean enable,
            final long time) throws AddpException {
        AddpMessage req = new AddpMessage();
        req.setMCookie(device.getMCookie());
        req.setType(MessageType.EDP);
        AddpMessageData ad = new AddpMessageData(MessageType.EDP);
        try {
            ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
            ad.setData(DataType.PASSWORDLEN, new byte[] { (byte) password.length });
            ad.setData(DataType.PASSWORD, password);
            ad.setData(DataType.EDP_ENABLED, enable ? AddpClient.TRUE : AddpClient.FALSE);
            // The length counts the default-charset bytes held in EDP_URL and is truncated to one
            // byte. An empty server gives length 0 and an empty URL.
            ad.setData(DataType.EDP_URL_LEN,
                    new byte[] { (byte) server.getBytes().length });
            ad.setData(DataType.EDP_URL, server.getBytes());
            if ((device.getChallenge() == null) || (device.getChallenge().length <= 0)) {
            } else {
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION, device
                                .getVersion());
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        device.getVendorGuid());
                req.setPayload(payload);
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for iDigi configuration message");
        }
        req.setData(ad);
        return sendReceiveAddpMessage(req, device, time);
    }

    /**
     * Helper method that wraps an add message creation
     *
     * @param cookie
     *        The device type the add message is for.
     * @param vGuid
     *        The vendor guid.
     * @param version
     *        The version of the ADDP message data
     * @return
     *        An add message.
     * @throws AddpException
     *         Thrown when message data is malformed.
     */
    private AddpMessage createAddpConfMessage(final MagicCookie cookie,
            final VendorGuid vGuid, final short version) throws AddpException {
        AddpMessage req = new AddpMessage();
        req.setMCookie(cookie);
        req.setType(MessageType.CONF);
        AddpMessageData ad = new AddpMessageData(MessageType.CONF);
        try {
            // The broadcast MAC addresses the request to no single device.
            ad.setData(DataType.MACADDRESS, BROADCAST);
            // Version 1 requests carry no payload. A version other than 1 or 2 also falls through
            // with no payload.
            switch (version) {
            case ADDP_VERSION_1:
                break;
            case ADDP_VERSION_2:
                AddpPayload payload = new AddpPayload();
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VERSION,
                        new byte[] { (byte) version, 0 });
                payload.setValue(
                        com.pelviza.addp.net.message.DeviceData.ADDP_VENDOR_GUID,
                        vGuid.getValue());
                req.setPayload(payload);
                break;
            }
        } catch (MalformedAddpMessage e) {
            e.printStackTrace();
            throw new AddpException(
                    "Unable to create AddpMessageData for configuration message");
        }
        req.setData(ad);
        return req;
    }

    /**
     * Open each network interface and get a datagram socket for the given IP
     * address.
     *
     * @return A mapping of IP address to a datagram socket.
     * @throws SocketException
     *             Socket cannot be opened.
     */
    private HashMap<InetAddress, DatagramSocket> getSockets() throws SocketException {
        HashMap<InetAddress, DatagramSocket> sockets = new HashMap<InetAddress, DatagramSocket>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface
                .getNetworkInterfaces();
        NetworkInterface ni;
        while (interfaces.hasMoreElements()) {
            ni = interfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            InetAddress address;
            while (addresses.hasMoreElements()) {
                address = addresses.nextElement();
                // Ignore localhost and ipv6.
                if (!address.isLoopbackAddress()
                        && !(address instanceof Inet6Address)) {
                    // The socket is created unbound so SO_REUSEADDR can be set before bind. This
                    // lets each address, and later calls, bind IO.OUTPORT again.
                    DatagramSocket socket = null;
                    try {
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(address, IO.OUTPORT));
                    } catch (SocketException e) {
                        if (socket != null) {
                            socket.close();
                        }
                        closeSockets(sockets);
                        throw e;
                    }
                    sockets.put(address, socket);
                    // One listener thread per socket starts before anything is sent, so early
                    // replies reach the queue. The thread ends when the socket is closed.
                    new Thread(new SocketListener(socket)).start();
                }
            }
        }
        return sockets;
    }

    /**
     * Sends an ADDP message from all network interfaces.
     *
     * @param messageList
     *        List of message to send
     * @return
     *        The sockets used for sending, or null if there was nothing to send
     * @throws SocketException
     *         Unable to bind socket.
     * @throws UnknownHostException
     *         Invalid ip address
     * @throws IOException
     *         Sending fails
     */
    private HashMap<InetAddress, DatagramSocket> sendAddpMessage(
            List<AddpMessage> messageList) throws SocketException,
            UnknownHostException, IOException {
        if ((messageList == null) || (messageList.size() == 0)) {
            return null;
        }
        HashMap<InetAddress, DatagramSocket> sockets = getSockets();
        try {
            InetAddress mm = InetAddress.getByName(IO.MULTICAST_ADDRESS);
            // Every message goes out once per socket. With two IPv4 addresses and three messages,
            // six datagrams are sent.
            for (DatagramSocket sock : sockets.values()) {
                for (AddpMessage req : messageList) {
                    sock
                            .send(new DatagramPacket(req.toByteArray(), req
                                    .toByteArray().length, mm, IO.PORT));
                }
            }
        } catch (IOException e) {
            closeSockets(sockets);
            throw e;
        }
        return sockets;
    }

    /**
     * Closes every socket in the given map.
     */
    private void closeSockets(HashMap<InetAddress, DatagramSocket> sockets) {
        for (DatagramSocket sock : sockets.values()) {
            sock.close();
        }
    }

    /**
     * Helper method that sends an ADDP message and waits for the reply from
     * the given device.
     *
     * @param req
     *        The ADDP message to sent/listen on.
     * @param device
     *        The device to wait for a reply from
     * @param time
     *        The time to wait for a reply in milliseconds
     * @return
     *        The reply message or null on exception.
     */
    public AddpMessage sendReceiveAddpMessage(AddpMessage req, Device device,
            final long time) {
        AddpMessage msg = null;
        HashMap<InetAddress, DatagramSocket> sockets = null;
        try {
            ArrayList<AddpMessage> messageList = new ArrayList<AddpMessage>();
            messageList.add(req);
            // The queue is replaced before sending, so replies that arrive during sending are
            // read.
            incomming = new ArrayBlockingQueue<byte[]>(200);
            sockets = sendAddpMessage(messageList);
            byte[] data = null;
            // Each poll restarts the wait, so replies from other devices can stretch the total
            // wait beyond time. The loop stops at the first reply whose MAC matches device.
            while ((data = incomming.poll(time, TimeUnit.MILLISECONDS)) != null) {
                AddpMessage reply = AddpMessage.parseRawAddpMessage(data);
                if (reply.getDevice().getMacAddress().equals(device.getMacAddress())) {
                    msg = reply;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure in sending, waiting or parsing yields null.
            msg = null;
            e.printStackTrace();
        } finally {
            if (sockets != null) {
                closeSockets(sockets);
            }
        }
        return msg;
    }

    /**
     * Class used to listen for incoming packets on a socket.
     */
    private class SocketListener implements Runnable {

        private DatagramSocket socket;

        public SocketListener(final DatagramSocket socket) {
            this.socket = socket;
        }

        public void run() {
            // Datagrams longer than 7168 bytes are truncated to the buffer size.
            byte[] inbuf = new byte[7168];
            DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
            // This loop runs until the owning call closes the socket in its finally block.
            while (!socket.isClosed()) {
                try {
                    try {
                        socket.receive(packet);
                    } catch (SocketException e) {
                        // The failure raised when the owning call closes the socket is expected
                        // and not reported.
                        if (!e.getMessage().equalsIgnoreCase("socket closed")) {
                            System.err
                                    .println("Socket error while trying to read from Datagram Socket");
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Zero-length datagrams are not queued.
                    if (packet.getLength() == 0) {
                        continue;
                    }
                    int numBytes = packet.getLength();
                    // The bytes are copied because inbuf is reused by the next receive.
                    byte[] rec = new byte[numBytes];
                    System.arraycopy(inbuf, 0, rec, 0, numBytes);
                    // put blocks while the queue holds 200 entries.
                    incomming.put(rec);
                } catch (Exception e) {
                }
            }
        }
    }
}
