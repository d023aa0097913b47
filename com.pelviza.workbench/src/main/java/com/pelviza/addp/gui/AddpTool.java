/*
 * Initializes AddpClient, then builds a frame on the Swing event dispatch thread with an AddpPanel
 * and a status label below it. If initialization throws IOException, the trace is printed and no
 * window opens.
 */
package com.pelviza.addp.gui;

import com.pelviza.addp.client.AddpClient;
import com.pelviza.addp.gui.components.AddpPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A GUI interface to scan for ADDP devices on the network.
 */
public class AddpTool {

	/**
	 * Public and static, so any class can set the status text shown below the panel.
	 */
	public static JLabel messager = new JLabel("", JLabel.CENTER);

	/**
	 * Runs the application.
	 */
	public static void main(String[] args) {

		try {
			AddpClient.init();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					initializeGui();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the ADDP GUI and initializes it.
	 */
	private static void initializeGui() {
		JFrame frame = new JFrame("Digi Device Discovery Tool");
		AddpPanel panel = new AddpPanel(frame);
		panel.setOpaque(true);
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", panel);
		contentPane.add("Last", messager);
		frame.setContentPane(contentPane);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		// The minimum size is the packed content size plus 20 pixels of height, so the window
		// cannot shrink below its layout.
		Dimension min = frame.getContentPane().getPreferredSize();
		min.height += 20;
		frame.setMinimumSize(min);
		frame.setVisible(true);
	}
}
