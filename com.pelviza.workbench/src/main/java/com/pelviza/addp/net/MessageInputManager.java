package com.pelviza.addp.net;

import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.EventType;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.MalformedAddpMessage;

/**
 * Manager for IO specifically related to incoming network data. This is the
 * manager that is responsible for instantiating the ADDP stanza objects
 */
public class MessageInputManager implements Runnable {

    AddpEventDispatcher dispatch;
    boolean running;
    IO io;

    MessageInputManager(AddpEventDispatcher ed, IO io) {
        dispatch = ed;
        running = true;
        this.io = io;
    }

    /**
     * Takes raw packets from IO's incoming queue, parses them, and posts each as an INCOMMING
     * event and then a REPLY event.
     */
    public void run() {
        while (running) {
            byte[] message = (byte[]) null;

            try {
                message = io.getIncomming().take();

                AddpMessage newMessage = AddpMessage.parseRawAddpMessage(message);

                // The result of the INCOMMING post is ignored. REPLY is posted either way.
                if (dispatch.postEvent(new Event(newMessage, EventType.INCOMMING), false)) {
                }
                dispatch.postEvent(new Event(newMessage, EventType.REPLY), true);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            catch (MalformedAddpMessage e) {
                e.printStackTrace();
            }
        }
    }
}
