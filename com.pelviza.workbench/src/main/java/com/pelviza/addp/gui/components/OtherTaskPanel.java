/*
 * Builds the titled "Other Tasks" panel, whose three borderless buttons refresh the device list,
 * choose the network interface that searches use, and open a support web page. A refresh runs a
 * synchronous search, sorts the results by the text of each IP address, and stores them in the
 * shared deviceList of the AddpPanel. It then swaps a fresh model into that panel's device table
 * and either selects the first row or shows a "No Devices Found" message. NetConfigPanel also
 * calls the package-visible btnRefreshMouseClicked after it applies new settings. The interface
 * chooser lists the multicast-capable interfaces, remembers the pick in default_iface, and sets
 * IO.BIND_ADDRESS to an IPv4 address of that interface.
 */
package com.pelviza.addp.gui.components;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.gui.AddpTool;
import com.pelviza.addp.net.IO;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

/**
 * @description: Builds the "Other Tasks" panel. Its buttons refresh the device
 *         list, open the support page and select the network interface
 * 
 */
public class OtherTaskPanel extends javax.swing.JPanel {
        
    /**
     * This is the shared owner of the device state; a refresh writes its deviceList and reads its
     * deviceTablePane and detailsPanel.
     */
    private AddpPanel rootPanel;
	

    // Buttons
    private javax.swing.JButton btnRefresh;
    private javax.swing.JButton btnSupport;
    private javax.swing.JButton btnNIC;

    // network interface
    private Object default_iface = null;
    
    /**
     * The constructor only stores rootPanel, so the fields a refresh reads from rootPanel need to
     * be set only by the time a button is clicked.
     */
    public OtherTaskPanel(AddpPanel rootPanel){
    	
    	this.rootPanel = rootPanel;
    	
    	initComponents();
    }

