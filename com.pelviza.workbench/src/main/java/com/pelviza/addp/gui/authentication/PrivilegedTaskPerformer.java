package com.pelviza.addp.gui.authentication;

import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.gui.components.PasswordPrompt;
import com.pelviza.addp.net.message.AddpMessage;

import java.awt.HeadlessException;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Used to perform Privileged tasks, using the passwords stored in this class.
 * <p>
 * A PrivilegedTask is used to perform some sort of task.
 * This class tries that task with any passwords it has stored, then it opens a login window
 * to get more passwords as a last resort.
 */
public class PrivilegedTaskPerformer implements PasswordListener {

    /**
     * Static, so every performer shares one list, and a password added through one instance is
     * tried by all the others. Duplicates are not filtered, so the same password can be tried more
     * than once.
     */
    private static LinkedList<byte[]> passwords = new LinkedList<byte[]>(); //The passwords used to check tasks with.
    private PrivilegedTask task; //The task to be performed.
    private JFrame frame; //The frame to open a PasswordPrompt on.
    private PrivilegedTaskPerformer ptp; //A reference to this instance

    /**
     * Creates the new PrivilegedTask performer with the given frame and passwords.
     *
     * @param frame The frame to open a PasswordPrompt on.
     * @param task The task to perform.
     * @param passwords The passwords to try with the task.
     */
    public PrivilegedTaskPerformer(JFrame frame, PrivilegedTask task, byte[][] passwords)    {
        this(frame, task);
        addPasswords(passwords);
    }

    /**
     * Creates the new PrivilegedTask performer with the given frame.
     *
     * @param frame The frame to open a PasswordPrompt on.
     * @param task The task to perform.
     */
    public PrivilegedTaskPerformer(JFrame frame, PrivilegedTask task){
        this.frame = frame;
        // Kept because inside the anonymous Runnable below, plain this would refer to the
        // Runnable, not to this listener.
        this.ptp = this;
        this.task = task;
    }

    /**
     * Adds a password to the list of passwords.
     *
     * @param password The password to add to the password list.
     */
    public void addPassword(byte[] password)    {
        passwords.add(password);
    }

    /**
     * Adds an array of passwords to the list of passwords.
     *
     * @param passwords The passwords to add to the password list.
     */
    public void addPasswords(byte[][] passwords)    {
        for(byte[] password : passwords)    {
            addPassword(password);
        }
    }

    /**
     * Tries the task with the stored passwords,
     * then gives the option to
     * give more passwords if this fails.
     *
     *
     * @throws AddpException if any exception is raised by the task
     */
    public void performPrivilegedTask() throws AddpException {
        AddpMessage msg = null;
        //Try the task with all the passwords.
        for(byte[] password : passwords)    {
            // Passwords are tried in list order until one reply lacks "Authentication Failure".
            // msg keeps the last reply tried.
            msg = task.privilegedTask(password);

            if(!msg.getMessage().contains("Authentication Failure")){
                break;
            }
        }

        //If a stored password worked, then return.
        if (msg != null && !msg.getMessage().contains("Authentication Failure")){
            return;
        }

        //Else, try to open a login dialog to try and get the necessary credentials.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialog dialog = new JDialog(frame,true);
                PasswordPrompt pp = new PasswordPrompt(dialog);
                pp.addListener(ptp);
                pp.setOpaque(true);
                dialog.setContentPane(pp);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                dialog.pack();
                dialog.setVisible(true);
            }
        });

    }

    /**
     * @return An array of passwords currently stored
     */
    public String[] getPasswords() {
        String[] result = new String[passwords.size()];
        int i = 0;
        for (byte[] password : passwords) {
            // Bytes are decoded with the platform default charset.
            result[i++] = new String(password);
        }
        return result;
    }

    /**
     *
     * @return The privileged task stored to run.
     */
    public PrivilegedTask getPrivilegedTask() {
        return task;
    }

    /**
     * Tries to run the task with the given password,
     * then adds the password if it works.
     * <p>
     * This method is primarily used as a callback for the password entry box,
     * it will return false on an incorrect password or if the task fails, and true otherwise.
     *
     * @param password The password to give to the task as bytes
     * @return False if this password does not work or the task fails
     */
    public boolean givePassword(byte[] password){
        try{
            // Success is judged only by the reply text. Any reply without "Authentication Failure"
            // counts as working, and the password is stored.
            if(getPrivilegedTask().privilegedTask(password).getMessage().contains("Authentication Failure")){
                JOptionPane.showMessageDialog(null, "Authentication Failure");
                return false; //The task didn't work, so tell the password window.
            }
            addPassword(password); //The password worked, so add it to the list of stored passwords.
        }catch(HeadlessException e){
            e.printStackTrace();
        }catch(AddpException e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()));
            return false; //The task failed, so keep the password window open.
        }

        return true; //Tell the password window that it is done.
    }
}
