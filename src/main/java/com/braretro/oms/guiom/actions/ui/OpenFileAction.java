/*
 * Opens an attachment with the system's default application. The attachment instance given at
 * construction supplies a name and byte data. actionPerformed writes those bytes to a new temp
 * file and hands the file to java.awt.Desktop. Focus, class and the attachment, as a one-element
 * args array, are also stored as action values.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class OpenFileAction extends OMSUIAction {
    Instance attInst;
    public OpenFileAction(ClassVO classVO, Instance focusInstance, Instance attInstance) {
        attInst = attInstance;
        putValue(Action.ACTION_COMMAND_KEY, "openFile");
        putValue(Action.NAME, "Open");
        putValue(Action.SHORT_DESCRIPTION, "Open Attachment");
        putValue("focus", focusInstance);
        putValue("class", classVO);
        putValue("args", new Object[] {attInstance});

        try {


            ImageIcon anIcon = new ImageIcon(getClass().getResource("/img/32/clip.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttachmentOid(Long[] attOid) {
        putValue("oids", attOid);
    }

    public void actionPerformed(ActionEvent evt) {
        // Write the attachment to a temp file and open it with the system's default application
        File tempfile = null;
        try {
            String fname = (String) attInst.getValue("name");
            // The stored name becomes the temp file's suffix, so its extension still picks the
            // application; a name of "report.pdf" gives a file such as _OMS<random
            // digits>report.pdf.
            tempfile = File.createTempFile("_OMS", fname);
            FileOutputStream fos = new FileOutputStream(tempfile);
            try {
                byte[] buffer = (byte[]) attInst.getValue("data");
                fos.write(buffer);
            } finally {
                fos.close();
            }

            Desktop desk = Desktop.getDesktop();
            desk.open(tempfile);

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not open the attachment: " + e.getMessage(),
                    "Open Attachment", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The file is only marked for deletion at JVM exit, since the opened application may
            // still be reading it.
            if (tempfile != null) {
                tempfile.deleteOnExit();
            }
        }
    }

}
