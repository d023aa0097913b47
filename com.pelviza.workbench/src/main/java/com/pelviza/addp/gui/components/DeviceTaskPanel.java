/*
 * Offers five actions on the device selected in the table: open its web page, start telnet to it,
 * open a network settings dialog, reboot it, and point it at a ConnectWare manager. The buttons
 * start disabled, and the table's selection listener switches them through enableDeviceTasks.
 * Rebooting goes through a PrivilegedTaskPerformer, which tries stored passwords before it
 * prompts. The ConnectWare action prompts directly with this panel as the PasswordListener and
 * sends an RCI request from givePassword. Every action reads the selection at the time it runs,
 * through rootPanel.getSelectedDevice.
 */
package com.pelviza.addp.gui.components;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.gui.authentication.PasswordListener;
import com.pelviza.addp.gui.authentication.PrivilegedTask;
import com.pelviza.addp.gui.authentication.PrivilegedTaskPerformer;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.rci.RciHandler;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Panel for displaying common device tasks
 */
class DeviceTaskPanel extends JPanel implements PasswordListener {

    private AddpPanel rootPanel;
    /**
     * Kept so the anonymous Runnable in btnConfigConnectWare can register this panel as listener,
     * because inside that Runnable "this" refers to the Runnable.
     */
    private DeviceTaskPanel deviceTaskPanel; //This window, so that it can be called back to when requesting for a password
    /**
     * The performer's password list is static in PrivilegedTaskPerformer, so passwords seeded here
     * or accepted later from the prompt are shared by every performer.
     */
    private PrivilegedTaskPerformer ptp; //The PrivilegedTaskPerformer for the restart device task.
    private JButton btnConfigConnectWare;
    private JButton btnNetSettings;
    private JButton btnTelnet;
    private JButton btnWeb;
    private JButton btnRestart;


    /**
     * Creates new form DeviceTaskPanel
     */
    public DeviceTaskPanel(AddpPanel panel) {
        this.rootPanel = panel;
        this.deviceTaskPanel = this;
        // The task looks up the selected device each time it runs, not at construction, so it
        // follows later selection changes. The performer checks the returned message for an
        // authentication failure.
        this.ptp = new PrivilegedTaskPerformer(rootPanel.getFrame(), new PrivilegedTask(){
            @Override
            public AddpMessage privilegedTask(byte[] password) throws AddpException {
                Device dev = rootPanel.getSelectedDevice();
                return AddpClient.ADDPRebootDevice(dev, password, 10000L);
            }
        }, new byte[][]{new byte[0], "dbps".getBytes()});
        initComponents();
    }

    private void initComponents() {

        btnConfigConnectWare = new JButton();
        btnNetSettings = new JButton();
        btnTelnet = new JButton();
        btnWeb = new JButton();
        btnRestart = new JButton();

        setBorder(BorderFactory.createTitledBorder("Device Tasks"));

        btnWeb.setText("Open web interface");
        btnWeb.setBorder(null);
        btnWeb.setContentAreaFilled(false);
        btnWeb.addMouseListener(new MouseButtonAdapter(btnWeb){
            @Override
            public void mouseClicked(MouseEvent evt){
                // The click only acts while enableDeviceTasks has enabled the button, that is
                // while a row is selected, since getSelectedDevice indexes the device list by the
                // selected row.
                if (btnWeb.isEnabled()) {
                    openWeb();
                }
            }
        });


        btnTelnet.setText("Telnet to commandline");
        btnTelnet.setBorder(null);
        btnTelnet.setContentAreaFilled(false);
        btnTelnet.addMouseListener(new MouseButtonAdapter(btnTelnet){
            @Override
            public void mouseClicked(MouseEvent evt){
                if (btnTelnet.isEnabled()) {
                    openTelnet();
                }
            }
        });

        btnNetSettings.setText("Configure network settings");
        btnNetSettings.setBorder(null);
        btnNetSettings.setContentAreaFilled(false);
        btnNetSettings.addMouseListener(new MouseButtonAdapter(btnNetSettings) {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (btnNetSettings.isEnabled()) {
                    btnNetSettingsMouseClicked();
                }
            }
        });


