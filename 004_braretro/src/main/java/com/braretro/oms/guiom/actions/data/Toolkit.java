/*
 * Groups three small actions for the desktop menus. ChangeModuleAction switches the desk module to
 * the command of the triggering event. ChangePasswordAction shows a modal dialog, checks the old
 * password with the browser, compares the two new entries and asks the browser to change the
 * password, reporting each outcome in a dialog. ChangeAppearance maps the source menu item's
 * action label to a Swing look and feel class and re-applies it to the main frame.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.swing.Icon;
import com.braretro.swing.JDialogGeneric;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Toolkit to support simple action events.
 * Change Module.
 * Change Appearance.
 * Change Password.
 */
public class Toolkit {

    /**
     * The event's action command is used directly as the module name, so the menu item's command
     * must match a module the desk knows.
     */
    public static class ChangeModuleAction extends OMSDataAction {
        public void actionPerformed(ActionEvent e) {
            CLGuiom.getDesk().setModule(e.getActionCommand());
        }
    }

    public static class ChangePasswordAction extends OMSDataAction {
        CLDesktop desk;
        CLBrowser browser;
        Frame frame;
        Logger logger= Logger.getLogger(this.getClass());


        /**
         * The user field is prefilled with the desk's current user and the password fields start
         * empty. Because the dialog is modal, setVisible blocks until it closes, and only then are
         * the inputs read.
         */
        private String[] askPasswords() {
            Object[] defaultValues = new String[]{CLGuiom.getDesk().getUser(), "", "", ""};
            int[] controlTypes = new int[]{1, 3, 3, 3};

            logger.info("Change Password: Show dialog");

            
            Icon icon = new Icon(getClass().getResource("/img/auth.gif"));
            JDialogGeneric authDialog = new JDialogGeneric(frame, true,
                    new String[]{"User:", "Password:", "New Password:", "Confirm New Password:"},
                    defaultValues, controlTypes, icon);
            authDialog.setHeaderMsg("Please enter your current password and the desired new password:");
            authDialog.setModal(true);
            authDialog.setTitle("Change Password");
            authDialog.requestFocus();
            // Focus is requested for the first field so typing starts in the user field.
            authDialog.inputComponents[0].requestFocusInWindow();
            authDialog.inputComponents[0].requestFocus();
            authDialog.setVisible(true);

            return authDialog.getUserInputs();
        }


        /**
         * Desk, browser and frame are fetched on every invocation rather than at construction.
         */
        public void actionPerformed(ActionEvent e) {
            desk = CLGuiom.getDesk();
            browser = desk.getBrowser();
            frame = desk.getMainFrame();

            String userData[] = askPasswords();

            String user = userData[0];
            String oldp = userData[1];
            String newp = userData[2];
            String newp2 = userData[3];
            // If any of the four inputs is null, nothing is checked and no message is shown.
            if (user != null && oldp != null && newp != null && newp2 != null) {
                try {
                    // Checks run in order: the old password must authenticate, then the two new
                    // entries must be equal, and only then is the change requested.
                    if (browser.authenticate(user, oldp)) {
                        if (newp.equals(newp2)) {
                            // A false result from changePassword shows an error message.
                            if (browser.changePassword(user, oldp, newp)){
                                JOptionPane.showMessageDialog(frame, "Password has been changed",
                                        "Change Password Successfull", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(frame, "Sorry, your password could not be changed",
                                        "Change Password: Change refused", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(frame, "Sorry, new passwords doesn\'t match",
                                    "Change Password: New passwords doesn\'t match", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(frame, "Sorry, your password is invalid",
                                "Change Password: Old password invalid", JOptionPane.ERROR_MESSAGE);
                    }

                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(frame, "Unexpected error", "Change Password Error", JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            }
        }
    }

    public static class ChangeAppearance extends OMSDataAction {
        CLDesktop desk;
        CLBrowser browser;
        Logger logger = Logger.getLogger(this.getClass());

        public ChangeAppearance() {
            logger.debug("initialized.");
        }

        public void actionPerformed(ActionEvent evt) {
            try {
                // The source must be an OMSMenuItem; any other source makes the cast throw, and
                // that is caught and printed below.
                OMSMenuItem source = (OMSMenuItem) evt.getSource();
                String plaf = "";
                if (source.getOMSAction().equals("Appearance Metal")) {
                    plaf = "javax.swing.plaf.metal.MetalLookAndFeel";
                } else if (source.getOMSAction().equals("Appearance Motif")) {
                    plaf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                } else if (source.getOMSAction().equals("Appearance Windows")) {
                    plaf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                } else {
                    // A label other than the three known ones leaves the look and feel unchanged.
                    return;
                }
                UIManager.setLookAndFeel(plaf);
                // Only the main frame's component tree is updated; windows outside it keep the old
                // look until refreshed.
                SwingUtilities.updateComponentTreeUI(CLGuiom.getDesk().getMainFrame());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
