package com.pelviza.addp.gui.authentication;

import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.net.message.AddpMessage;

/**
 * Used for some ADDP-related tasks that require a password.
 * <p>
 * All these tasks will have one thing in common, they all will require a password.
 * */
public class PrivilegedTask {

    /**
     * Tries to perform any privileged task with the given password.
     * <p>
     * If a task is privileged, it might require a password to perform it.
     *
     * @param password A password to use with the request.
     * @return An AddpMessage that will give any necessary information about the task's success.
     * @throws AddpException
     *             if there was any problem sending the request.
     */
    public AddpMessage privilegedTask(byte[] password) throws AddpException {
        // This default sends nothing and returns a new empty message. Real tasks override it, as
        // the restart task in DeviceTaskPanel does.
        return new AddpMessage();
    }

}