        btnRestart.setText("Restart device");
        btnRestart.setBorder(null);
        btnRestart.setContentAreaFilled(false);
        btnRestart.addMouseListener(new MouseButtonAdapter(btnRestart) {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // This catch satisfies the throws clause of btnRestartMouseClicked, which already
                // catches AddpException itself.
                try {
                    if (btnRestart.isEnabled()) {
                        btnRestartMouseClicked();
                    }
                } catch (AddpException ex) {
                    ex.printStackTrace();
                }
            }
        });

        btnConfigConnectWare.setText("Configure for Connect Ware Manager");
        btnConfigConnectWare.setBorder(null);
        btnConfigConnectWare.setContentAreaFilled(false);
        btnConfigConnectWare.addMouseListener(new MouseButtonAdapter(btnConfigConnectWare){
            @Override
            public void mouseClicked(MouseEvent evt){
                if (btnConfigConnectWare.isEnabled()) {
                    btnConfigConnectWare();
                }
            }
        });
        // The buttons stay disabled until the table reports a selection.
        enableDeviceTasks(false); //No device is selected, so all these buttons cannot be used.

        setBorder(BorderFactory.createTitledBorder("Device Tasks"));
        GroupLayout deviceTaskPanelLayout = new GroupLayout(this);
        this.setLayout(deviceTaskPanelLayout);
        deviceTaskPanelLayout.setHorizontalGroup(
                deviceTaskPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(deviceTaskPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(deviceTaskPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(btnWeb)
                .addComponent(btnTelnet)
                .addComponent(btnNetSettings)
                .addComponent(btnRestart)
                .addComponent(btnConfigConnectWare)))
        );
        deviceTaskPanelLayout.setVerticalGroup(
                deviceTaskPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(deviceTaskPanelLayout.createSequentialGroup()
                .addComponent(btnWeb)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnTelnet)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnNetSettings)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnRestart)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnConfigConnectWare)
                .addContainerGap())
        );
    }

    private void btnNetSettingsMouseClicked() {
        // The dialog is built later on the event thread, and being modal it blocks there until
        // closed. NetConfigPanel receives the device selected at the moment the Runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialog dialog = new JDialog(rootPanel.getFrame(),true);
                NetConfigPanel pop = new NetConfigPanel(rootPanel.getSelectedDevice(), dialog,rootPanel);
                pop.setOpaque(true);
                dialog.setContentPane(pop);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                dialog.pack();
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Enable or disable the device tasks,
     * can be run specifying if the panel is enabled.
     *
     * @param enable The boolean value that will states if there should be a selected device.
     */
    void enableDeviceTasks(boolean enable){
        btnNetSettings.setEnabled(enable);
        btnRestart.setEnabled(enable);
        btnTelnet.setEnabled(enable);
        btnWeb.setEnabled(enable);
        btnConfigConnectWare.setEnabled(enable);
    }

    private void btnConfigConnectWare() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialog dialog = new JDialog(rootPanel.getFrame(),true);
                PasswordPrompt pp = new PasswordPrompt(dialog);
                // Registers this panel as the listener, so the password typed into the prompt is
                // passed to givePassword below.
                pp.addListener(deviceTaskPanel);
                pp.setOpaque(true);
                dialog.setContentPane(pp);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                dialog.pack();
                dialog.setVisible(true);
            }
        });
    }

    private void btnRestartMouseClicked() throws AddpException {
        try {
            // performPrivilegedTask returns as soon as a stored password succeeds, or once the
            // prompt is queued with invokeLater. The refresh runs in both cases; in the second
            // case it runs before the user has answered the prompt.
            ptp.performPrivilegedTask(); //Attempt to run the task, ask for passwords if it doesnt work.
            rootPanel.otherTaskPanel.btnRefreshMouseClicked();
        } catch (AddpException e) {
            e.printStackTrace();
        }      
    }

    private void openWeb(){
        try {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI("http://" + rootPanel.getSelectedDevice().getIpAddress() + "/"));
            }else{
                JOptionPane.showMessageDialog(null, "Unable to find the default browser.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void openTelnet(){
        try {
            // Hands the command to the Windows command interpreter, whose start command opens
            // telnet to the device address in a separate window. A failure to launch is only
            // printed.
            Runtime.getRuntime().exec("cmd /c start telnet " + rootPanel.getSelectedDevice().getIpAddress());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries to send an RCI request to configure the ConnectWare manager with the given password for root.
     *
     * @param password Password to use for root
     * @return Returns false if successful, true if unsuccessful
     */
    public boolean givePassword(byte[] password) {
        try {
            String address = JOptionPane.showInputDialog(rootPanel.getFrame(), "Please enter the IP address of the ConnectWare manager:");
            // Cancelling the address dialog gives null, and the method then returns true without
            // sending anything.
            if (address == null) {
                return true;
            }
            //Create RCI to change ConnectWare Manager
            String request = "<rci_request version=\"1.1\"><set_setting><mgmtconnection index=\"3\"><connectionEnabled>on</connectionEnabled>"
                    + "<lastKnownAddressUpdateEnabled>on</lastKnownAddressUpdateEnabled>"
                    + "<clientConnectionReconnectTimeout>10</clientConnectionReconnectTimeout>"
                    + "<serverArray index=\"1\">"
                    + "<serverAddress>"
                    + escapeXml(address)
                    + "</serverAddress><securitySettingsIndex>0</securitySettingsIndex>"
                    + "</serverArray></mgmtconnection></set_setting></rci_request>";
            // Sends the request as user root with the entered password to the selected device. The
            // address went through escapeXml, so characters such as < or & in it cannot end the
            // serverAddress element early.
            String status = RciHandler.rciRequest(rootPanel.getSelectedDevice().getIpAddress(), "root", password, request);

            // Any non-empty status counts as a failed request and returns true. True is also
            // returned for a cancelled address and for any exception, so false means only that the
            // request returned an empty status.
            if (status.length() > 0) //Bad response
            {
                return true;
            }

            return false; //Good response, RCI request will have adjusted our required configuration for us.
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true; //Problem with RCI.
    }

    /**
     * Escapes text so it can be placed inside an XML element.
     */
    private static String escapeXml(String text) {
        // & is replaced first so entities produced by later replacements are not escaped again.
        // Example: "<" becomes "&lt;", not "&amp;lt;". A null input yields "null".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
