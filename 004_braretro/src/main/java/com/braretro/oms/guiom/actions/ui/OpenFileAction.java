/*
 * Lets the user open a stored attachment with the desktop's associated program. The constructor
 * keeps the attachment instance and sets the action's labels and icon. actionPerformed writes the
 * instance's "data" bytes to a temporary file and passes that file to Desktop.open. A failure is
 * printed and shown in an error dialog, and any temp file that was created is marked for deletion
 * when the JVM exits.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Action to open file
 * 
 */
public class OpenFileAction extends OMSUIAction {

	/**
	 * Attachment whose "name" and "data" values are read each time the action fires.
	 */
	Instance attInst;

	
	public OpenFileAction(ClassVO classVO, Instance focQbject, Instance attInst) {
		super();
		this.attInst=attInst;
		putValue(ACTION_COMMAND_KEY, "openFile");		 
        putValue(NAME, "Open");
        putValue(SHORT_DESCRIPTION, "Open Attachment");		
        putValue("focus",focQbject);		
        putValue("class",classVO);		
		putValue("args",new Object[]{attInst});		
		try {
			ImageIcon anIcon = new ImageIcon(getClass().getResource(
					"/img/32/clip.png"));
			putValue(SMALL_ICON,anIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAttachmentOid(Long[] attOid) {
		putValue("oids",attOid);
	}

	public void actionPerformed(ActionEvent evt) {
		File tempfile=null;
		try {
			
			//SAVING FILE TO TEMP 
			String fname=(String) attInst.getValue("name");
			// The attachment name becomes the file suffix, so the temp file keeps its extension
			// and the desktop can pick a matching program; for example "report.pdf" gives a file
			// like _OMS123report.pdf.
			tempfile = File.createTempFile("_OMS",fname);
			FileOutputStream fos=new FileOutputStream(tempfile);
			try {
				byte[] buffer=(byte[]) attInst.getValue("data");
				fos.write(buffer);
			} finally {
				fos.close();
			}
			Desktop.open(tempfile);
			
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not open the attachment: " + e.getMessage(),
					"Open Attachment", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Deletion is put off until JVM exit because the external program may still be reading
			// the file after open returns.
			if (tempfile != null) {
				tempfile.deleteOnExit();
			}
		}
	}

}
