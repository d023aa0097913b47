package com.pelviza.addp.gui.components;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.IpAddress;
import com.pelviza.addp.gui.authentication.PrivilegedTask;
import com.pelviza.addp.gui.authentication.PrivilegedTaskPerformer;
import com.pelviza.addp.net.message.AddpMessage;

import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

/**
 * Dialog content for changing one device's network settings. Each change to the device runs
 * through a PrivilegedTaskPerformer built with a password-taking task, so nothing is sent until a
 * password is supplied.
 */
class NetConfigPanel extends javax.swing.JPanel {

	private AddpPanel rootPanel;

	private javax.swing.JLabel	lblDevice;
	private javax.swing.JLabel	lblMac;
	private javax.swing.JLabel	lblIp;
	private javax.swing.JLabel	lblSubnet;
	private javax.swing.JLabel	lblGateway;

	private javax.swing.JRadioButton	rdoDHCP;
	private javax.swing.JRadioButton	rdoStatic;
	private javax.swing.ButtonGroup		bg;

	private javax.swing.JTextField	fldIp;
	private javax.swing.JTextField	fldSubnet;
	private javax.swing.JTextField	fldGateway;

	private javax.swing.JButton	btnCancel;
	private javax.swing.JButton	btnOkay;

	private javax.swing.JPanel	deviceInfo;
	private javax.swing.JPanel	networkConfiguration;
	private javax.swing.JPanel	networkAddresses;
	private javax.swing.JPanel	buttons;

	private javax.swing.JDialog	dialog;

	private Device		device;
	
	private PrivilegedTaskPerformer setNetworkPerformer;
	private PrivilegedTaskPerformer setDHCPPerformer;
	private PrivilegedTaskPerformer rebootPerformer;

