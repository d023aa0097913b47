/*
 * Asks for a device's root password in a dialog and passes it, as bytes, to every registered
 * PasswordListener when Okay is clicked. The dialog is disposed before the listeners run, and
 * Cancel disposes it without calling any listener. Once the listeners have been notified the list
 * is emptied, so each listener hears at most one password and must be added again for the next
 * prompt.
 */
package com.pelviza.addp.gui.components;

import com.pelviza.addp.gui.authentication.PasswordListener;

import java.awt.event.MouseAdapter;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordPrompt extends JPanel {

	/**
	 * PasswordListeners that get notified with the password that got entered
	 */
	private LinkedList<PasswordListener> listeners;
	
	private JDialog			dialog;
	
	private javax.swing.JLabel		prompt;
	
	private javax.swing.JPasswordField	jPass;
	
	private javax.swing.JButton		okay;
	
	private javax.swing.JButton		cancel;

	private void initComponents(){
		
		prompt = new JLabel();
		
		jPass = new JPasswordField();
		
		okay = new JButton();
		
		cancel = new JButton();
		
		prompt.setText("Please enter the root password for this device:");
		okay.setText("Okay");
		
		okay.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				
				dialog.dispose();
				// The char array is turned into a String and then encoded with the platform
				// default charset. Closing the dialog first means it is already gone while the
				// listeners do their work.
				notifyListeners(new String(jPass.getPassword()).getBytes());
			}
		});
		
		
		cancel.setText("Cancel");
		
		cancel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				
				dialog.dispose();			
			}
		});
		
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setHorizontalGroup(
								
				layout.createParallelGroup()
					.addComponent(prompt)
					.addComponent(jPass, 100, 100, 100)
					.addGroup(layout.createSequentialGroup().addComponent(okay).addComponent(cancel))

		);
		
		layout.setVerticalGroup(
				
						
				layout.createSequentialGroup()
					.addComponent(prompt)
					.addComponent(jPass)
					.addGroup(layout.createParallelGroup().addComponent(okay).addComponent(cancel))
				
		);
										
		// Axis 0 is SwingConstants.HORIZONTAL, so the prompt label and the password field get the
		// same width.
		layout.linkSize(0, prompt, jPass);	
				
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
	}
		
	public PasswordPrompt(JDialog dialog){
		
		this.dialog = dialog;
		
		listeners = new LinkedList<PasswordListener>();
		
		initComponents();
	}				
	
	public void addListener(PasswordListener pl){
		listeners.add(pl);
	}

	/**
	 * calls all listeners with the password that got entered
	 * 
	 * @param password
	 */
	private void notifyListeners(byte[] password) {
		
		// Each listener receives the same byte array instance, so a change made by one listener is
		// seen by the ones after it.
		for (PasswordListener pl : listeners) {
			pl.givePassword(password);
		}		
		// resets the listener list to an empty
		listeners = new LinkedList<PasswordListener>();
	}	
}
