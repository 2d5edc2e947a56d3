/*
 * Shows a web page inside an internal frame, with an address bar made of a text field and a Go
 * button above an embedded browser panel. Each init variant takes the URL from index 1 of an
 * argument array, which comes from the menu item's args, the action's "args" value or a direct
 * array, and then builds the layout. Pressing Enter in the field or clicking Go both go through
 * actionPerformed to goTo. goTo loads the typed address, or shows an error dialog when the text is
 * not a well-formed URL.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.swing.jdic.WebBrowserPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.jdic.browser.WebBrowser;

/**
 * Web Browser frame.
 * This Frame contains a WebBrowserPanel.
 * The URL is taken from the second argument.
 */
public class CLWebBrowserIFrame extends CLInternalFrame implements ActionListener {
	
    CLDesktop desk;
	WebBrowserPanel panel;
	JPanel addrPanel;
	JTextField txtfAddress;
	
	private void init(String sUrl) {

		desk = CLGuiomBase.getDesk();
		
		// Create panel
		addrPanel = new JPanel(new FlowLayout());
		addrPanel.setPreferredSize(new Dimension(500,30));
		
		// Create address text field
		txtfAddress = new JTextField();
		txtfAddress.setPreferredSize(new Dimension(400,20));
		txtfAddress.setText(sUrl);
		// The frame listens to both the text field (Enter) and the Go button, so either one
		// triggers goTo.
		txtfAddress.addActionListener(this);

		JButton cmdGo = new JButton("Go");
		cmdGo.addActionListener(this);

		// Add label and text field
		addrPanel.add(new JLabel("Address:"));
		addrPanel.add(txtfAddress);
		addrPanel.add(cmdGo);
		
		// Create web browser
		panel = new WebBrowserPanel(sUrl);
		panel.setFocusable(true);
		
		getContentPane().add(addrPanel, BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.CENTER);
		
        pack();
	}

	public void actionPerformed(ActionEvent e) {
		goTo(txtfAddress.getText());
		
	}

	/**
	 * Change web page
	 * @param sUrl the address to load
	 */
	public void goTo(String sUrl) {
	    WebBrowser webBrowser = panel.getWebBrowser();
		// Change location of webBrowser
	    try {
			webBrowser.setURL(new URL(sUrl));
			// Reached only after setURL accepted the URL; a MalformedURLException skips this line.
			WebBrowser.setDebug(false);
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Address", JOptionPane.ERROR_MESSAGE);
		}
	}
	
    public void init(ActionEvent evt) {
    	// Index 0 of the menu item's args is ignored here; only index 1 is used as the URL.
    	init((String)((OMSMenuItem)evt.getSource()).getArgs()[1]); 
    }
	
    public void init(OMSAction action) {
    	init((Object[]) action.getValue("args"));
    }

    public void init(Object[] args) {
    	init((String)args[1]);
    }

	public static void main(String[] args) {
		// Shows the frame without calling any init, so no address bar or browser panel is built.
		CLWebBrowserIFrame frame = new CLWebBrowserIFrame();
		frame.setVisible(true);
	}
	
}
