package com.braretro.swing.jdic;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.jdic.browser.WebBrowser;

/**
 * A panel holding a scrollable web browser opened on the given address.
 */
public class WebBrowserPanel extends JPanel {

	private WebBrowser webBrowser = new WebBrowser();

	/**
	 * A malformed address is only printed and the browser stays empty.
	 */
	public WebBrowserPanel(String sUrl) {
		super(new BorderLayout());
		add(new JScrollPane(webBrowser), BorderLayout.CENTER);
		if (sUrl != null && sUrl.length() > 0) {
			try {
				webBrowser.setURL(new URL(sUrl));
			}
			catch (MalformedURLException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	public WebBrowser getWebBrowser() {
		return webBrowser;
	}
}
