/*
 * Builds a window with an address bar above a browser panel, both opened on the same starting
 * address. Pressing Enter or Go passes the field's text to goTo, which parses it as a URL and
 * gives it to the panel's WebBrowser, or shows an error dialog if parsing fails.
 */
package com.braretro.swing.jdic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jdic.browser.WebBrowser;

/**
 * Address bar above a browser panel; run() only makes the frame visible.
 */
public class WebBrowserFrame extends JFrame implements Runnable, ActionListener {

	private WebBrowserPanel panel;
	private JPanel addrPanel = new JPanel(new FlowLayout());
	private JTextField txtfAddress;

	public WebBrowserFrame(String sTitle, String sUrl) {
		super(sTitle);
		addrPanel.setPreferredSize(new Dimension(500, 30));
		
		txtfAddress = new JTextField();
		txtfAddress.setPreferredSize(new Dimension(400, 20));
		txtfAddress.setText(sUrl);
		
		txtfAddress.addActionListener(this);
		
		JButton cmdGo = new JButton("Go");
		cmdGo.addActionListener(this);
		
		addrPanel.add(new JLabel("Address:"));
		addrPanel.add(txtfAddress);
		addrPanel.add(cmdGo);
		
		// Starts on the same address the field shows.
		panel = new WebBrowserPanel(sUrl);
		panel.setFocusable(true);
		
		getContentPane().add(addrPanel, BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.CENTER);
		// pack sizes the frame from the preferred sizes set above, so it must run after both
		// panels are added.
		pack();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Both the Enter key in the address field and the Go button land here, so either loads the
		// typed text.
		goTo(txtfAddress.getText());
	}
	
	public void goTo(String sUrl) {
		WebBrowser webBrowser = panel.getWebBrowser();
		
		try {
			webBrowser.setURL(new URL(sUrl));
		}
		catch (MalformedURLException e) {
			System.out.println(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Address", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void main(String[] args) {
		Runnable runn = new WebBrowserFrame("OMS Browser",
				"http://www.company.example");
		// The frame is built on the main thread; the new thread only shows it.
		Thread t = new Thread(runn);
		t.start();
	}

	public void run() {
		System.out.println("Starting browser...");
		setVisible(true);
	}

	public WebBrowserPanel getPanel() {
		return panel;
	}

	public void setPanel(WebBrowserPanel panel) {
		// Only the field changes: the content pane still shows the old panel, while goTo drives
		// the new one.
		this.panel = panel;
	}
}
