package com.pelviza.addp.net;

import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.net.message.AddpMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Owns the per-address ADDP sockets and the queues between them and the message manager threads.
 * Only one instance exists, created by start.
 */
public class IO implements Runnable {

    public static final String MULTICAST_ADDRESS = "224.0.5.128";

    public static final int PORT = 2362;
    /**
     * Picked once per JVM at random, in the range 3000 to 52999.
     */
    public static final int OUTPORT = (int) (Math.random() * 50000) + 3000;

    /**
     * Receive buffer of 7168 bytes. Longer datagrams are cut to this size.
     */
    public static final int MAX_PACKET = 7 * 1024;

    public static InetAddress BIND_ADDRESS = null;

    /**
     * Both queues hold 25 entries. put blocks when a queue is full, so a slow consumer stalls the
     * producers.
     */
    public final static int QUEUESIZE = 25;

    private static IO singleton;

    protected BlockingQueue<AddpMessage> outgoing = new ArrayBlockingQueue<AddpMessage>(QUEUESIZE);
    protected BlockingQueue<byte[]> incomming = new ArrayBlockingQueue<byte[]>(QUEUESIZE);

    private AddpEventDispatcher dispatch;

    private MessageInputManager input;
    private MessageOutputManager output;

    /**
     * One socket for each local non-loopback IPv4 address, keyed by that address.
     */
    static HashMap<InetAddress, DatagramSocket> msockets = new HashMap<InetAddress, DatagramSocket>();

    private boolean running = true;

    private IO() {}

    public BlockingQueue<byte[]> getIncomming() {
        return incomming;
    }

    public BlockingQueue<AddpMessage> getOutgoing() {
        return outgoing;
    }

    @Override public void run() {
        try {
            System.out.println("IO manager started");
            for (Enumeration<NetworkInterface> intfLoop = NetworkInterface.getNetworkInterfaces(); intfLoop.hasMoreElements();) {
                NetworkInterface ni = intfLoop.nextElement();

                for (Enumeration<InetAddress> addrLoop = ni.getInetAddresses(); addrLoop.hasMoreElements();) {
                    InetAddress address = addrLoop.nextElement();
                    if (!address.isLoopbackAddress() && !(address instanceof Inet6Address)) {

                        // The socket is created unbound so that address reuse can be set before
                        // bind.
                        DatagramSocket socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(address, OUTPORT));

                        msockets.put(address, socket);

                        new Thread(new SocketListener(socket)).start();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires start to have returned first, since singleton is null before then. Blocks while the
     * outgoing queue is full.
     */
    public static void send(AddpMessage ad) {
        try {
            singleton.outgoing.put(ad);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls return the existing instance. synchronized ensures only one set of threads is
     * started.
     */
    public static synchronized IO start(AddpEventDispatcher ed) throws IOException {
        if (singleton != null) {
            return singleton;
        }

        /* Start the message handlers */

        IO io = new IO();

        io.dispatch = ed;

        io.input = new MessageInputManager(ed, io);

        InetAddress mm = InetAddress.getByName(MULTICAST_ADDRESS);

        io.output = new MessageOutputManager(ed, mm, PORT, io);

        Thread inputThread = new Thread(io.input, "Incomming ADDP Message Manager");
        Thread outputThread = new Thread(io.output, "Outgoing ADDP Message Manager");

        inputThread.start();
        outputThread.start();

        // Falls back to the wildcard address when no bind address was set before start.
        if (BIND_ADDRESS == null) {
            BIND_ADDRESS = InetAddress.getByName("0.0.0.0");
        }

        Thread t = new Thread(io, "IO Manager");
        t.start();

        Thread.yield();

        singleton = io;

        return io;
    }

    private class SocketListener implements Runnable {

        DatagramSocket socket;

        public SocketListener(DatagramSocket socket) {
            this.socket = socket;
        }

        @Override public void run() {
            int numBytes;

            byte[] inbuf = new byte[MAX_PACKET];
            DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);

            while (running) {
                try {
                    try {
                        socket.receive(packet);
                    }
                    catch (SocketException e) {
                        System.err.println("Socket error while trying to read from Datagram Socket");
                        e.printStackTrace();
                        break;
                    }

                    numBytes = packet.getLength();
                    // Empty datagrams are skipped.
                    if (numBytes == 0) {
                        continue;
                    }

                    // Copies only the received bytes, because inbuf is reused by the next receive.
                    byte[] rec = new byte[numBytes];
                    System.arraycopy(inbuf, 0, rec, 0, numBytes);

                    incomming.put(rec);
                }
                catch (Throwable e) {
                    System.err.println(e + "");
                }
            }
        }
    }
}
