/*
 * Shows an embedded web browser panel below an address bar in an internal frame. Each init
 * overload passes the second element of its argument array as the starting URL to the private
 * init(String), which builds the address bar and browser panel. Pressing Enter in the address
 * field and clicking Go both reach actionPerformed, which loads the field's text through goTo.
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

public class CLWebBrowserIFrame extends CLInternalFrame implements
		ActionListener {

	CLDesktop desk;
	WebBrowserPanel panel;
	JPanel addrPanel;
	JTextField txtfAddress;

	private void init(String sUrl) {
		desk = CLGuiomBase.getDesk();
		addrPanel = new JPanel(new FlowLayout());
		addrPanel.setPreferredSize(new Dimension(500, 30));
		txtfAddress = new JTextField();
		txtfAddress.setPreferredSize(new Dimension(400, 20));
		txtfAddress.setText(sUrl);
		// The text field and the Go button share this frame as their listener, so both lead to the
		// same goTo call.
		txtfAddress.addActionListener(this); // respond to Enter in the
		// address field
		JButton cmdGo = new JButton("Go");
		cmdGo.addActionListener(this);

		addrPanel.add(new JLabel("Address:"));
		addrPanel.add(txtfAddress);
		addrPanel.add(cmdGo);
		panel = new WebBrowserPanel(sUrl);
		panel.setFocusable(true);
		getContentPane().add(addrPanel, BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		goTo(txtfAddress.getText());
	}

	/**
	 * A malformed URL is reported in a dialog. The browser stays on its current page and the
	 * address field keeps the bad text.
	 */
	public void goTo(String sUrl) {
		WebBrowser webBrowser = panel.getWebBrowser();
		try {
			webBrowser.setURL(new URL(sUrl));
			// Browser debug output is switched off after each successful URL change.
			WebBrowser.setDebug(false);
		} catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Address", JOptionPane.ERROR_MESSAGE);
		}
	}

	// called by the invoker on clicking from the menu
	@Override
	public void init(ActionEvent evt) {
		// The menu item's argument array holds the URL at index 1; index 0 is not used here.
		init(((OMSMenuItem) evt.getSource()).getArgs()[1]);
	}

	@Override
	public void init(OMSAction action) {
		init((Object[]) action.getValue("args"));
	}

	public void init(Object[] params) {
		init((String) params[1]);
	}

	public static void main(String[] args) {
		// Shows the frame without calling init, so it has no address bar or browser panel.
		CLWebBrowserIFrame frame = new CLWebBrowserIFrame();
		frame.setVisible(true);
	}

}