	private void initComponents() {

		lblDevice = new javax.swing.JLabel();
		lblMac = new javax.swing.JLabel();
		lblIp = new javax.swing.JLabel();
		lblSubnet = new javax.swing.JLabel();
		lblGateway = new javax.swing.JLabel();

		lblDevice.setText("Device: " + device.getHardware());
		lblMac.setText("Mac Address: " + device.getMacAddress().toString());
		lblIp.setText("IP Address:");
		lblSubnet.setText("Subnet Address:");
		lblGateway.setText("Gateway Address:");

		// create the two radio buttons (DHCP & Static)
		rdoDHCP = new javax.swing.JRadioButton();
		rdoStatic = new javax.swing.JRadioButton();
		rdoDHCP.setText("DHCP");
		rdoStatic.setText("Static IP");

		fldIp = new javax.swing.JTextField();
		fldSubnet = new javax.swing.JTextField();
		fldGateway = new javax.swing.JTextField();

		btnCancel = new javax.swing.JButton();
		btnOkay = new javax.swing.JButton();
		btnCancel.setText("Cancel");
		btnOkay.setText("Okay");

		btnCancel.addMouseListener(new java.awt.event.MouseAdapter() {

			// cancels
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {

				// Cancel closes the dialog without sending anything to the device.
				dialog.dispose();
			}
		});

		btnOkay.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {

				try {
					// apply the new configuration
					configureNetwork();

					// close the dialog and refresh the device list
					dialog.dispose();
					
					// The refresh runs on this click's thread, the event dispatch thread, after
					// the dialog is already gone.
					rootPanel.otherTaskPanel.btnRefreshMouseClicked();
										
				} catch (NumberFormatException e) {
					// Reached only if a NumberFormatException escapes configureNetwork. The dialog
					// is then left open, so the fields can be corrected.
					JOptionPane.showMessageDialog(null, "Invalid IP");
				} catch (AddpException e) {
					e.printStackTrace();
				}
			}
		});

		deviceInfo = new javax.swing.JPanel();
		networkConfiguration = new javax.swing.JPanel();
		networkAddresses = new javax.swing.JPanel();
		buttons = new javax.swing.JPanel();
		
		// Both programmatic and user selection of a member button pass through this group's
		// setSelected, so the enabled state of the address fields always follows the chosen mode.
		// The labels and fields must exist before the first selection happens, because the
		// override touches them.
		bg = new javax.swing.ButtonGroup() {
		
			/**
			 * When the static ip radio button is selected, the other settings
			 * are enabled/disabled
			 * 
			 * Overrided setSelected that enables/disables the settings
			 * depending on what is selected
			 * 
			 */
			@Override
			public void setSelected(ButtonModel model, boolean selected) {
				// The super call comes first so that isSelected below already reports the new
				// selection.
				super.setSelected(model, selected);
	
				// If neither button is selected, the enabled state is left as it was.
				if (rdoStatic.isSelected()) {
					setSettingsEnabled(true);
				} else if (rdoDHCP.isSelected()) {
					setSettingsEnabled(false);
				}
			}
		};
		
		// Both buttons must join the group before the initial selection below, or that selection
		// would bypass the override and leave the fields enabled in DHCP mode.
		bg.add(rdoStatic);
		bg.add(rdoDHCP);
		
		// set initial values to the device's current settings
		
				fldIp.setText(device.getIpAddress().toString());
				fldSubnet.setText(device.getSubnet().toString());
				fldGateway.setText(device.getGateway().toString());		
				
				// select which button to select based on wether it uses DHCP or not 
				if(device.usesDHCP()){
					// This call triggers the group override, which disables the address fields for
					// a DHCP device.
					rdoDHCP.setSelected(true);
				} else {
					rdoStatic.setSelected(true);
				}

		// build the panel for the Device details

		GroupLayout deviceInfoLayout = new GroupLayout(deviceInfo);
		deviceInfo.setLayout(deviceInfoLayout);

		deviceInfoLayout.setHorizontalGroup(
				deviceInfoLayout.createParallelGroup().addComponent(lblDevice)
						.addComponent(lblMac));

		deviceInfoLayout.setVerticalGroup(
				deviceInfoLayout.createSequentialGroup().addComponent(lblDevice)
						.addComponent(lblMac));

		// place the DHCP and Static IP radio buttons into the network
		// configuration panel

		GroupLayout networkConfigurationLayout = new GroupLayout(networkConfiguration);
		networkConfiguration.setLayout(networkConfigurationLayout);

		networkConfigurationLayout.setHorizontalGroup(
				networkConfigurationLayout.createParallelGroup()
						.addComponent(rdoDHCP).addComponent(rdoStatic));
		networkConfigurationLayout.setVerticalGroup(
				networkConfigurationLayout.createSequentialGroup().addComponent(rdoDHCP)
						.addComponent(rdoStatic));

		// build the panel that will hold the editable IP,subnet, and gateway
		// fields

		

		// edit the panel's groups and sizes

		GroupLayout networkAddressesLayout = new GroupLayout(networkAddresses);
		networkAddresses.setLayout(networkAddressesLayout);

		// Minimum, preferred and maximum width are all 100, so each address field keeps a fixed
		// width.
		networkAddressesLayout.setHorizontalGroup(
				networkAddressesLayout.createParallelGroup()
						.addGroup(networkAddressesLayout.createSequentialGroup().addComponent(lblIp)
								.addComponent(fldIp, 100, 100, 100))
						.addGroup(networkAddressesLayout.createSequentialGroup().addComponent(lblSubnet)
								.addComponent(fldSubnet, 100, 100, 100))
						.addGroup(networkAddressesLayout.createSequentialGroup().addComponent(lblGateway)
								.addComponent(fldGateway, 100, 100, 100)));

		networkAddressesLayout.setVerticalGroup(networkAddressesLayout
				.createSequentialGroup()
				.addGroup(networkAddressesLayout.createParallelGroup()
						.addComponent(lblIp).addComponent(fldIp))
				.addGroup(networkAddressesLayout.createParallelGroup()
						.addComponent(lblSubnet).addComponent(fldSubnet))
				.addGroup(networkAddressesLayout.createParallelGroup()
						.addComponent(lblGateway).addComponent(fldGateway)));

		// Axis 0 is SwingConstants.HORIZONTAL, so the three labels share one width and the fields
		// line up in a column.
		networkAddressesLayout.linkSize(0, lblIp, lblSubnet, lblGateway);

		// build the panel that will hold the cancel and okay button
		GroupLayout buttonsLayout = new GroupLayout(buttons);
		buttons.setLayout(buttonsLayout);

		buttonsLayout.setHorizontalGroup(
				buttonsLayout.createSequentialGroup().addComponent(btnCancel)
						.addComponent(btnOkay));
		buttonsLayout.setVerticalGroup(
				buttonsLayout.createParallelGroup().addComponent(btnCancel)
						.addComponent(btnOkay));

		// place the four panels into NetConfigPanel
		// then edit the panel's groups and sizes

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup()
				.addComponent(deviceInfo) // The panel that holds the device info
				.addComponent(networkConfiguration) // The panel that holds the selection between DHCP and STATIC IP
				.addComponent(networkAddresses) // The panel that holds the IP, Mask, and Gateway addresses
				.addComponent(buttons)); // panel for the cancel and Okay buttons

		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(deviceInfo) // The panel that holds the device info
				.addComponent(networkConfiguration) // The panel that holds the selection between DHCP and STATIC IP
				.addComponent(networkAddresses) // The panel that holds the IP, Mask, and Gateway addresses
				.addComponent(buttons)); // panel for the cancel and Okay buttons

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
	}
	
	/**
	 * Used to set the editable text fields enabled/disabled depending on if DHCP or Static ip is selected
	 * 
	 * @param flag true if static ip is selected false if DHCP
	 */
	private void setSettingsEnabled(boolean flag){
		lblIp.setEnabled(flag);
		lblSubnet.setEnabled(flag);
		lblGateway.setEnabled(flag);
		
		fldIp.setEnabled(flag);
		fldSubnet.setEnabled(flag);
		fldGateway.setEnabled(flag);
	}

	/**
	 * sets the instance variable for the device and the dialog then calls the
	 * initComponents to build the window
	 * 
	 * @param device
	 * @param dialog
	 *            dialog that will hold NetConfigPanel
	 */
	public NetConfigPanel(final Device device, javax.swing.JDialog dialog, AddpPanel rootPanel) {

		// These must be set before initComponents, which reads device, dialog and rootPanel.
		this.dialog = dialog;
		this.device = device;
		this.rootPanel = rootPanel;
		
		// The task reads the three fields when it runs, not now. The fields are still null at this
		// point but are created by initComponents before any task can run.
		setNetworkPerformer = new PrivilegedTaskPerformer(rootPanel.getFrame(),
				
				new PrivilegedTask(){
					@Override
					public AddpMessage privilegedTask(byte[] password) throws AddpException {
						return AddpClient.ADDPSetNetwork(device, password,
								new IpAddress(fldIp.getText()).getIpAddress(),
								new IpAddress(fldSubnet.getText()).getIpAddress(),
								new IpAddress(fldGateway.getText()).getIpAddress(), 10000L);
					}
				});
		
		setDHCPPerformer = new PrivilegedTaskPerformer(rootPanel.getFrame(),
				
				new PrivilegedTask(){
					@Override
					public AddpMessage privilegedTask(byte[] password) throws AddpException {
						// Only the DHCP flag is sent; the address fields are ignored in this mode.
						return AddpClient.ADDPSetDHCP(device, password, true, 10000L);
					}
				});
		
		rebootPerformer = new PrivilegedTaskPerformer(rootPanel.getFrame(),
				
				new PrivilegedTask(){
					@Override
					public AddpMessage privilegedTask(byte[] password) throws AddpException {
						return AddpClient.ADDPRebootDevice(device, password, 10000L);
					}
				});
		
		// This runs last because the UI build reads the fields assigned above.
		initComponents();
	}

	/**
	 * checks wether DHCP is selected if not sends the new ip, subnet, and
	 * gateway to the device
	 * 
	 * @throws NumberFormatException
	 *             invalid ip format
	 * @throws AddpException
	 */
	private void configureNetwork() throws NumberFormatException, AddpException {
		// An AddpException from the set step skips the reset question entirely. Any AddpException
		// here is reported and rethrown, so the Okay handler leaves the dialog open and does not
		// refresh.
		try {
			
			if (rdoStatic.isSelected()) {
				
				setNetworkPerformer.performPrivilegedTask();
				
			} else {
				setDHCPPerformer.performPrivilegedTask();
			}
			
			// This is a yes/no/cancel dialog. OK_OPTION has the same value as YES_OPTION, so "Yes"
			// reboots, while "No", "Cancel" or closing the dialog do not.
			int response = JOptionPane.showConfirmDialog(null,
					"The new network settings will not be used until after the device is reset.  Would you like to reset the device?");
			
			if (response == JOptionPane.OK_OPTION) {
				
				rebootPerformer.performPrivilegedTask();				
			}
		} catch (AddpException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to change the network settings: " + e.getMessage());
			throw e;
		}
	}
}
