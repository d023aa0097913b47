package com.pelviza.addp.gui.components;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The table containing all the information about each device.
 */
public class DeviceTablePane extends JScrollPane {

    private JTable deviceTable;
    private AddpPanel rootPanel;

    public DeviceTablePane(AddpPanel rootPanel) {
        this.rootPanel = rootPanel;
        initComponents();
    }

    private void initComponents() {
        //Create a read-only table
        deviceTable = new JTable() {

            @Override
            public boolean isCellEditable(int rowIndex, int mColIndex) {
                return false;
            }
        };
        deviceTable.setShowHorizontalLines(false);
        deviceTable.setShowVerticalLines(false);
        deviceTable.setIntercellSpacing(new Dimension(0, 0));
        deviceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // -1 means no row is selected. The tasks are disabled so nothing calls
                // getSelectedDevice with an invalid index.
                if (deviceTable.getSelectedRow() == -1) { //No devices are selected.
                    rootPanel.detailsPanel.displayMessageInDeviceInfo("No Device Selected");
                    rootPanel.deviceTaskPanel.enableDeviceTasks(false);//No device tasks can be performed right now.
                } else {
                    //Show the details of the device.
                    rootPanel.detailsPanel.displayDeviceInfo(rootPanel.deviceList.get(deviceTable.getSelectedRow()));
                    rootPanel.deviceTaskPanel.enableDeviceTasks(true);//A device is selected, so the device tasks can be performed.
                }
            }
        });
        // Single selection ensures getSelectedRow identifies the one device the tasks act on.
        deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The table starts with no rows and four fixed columns.
        deviceTable.setModel(new DefaultTableModel(
                new Object[][]{
                }, new String[]{
                    "IP Address", "MAC Address", "Name", "Device"
                }));
        setViewportView(deviceTable);
        getViewport().setBackground(Color.WHITE);
    }

    /**
     * @return The table containing the devices.
     */
    JTable getDeviceTable(){
        return deviceTable;
    }
}
