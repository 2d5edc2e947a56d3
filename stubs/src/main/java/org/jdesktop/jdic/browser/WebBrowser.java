/*
 * STAND-IN for org.jdesktop.jdic.browser.WebBrowser (JDIC). The JDIC native browser component does
 * not run on Java 17 / Linux, so this small replacement shows pages in a Swing JEditorPane (HTML
 * 3.2, no scripts) and follows the links clicked in them. Only the members the OMS client calls
 * are here.
 */
package org.jdesktop.jdic.browser;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class WebBrowser extends JEditorPane {

	private static boolean debug;

	public WebBrowser() {
		setEditable(false);
		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
					setURL(e.getURL());
			}
		});
	}

	/**
	 * Loads the page; a page that cannot be read shows the error text instead.
	 */
	public void setURL(URL url) {
		if (debug)
			System.out.println("WebBrowser: loading " + url);
		try {
			setPage(url);
		}
		catch (IOException e) {
			setContentType("text/plain");
			setText("Cannot open " + url + ": " + e);
		}
	}

	public static void setDebug(boolean b) {
		debug = b;
	}
}
