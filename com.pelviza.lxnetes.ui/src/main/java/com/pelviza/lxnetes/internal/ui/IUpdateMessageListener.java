package com.pelviza.lxnetes.internal.ui;

/**
 * Allows clients to capture information about the update_flash command execution.
 *
 */
public interface IUpdateMessageListener {
    
    /**
     * The specified message is available.
     * 
     * @param e the specified event.
     */
    public void updateMessage(UpdateMessageEvent e);
}
