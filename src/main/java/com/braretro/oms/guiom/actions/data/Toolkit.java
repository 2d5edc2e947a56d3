/*
 * Holds three desktop actions as static nested classes. ChangeModuleAction switches the desktop to
 * the module named by the event's action command. The two password actions first fetch the
 * desktop, its browser and its main frame. They then collect input from a modal dialog and
 * authenticate the entered credentials through the browser. Only when the two new-password entries
 * agree do they ask the browser for the change, and every outcome is reported in a message box
 * over the main frame.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.swing.Icon;
import com.braretro.swing.JDialogGeneric;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Toolkit {

	/**
	 * The module name travels in the action command, so whatever component fires this action must
	 * set its command to the target module name.
	 */
	public static class ChangeModuleAction extends OMSDataAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			CLGuiom.getDesk().setModule(e.getActionCommand());
		}
	}

	public static class ChangePasswordAction extends OMSDataAction {
		CLDesktop desk;
		CLBrowser browser;
		/**
		 * Owner of the password dialog and the message boxes; actionPerformed sets it before
		 * calling askPasswords, so the dialog is parented to the desktop's current main frame.
		 */
		Frame frame;
		Logger logger = Logger.getLogger(getClass());

		/**
		 * Shows a modal dialog with four labelled fields, the first prefilled with the desktop's
		 * current user, and returns what getUserInputs yields once setVisible returns; because the
		 * dialog is modal, setVisible blocks until it closes.
		 */
		private String[] askPasswords() {
			Object[] defaultValues = new String[] { CLGuiom.getDesk().getUser(), "", "", "" };
			int[] controlTypes = new int[] { 1, 3, 3, 3 };
			logger.info("Change Password: Show dialog");
			Icon icon = new Icon(getClass().getResource("/img/auth.gif"));
			JDialogGeneric authDialog = new JDialogGeneric(frame, true, new String[] { "User:", "Password:", "New Password:", "Confirm New Password:" }, defaultValues, controlTypes, icon);
			authDialog.setHeaderMsg("Please enter your current password and the desired new password:");

			authDialog.setModal(true);
			authDialog.setTitle("Change Password");
			authDialog.requestFocus();
			// Focus is requested on the first input field before the dialog is shown, so typing
			// starts in the user field.
			authDialog.inputComponents[0].requestFocusInWindow();
			authDialog.inputComponents[0].requestFocus();

			authDialog.setVisible(true);

			return authDialog.getUserInputs();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			desk = CLGuiom.getDesk();
			browser = desk.getBrowser();
			frame = desk.getMainFrame();

			// The inputs are read by position, in the order the labels were given: user, current
			// password, new password, confirmation.
			String[] userData = askPasswords();
			String user = userData[0];
			String oldp = userData[1];
			String newp = userData[2];
			String newp2 = userData[3];

			// A null in any field ends the action with no message and no call to the browser.
			if (user == null || oldp == null || newp == null || newp2 == null) {
				return;
			}

			try {
				// The current password is verified first and the new entries are compared only
				// after it succeeds, so a wrong password is reported even when the new entries
				// also differ.
				if (browser.authenticate(user, oldp) == CLBrowser.AuthState.AUTH_OK) {
					if (newp.equals(newp2)) {
						// The boolean from changePassword picks between the success and refusal
						// messages.
						if (browser.changePassword(user, oldp, newp)) {
							JOptionPane.showMessageDialog(frame, "Password has been changed", "Change Password Successfull", JOptionPane.INFORMATION_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(frame, "Sorry, your password could not be changed", "Change Password: Change refused", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(frame, "Sorry, new passwords doesn't match", "Change Password: New passwords doesn't match", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(frame, "Sorry, your password is invalid", "Change Password: Old password invalid", JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(frame, "Unexpected error", "Change Password Error", JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			}
		}
	}

	public static class ResetPasswordAction extends OMSDataAction {
		CLDesktop desk;
		CLBrowser browser;
		Frame frame;
		Logger logger = Logger.getLogger(getClass());

		private String[] askPasswords() {
			// The admin field is prefilled with the desktop's current user; the labels ask for
			// admin credentials, a target user, the new password twice and an unlock choice.
			Object[] defaultValues = new String[] { CLGuiom.getDesk().getUser(), "", "", "", "" };
			int[] controlTypes = new int[] { 1, 3, 1, 3, 3, 5 };
			logger.info("Change Password: Show dialog");
			Icon icon = new Icon(getClass().getResource("/img/auth.gif"));
			JDialogGeneric authDialog = new JDialogGeneric(frame, true, new String[] { "Admin User:", "Admin Password:", "User", "New Password:", "Confirm New Password:", "Account Unlock" }, defaultValues, controlTypes, icon);
			authDialog.setHeaderMsg("Please enter your current password and the desired new password:");

			authDialog.setModal(true);
			authDialog.setTitle("Change Password");
			authDialog.requestFocus();
			authDialog.inputComponents[0].requestFocusInWindow();
			authDialog.inputComponents[0].requestFocus();

			authDialog.setVisible(true);

			return authDialog.getUserInputs();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			desk = CLGuiom.getDesk();
			browser = desk.getBrowser();
			frame = desk.getMainFrame();

			String[] userData = askPasswords();
			String adminuser = userData[0];
			String adminpass = userData[1];
			String user = userData[2];
			String newp = userData[3];
			String newp2 = userData[4];
			// Boolean.valueOf returns true only for the text "true" in any letter case, so any
			// other input, including null, leaves unlock false.
			boolean unlock = Boolean.valueOf(userData[5]);

			// The unlock choice is not in this check, since a null there has already become false.
			if (adminuser == null || adminpass == null || user == null || newp == null || newp2 == null) {
				return;
			}

			try {
				// Only the admin credentials are authenticated; the target user's old password is
				// never asked for.
				if (browser.authenticate(adminuser, adminpass) == CLBrowser.AuthState.AUTH_OK) {
					if (newp.equals(newp2)) {
						// The success box follows whenever resetUserPassword returns without
						// throwing; an exception jumps to the generic error box instead.
						browser.resetUserPassword(adminuser, adminpass, user, newp);
						JOptionPane.showMessageDialog(frame, "Password has been changed", "Change Password Successfull", JOptionPane.INFORMATION_MESSAGE);

						// Unlocking is tried only after the reset call, and its boolean result
						// picks the message shown.
						if (unlock) {
							if (browser.unlockAccount(adminuser, adminpass, user)) {
								JOptionPane.showMessageDialog(frame, "Account unlocked", "Account has been unlocked", JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(frame, "Error", "Account has not been unlocked", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else {
						JOptionPane.showMessageDialog(frame, "Sorry, new passwords doesn't match", "Change Password: New passwords doesn't match", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(frame, "Sorry, your password is invalid", "Change Password: Old password invalid", JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(frame, "Unexpected error", "Change Password Error", JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			}
		}
	}
}
