/*
 * Holds a picture as raw bytes and shows it as the action's icon, falling back to a bundled
 * placeholder image when there are no bytes. changePicture reads a file the user picks into the
 * byte array, and setValue then refreshes the icon. showPicture writes the bytes to a temporary
 * .jpg and opens it with the system viewer. actionPerformed does nothing, so callers must invoke
 * these methods directly.
 */
package com.braretro.oms.guiom.actions.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class PictureAction extends OMSUIAction {
    byte[] value;
    byte[] thumb;
    public PictureAction(Object value) {
        putValue(Action.ACTION_COMMAND_KEY, "picture_click");
        putValue(Action.NAME, "");
        putValue(Action.SHORT_DESCRIPTION, "Click to change the picture...");
        // The argument is cast here, so anything other than a byte array or null throws
        // ClassCastException from the constructor.
        this.value = (byte[]) value;
        updateIcon();
    }

    public void actionPerformed(ActionEvent e) {
    }
    public byte[] getValue() {
        return value;
    }
    public void setValue(byte[] value) {
        this.value = value;
        updateIcon();
    }
    public void updateIcon() {
        // A null value selects the placeholder image; any byte array is handed to ImageIcon as it
        // is.
        if (value != null) {
            try {
                byte[] data = value;
                Icon anIcon = new ImageIcon(data, "");
                putValue(Action.SMALL_ICON, anIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Icon anIcon = new ImageIcon(getClass().getResource("/img/nopic.png"));
                putValue(Action.SMALL_ICON, anIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void showPicture() {
        File tempfile = null;
        FileOutputStream fos = null;
        try {
            // The ".jpg" suffix is fixed whatever the bytes hold, so the viewer is chosen by that
            // extension.
            tempfile = File.createTempFile("_OMS", ".jpg");
            // The file is only marked for deletion at JVM exit, so the viewer can still read it
            // after this method returns.
            tempfile.deleteOnExit();
            fos = new FileOutputStream(tempfile);
            fos.write(getValue());
            fos.close();
            Desktop.getDesktop().open(tempfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
    public void changePicture() {
        FileInputStream fis = null;
        try {
            JFileChooser chooser = new JFileChooser();
            // With a null parent the chooser has no owner window; only an approved choice changes
            // the picture, and cancelling leaves it unchanged.
            int ret = chooser.showOpenDialog(null);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The file is read in 1024-byte chunks until read returns -1 at end of file, so a
                // file of any length is copied whole into the byte array.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }
                this.setValue(bos.toByteArray());
                this.updateIcon();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
