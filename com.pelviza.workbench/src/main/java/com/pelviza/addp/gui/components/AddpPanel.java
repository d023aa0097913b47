package com.pelviza.addp.gui.components;

import com.pelviza.addp.devices.Device;

import java.awt.Component;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Implementation of Device and other panels in a GUI
 *
 *
 */
public class AddpPanel extends JPanel {

    DeviceTaskPanel deviceTaskPanel;
    OtherTaskPanel otherTaskPanel;
    DetailsPanel detailsPanel;
    DeviceTablePane deviceTablePane;

    private JFrame frame; //The window that the panel is placed on.
    List<Device> deviceList; //The most recent list of devices.

    /**
     * Creates new form AddpPanel
     */
    public AddpPanel(JFrame frame) {
        this.frame = frame;
        initComponents();
    }

    private void initComponents()   {

        // The child panels receive this panel and reach its fields directly, e.g. the table's
        // selection listener uses detailsPanel and deviceTaskPanel. All four must exist before any
        // row can be selected.
        deviceTablePane = new DeviceTablePane(this);
        deviceTaskPanel = new DeviceTaskPanel(this);
        otherTaskPanel = new OtherTaskPanel(this);
        detailsPanel = new DetailsPanel();

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The table column is at least 525 wide and can grow without limit. The left-hand panels
        // share one width through linkSize below.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                .addComponent(deviceTaskPanel)
                .addComponent(otherTaskPanel)
                .addComponent(detailsPanel))
                .addComponent(deviceTablePane, 525, 525, Short.MAX_VALUE)
        );

        //Set parameters for the vertical group that will compose the layout of this group.
        layout.setVerticalGroup(
                layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                .addComponent(deviceTaskPanel, 130, 130, 130)
                .addComponent(otherTaskPanel, 90, 90,  90)
                .addComponent(detailsPanel, 190, 190, 190))
                .addComponent(deviceTablePane, 405, 405,  Short.MAX_VALUE)
        );

        layout.linkSize(SwingConstants.HORIZONTAL, deviceTaskPanel, otherTaskPanel, detailsPanel);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Runs the refresh action once at startup, after every panel has been created.
        otherTaskPanel.btnRefreshMouseClicked();
    }

    /**
     * Gets the table and returns the device selected.
     */
    Device getSelectedDevice(){
        // Assumes table rows are in deviceList order. With no selection, getSelectedRow is -1 and
        // get throws, which is why the device tasks stay disabled until a row is selected.
        return deviceList.get(deviceTablePane.getDeviceTable().getSelectedRow());
    }

    /**
     * @return The frame that this is rendered on.
     */
    JFrame getFrame(){
        return frame;
    }
}