    /**
     * builds the panel and sets action listeners for button clicks
     */
    private void initComponents() {

        // declare the buttons that will be used

    	btnRefresh = new javax.swing.JButton();
        btnSupport = new javax.swing.JButton();
        btnNIC = new javax.swing.JButton();

        // add labels to buttons

        btnRefresh.setText("Refresh view");
        // With no border and no filled content area, each button is drawn as plain text.
        btnRefresh.setBorder(null);
        btnRefresh.setBorderPainted(false);
        btnRefresh.setContentAreaFilled(false);

        // Only mouseClicked is overridden, so a press and release with the mouse triggers the
        // refresh; activating the button from the keyboard does not.
        btnRefresh.addMouseListener(new MouseButtonAdapter(btnRefresh) {

            // Refresh button pressed
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {

                btnRefreshMouseClicked();
            }
        });

        btnNIC.setText("Select Network Interface");
        btnNIC.setBorder(null);
        btnNIC.setBorderPainted(false);
        btnNIC.setContentAreaFilled(false);
        
        btnNIC.addMouseListener(new MouseButtonAdapter(btnNIC) {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {

                btnNICMouseClicked();
            }
        });

        btnSupport.setText("Help and support");
        btnSupport.setBorder(null);
        btnSupport.setBorderPainted(false);
        btnSupport.setContentAreaFilled(false);
        btnSupport.addMouseListener(new MouseButtonAdapter(btnSupport) {
           
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {

                openSupportPage();
            }
        });

        // build the panel and add the three buttons to it

        setBorder(javax.swing.BorderFactory.createTitledBorder("Other Tasks"));

        GroupLayout otherTasksPanelLayout = new GroupLayout(this);
        this.setLayout(otherTasksPanelLayout);
        
        // One left-aligned column of the three buttons, with a trailing gap of at least 130 that
        // can grow to take up any extra width.
        otherTasksPanelLayout
                .setHorizontalGroup(otherTasksPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                otherTasksPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                otherTasksPanelLayout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                btnRefresh)
                                                        .addComponent(
                                                                btnSupport)
                                                        .addComponent(btnNIC))
                                        .addContainerGap(130, Short.MAX_VALUE)));
        // The buttons are stacked top to bottom with the look and feel's small related-gap spacing
        // between them.
        otherTasksPanelLayout
                .setVerticalGroup(otherTasksPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                otherTasksPanelLayout
                                        .createSequentialGroup()
                                        .addComponent(btnRefresh)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btnSupport)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btnNIC)));

    }
    
    /**
     * Used if Help and support is selected the btnSupport button was pressed
     */
    private void openSupportPage() {
        try {
            Desktop desktop = Desktop.getDesktop();
            // Without BROWSE support the user gets a message instead of a page, and nothing is
            // thrown.
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(new URI("http://support.vendor.example/"));
            } else {
                JOptionPane.showMessageDialog(null,
                        "Unable to find the default browser.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used if Refresh is selected because if clears and re-populates
     * deviceTable, and sets a device as the default selected
     */
	void btnRefreshMouseClicked() {
		
        // create the table model that will be used to populate deviceTable
        final DefaultTableModel dtm = new DefaultTableModel(new Object[][] {},
                new String[] { "IP Address", "MAC Address", "Name", "Device" });
        // If the search throws, deviceList is never reassigned and the table keeps its previous
        // model, so the user still sees the last results.
        try {
            // start a sync search and
            // populate deviceTable with its results
            
            rootPanel.deviceList = AddpClient.ADDPStartSyncSearch();
            
            Collections.sort(rootPanel.deviceList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((Device) o1).getIpAddress().toString()
                            .compareTo(((Device) o2).getIpAddress().toString());
                }
            });

            // The count is shown even when it is zero, for example "0 devices found".
            AddpTool.messager.setText(rootPanel.deviceList.size() + " devices found");

            for (Device i : rootPanel.deviceList) {
                dtm.addRow(new Object[] {
                		i.getIpAddress().toString(),
                		i.getMacAddress().toString(),
                		i.getName(),
                		i.getHardware() });
            }

            // remove any re-maining selections then populate deviceTable
            rootPanel.deviceTablePane.getDeviceTable().getSelectionModel().clearSelection();
            // A new model is built on each refresh, so rows from earlier searches never build up.
            rootPanel.deviceTablePane.getDeviceTable().setModel(dtm);
            
            // set the default selected device, if found
            if (rootPanel.deviceTablePane.getDeviceTable().getRowCount() > 0) {
            	// Row 0 holds the device whose IP address text sorts first.
            	rootPanel.deviceTablePane.getDeviceTable().getSelectionModel().setSelectionInterval(0, 0);
            } else {
            	// The details area explains the empty table because no row can be selected.
            	rootPanel.detailsPanel.displayMessageInDeviceInfo("No Devices Found");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (AddpException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used if NIC is selected because the btnNIC button was pressed
     */
	void btnNICMouseClicked() {

        // Names are collected first, because the dialog needs a finished array of choices.
        Enumeration<NetworkInterface> interfaces;
        try {
        	
        	// collect the names of the multicast-capable interfaces
        	interfaces = NetworkInterface.getNetworkInterfaces();
        	List<String> ifaces = new LinkedList<String>();
        	
             while (interfaces.hasMoreElements()) {
             	NetworkInterface iface_temp = interfaces.nextElement();
             	if (iface_temp.supportsMulticast()) {
             		ifaces.add(iface_temp.getName());
             		// The first multicast-capable interface becomes the preselected choice only
             		// until the user makes a pick; after that, the earlier pick is preselected.
             		if (default_iface == null) {
             			default_iface = iface_temp.getName();
             		}
             	}
             }
        
        	// With an options array, showInputDialog shows a selection list and returns the chosen
        	// name, or null if the user cancels or closes it.
        	Object selectedValue = JOptionPane.showInputDialog(null,
    			"Choose Interface", "Network Interfaces",
    			JOptionPane.INFORMATION_MESSAGE, null, ifaces.toArray(),
    			default_iface);
        	
        	if (selectedValue == null) {
                return;
            }
        	
        	try {
            	// The interface is looked up again by name, and any failure here, in the lookup or
            	// in reading its addresses, is reported in a dialog by the catch below.
            	Enumeration<InetAddress> addrs = NetworkInterface.getByName(selectedValue.toString()).getInetAddresses();
            	
            	while (addrs.hasMoreElements()) {
            		InetAddress addr = addrs.nextElement();
            		byte[] addr_bytes = addr.getAddress();
            		// When the interface has several IPv4 addresses the loop keeps going, so the
            		// last one listed becomes the bind address. When it has none, neither
            		// default_iface nor BIND_ADDRESS changes.
            		if (addr_bytes.length == 4) {
                        // Only choose IPv4 interfaces
            			default_iface = selectedValue;
            			// Later searches go out from this address only.
            			IO.BIND_ADDRESS = addr;
            		}
            	}
            } catch (Exception e) {
                // The message shows the exception text after the dash, and the earlier bind
                // address stays in effect.
                JOptionPane.showMessageDialog(null,
                        "Cannot bind to address -" + e.getMessage());
                e.printStackTrace();
            }
            
        } catch (SocketException e) {
            // This is reached only when the list of interfaces cannot be read; in that case no
            // dialog is shown.
            e.printStackTrace();
        }
    }
    
}
