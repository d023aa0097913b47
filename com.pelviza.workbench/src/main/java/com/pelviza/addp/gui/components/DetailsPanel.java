/*
 * Shows the selected device's details as a column of labels in a titled border. displayDeviceInfo
 * fills in and shows all seven labels for one device. displayMessageInDeviceInfo hides six of them
 * and puts a status text in the device label. Each of the two methods sets everything the other
 * one changed, so they can be called in any order.
 */
package com.pelviza.addp.gui.components;

import com.pelviza.addp.devices.Device;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class DetailsPanel extends JPanel {

    private JLabel lblAddress;
    private JLabel lblDevice;
    private JLabel lblFirmware;
    private JLabel lblGateway;
    private JLabel lblNetConf;
    private JLabel lblSerial;
    private JLabel lblSubnet;

    /**
     * Creates new panel for displaying info about selected device
     */
    public DetailsPanel() {
        initComponents();
    }

    private void initComponents() {

        lblAddress = new JLabel();
        lblDevice = new JLabel();
        lblFirmware = new JLabel();
        lblGateway = new JLabel();
        lblNetConf = new JLabel();
        lblSerial = new JLabel();
        lblSubnet = new JLabel();

        // These names identify the labels through getName; they don't change any text or layout.
        lblDevice.setName("device");
        lblNetConf.setName("netConf");
        lblAddress.setName("ipAddress");
        lblSubnet.setName("subnet");
        lblGateway.setName("gateway");
        lblSerial.setName("serialPorts");
        lblFirmware.setName("firmware");

        setBorder(BorderFactory.createTitledBorder("Details"));

        GroupLayout detailsPanelLayout = new GroupLayout(this);
        this.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(detailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblAddress)
                .addComponent(lblSubnet)
                .addComponent(lblGateway)
                .addComponent(lblSerial)
                .addComponent(lblFirmware)
                .addComponent(lblNetConf)
                .addComponent(lblDevice, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE))));
        // The device label is fixed at 16 px high, and an 18 px gap separates the device and
        // configuration lines from the five network and port lines below them.
        detailsPanelLayout.setVerticalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(detailsPanelLayout.createSequentialGroup()
                .addComponent(lblDevice, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblNetConf)
                .addGap(18, 18, 18)
                .addComponent(lblAddress)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblSubnet)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblGateway)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblSerial)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblFirmware))
        );
    }

    /**
     * Displays the info from the device
     * @param device The device object from which to display
     */
    void displayDeviceInfo(Device device){
        // The calls on the device's address, gateway, subnet and firmware expect each value to be
        // non-null. A null value throws part way through and leaves the labels set before it
        // already updated.
        lblAddress.setText("IP address: " + device.getIpAddress().toString());
        lblAddress.setVisible(true);

        lblDevice.setText(device.getHardware());
        lblDevice.setVisible(true);

        String firmware = device.getFirmware();
        // Firmware over 25 characters becomes its first 21 characters plus " ...", so at most 25
        // characters show. A 30-character string loses its last 9 characters and gains the suffix;
        // a string of exactly 25 shows whole.
        lblFirmware.setText("Firmware: " + (firmware.length()>(25)?firmware.substring(0,21)+" ...":firmware));
        lblFirmware.setVisible(true);

        lblGateway.setText("Default gateway: " + device.getGateway().toString());
        lblGateway.setVisible(true);

        // Shows DHCP when usesDHCP is true, otherwise Static.
        lblNetConf.setText("Configured (" + (device.usesDHCP()?"DHCP":"Static") + ")");
        lblNetConf.setVisible(true);

        lblSerial.setText("Serial ports: " + device.getPortCount());
        lblSerial.setVisible(true);

        lblSubnet.setText("Subnet mask: " + device.getSubnet().toString());
        lblSubnet.setVisible(true);
    }

    /**
     * Hides every detail line and reuses the device label for the message, as the table does with
     * "No Device Selected" when no row is selected; displayDeviceInfo makes the lines visible
     * again.
     */
    void displayMessageInDeviceInfo(String msg){
        lblAddress.setVisible(false);
        lblFirmware.setVisible(false);
        lblGateway.setVisible(false);
        lblNetConf.setVisible(false);
        lblSerial.setVisible(false);
        lblSubnet.setVisible(false);
        lblDevice.setText(msg);
        lblDevice.setVisible(true);
    }

}
