package com.pelviza.addp.net;

import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.EventType;
import com.pelviza.addp.net.message.AddpMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Manager for IO specifically related to outgoing network data. It takes the messages queued by
 * IO.send, lets the OUTGOING listeners verify them, and sends each one to the ADDP multicast
 * group on every socket IO has opened, or only on the one bound to IO.BIND_ADDRESS once the user
 * has chosen an interface.
 */
public class MessageOutputManager implements Runnable {

    private static final int SOCKETS_WAIT = 2000;

    AddpEventDispatcher dispatch;
    boolean running;
    IO io;
    InetAddress address;
    int port;

    MessageOutputManager(AddpEventDispatcher ed, InetAddress address, int port, IO io) {
        dispatch = ed;
        running = true;
        this.address = address;
        this.port = port;
        this.io = io;
    }

    public void run() {
        while (running) {
            try {
                AddpMessage message = io.getOutgoing().take();

                // A message that an OUTGOING listener rejects is not sent.
                if (!dispatch.postEvent(new Event(message, EventType.OUTGOING), false)) {
                    continue;
                }
                byte[] raw = message.toByteArray();
                DatagramPacket packet = new DatagramPacket(raw, raw.length, address, port);
                // The IO thread opens the sockets; a message queued right after start waits for
                // them up to SOCKETS_WAIT ms.
                for (int waited = 0; IO.msockets.isEmpty() && waited < SOCKETS_WAIT; waited += 50) {
                    Thread.sleep(50);
                }
                for (DatagramSocket socket : new ArrayList<DatagramSocket>(IO.msockets.values())) {
                    // Once an interface is chosen (IO.BIND_ADDRESS), only its address sends.
                    if (!IO.BIND_ADDRESS.isAnyLocalAddress() && !IO.BIND_ADDRESS.equals(socket.getLocalAddress())) {
                        continue;
                    }
                    try {
                        socket.send(packet);
                    }
                    catch (IOException e) {
                        System.err.println("Could not send ADDP message from " + socket.getLocalAddress() + ": " + e);
                    }
                }
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
