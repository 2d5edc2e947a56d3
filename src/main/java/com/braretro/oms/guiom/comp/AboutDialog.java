/*
 * Builds an about window: a splash image above a read-only text area of session details, with an
 * OK button that disposes the dialog. The text always names the system and then depends on the
 * current desktop's client mode. Database mode adds the user, server and port, database name and
 * license text. Enterprise mode adds the user, the web-service port and an optional proxy line.
 * Layout is done once in jbInit during construction and is followed by pack, so the dialog's size
 * follows the image and text at that moment.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.util.Configuration;
import com.braretro.util.SplashScreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * About Window for the application.
 * 
 */
public class AboutDialog extends JDialog {

	private JPanel panel1 = new JPanel();

	private JLabel jLabel1 = new JLabel();

	private JTextArea jLabel2 = new JTextArea();

	private JButton jButton1 = new JButton();

	/**
	 * Constructor
	 * @param frame
	 * @param title
	 * @param modal
	 */
	public AboutDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// A failure while building is only printed, for example a missing splash resource, which
		// makes ImageIcon throw on a null URL. The dialog still exists but may be empty or only
		// partly built.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Variant with no owner, an empty title and no modality.
	 */
	public AboutDialog() {
		this(null, "", false);
	}

	private void closeMe(ActionEvent evt) {
		dispose();
	}

	private void jbInit() throws Exception {
		// Loads through SplashScreen's class loader, and the path has no leading slash because
		// ClassLoader.getResource resolves names from the classpath root.
		ImageIcon icon = new ImageIcon(SplashScreen.class.getClassLoader()
				.getResource("img/splash.gif"));

		jLabel1.setIcon(icon);
		panel1.setBackground(new Color(255, 255, 255));
		panel1.setMinimumSize(new Dimension(380, 200));
		// The maximum height allows twice the image height, which leaves room for the text below
		// the image.
		panel1.setMaximumSize(new Dimension(icon.getIconWidth(), icon
				.getIconHeight() * 2));

		String s = "";

		CLDesktop desk = CLGuiomBase.getDesk();
		s += "\n Object Management System \n";

		// The mode string decides which block of details is appended; any other mode leaves only
		// the title line.
		if (desk.getClientMode() == "DATABASE CLIENT") {

			s += "\n Database Client Version \n";
			s += "\n Logged in as " + desk.getUser();
			s += "\n Connected to " + desk.getConfig().getConfigProperty("dbServer");
			s += ":" + desk.getConfig().getConfigProperty("dbPort");
			s += "\n Database: " + desk.getBrowser().getDatabaseName();
			// License text is shown with its '|' separators turned into ';'.
			s += "\n License:" + Configuration.licpayload.replace('|', ';');

		} else if (desk.getClientMode() == "ENTERPRISE CLIENT") {

			s += "\n Enterprise Client Version \n";
			s += "\n Logged in as " + desk.getUser();
			s += "\n Connected to " + CLGuiom.getDesk().getConfig().getConfigProperty("wsPort");
			String proxy = "";
			proxy += CLGuiom.getDesk().getConfig().getConfigProperty("wsProxyHost");
			// The proxy port is appended only when the host produced non-empty text, and the user
			// name only after that; host "p1", port "8080" and user "u1" give "p1:8080 (user:
			// u1)".
			proxy += proxy.length() > 0 ? ":" + CLGuiom
					.getDesk().getConfig().getConfigProperty("wsProxyPort") : "";
			proxy += proxy.length() > 0 ? " (user: "
					+ CLGuiom.getDesk().getConfig().getConfigProperty("wsProxyUserName") + ")"
					: "";

			s += proxy.length() > 0 ? " \n Via proxy server " + proxy : "";

		}
		s += "\n\n ";

		jLabel2.setText(s);
		jLabel2.setEditable(false);
		jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
		jButton1.setText("OK");
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				closeMe(evt);
			}
		});
		panel1.setLayout(new BorderLayout());
		panel1.add(jLabel1, BorderLayout.NORTH);
		panel1.add(jLabel2, BorderLayout.CENTER);
		panel1.add(jButton1, BorderLayout.SOUTH);
		// The panel goes on the east side of the content pane's BorderLayout, and pack then sizes
		// the dialog to fit it.
		getContentPane().add(panel1, BorderLayout.EAST);
	}
}
