/*
 * Wraps one attachment instance as a Save action. The constructor keeps the attachment for later
 * reads and also stores the focus, class and a one-element argument array among the action's
 * values. On firing, the "name" and "data" values are read from the attachment only after the user
 * has picked a target.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes an attachment's stored bytes to a file the user chooses.
 */
public class SaveFileAction extends OMSUIAction {
    Instance attInst;

    public SaveFileAction(ClassVO classVO, Instance focusInstance, Instance attInstance) {
        attInst = attInstance;
        putValue(Action.ACTION_COMMAND_KEY, "saveFile");
        putValue(Action.NAME, "Save");
        putValue(Action.SHORT_DESCRIPTION, "Save Attachment As...");
        putValue("focus", focusInstance);
        putValue("class", classVO);
        putValue("args", new Object[] {attInstance});
    }

    /**
     * The chooser starts on the attachment's name; an existing file is only replaced after the
     * user agrees.
     */
    public void actionPerformed(ActionEvent evt) {
        // Only a Component source becomes the parent of the dialogs; any other source leaves them
        // without an owner.
        Component parent = evt.getSource() instanceof Component ? (Component) evt.getSource() : null;
        try {
            JFileChooser chooser = new JFileChooser();
            Object name = attInst.getValue("name");
            if (name != null) {
                // The name value must be a String; any other type throws ClassCastException, which
                // is caught below and shown as an error.
                chooser.setSelectedFile(new File((String) name));
            }
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            if (file.exists() && JOptionPane.showConfirmDialog(parent, "Replace " + file + "?",
                    "Save Attachment", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            byte[] buffer = (byte[]) attInst.getValue("data");
            // A null "data" value still creates or truncates the file, so the result is an empty
            // file.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                if (buffer != null) {
                    fos.write(buffer);
                }
            } finally {
                // Closing in finally releases the stream even when write throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, e.getLocalizedMessage(), "Save Attachment",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
