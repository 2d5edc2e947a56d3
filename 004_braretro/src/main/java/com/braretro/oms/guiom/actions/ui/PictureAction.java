/*
 * Holds the bytes of a picture for a clickable control and keeps the action's small icon in step
 * with them. Setting the value, in the constructor or through setValue, rebuilds the icon, and a
 * null value shows a bundled placeholder image instead. showPicture writes the bytes to a
 * temporary .jpg file and opens it externally. changePicture lets the user pick a file, reads all
 * of it and stores it as the new value. actionPerformed is empty, so showing or replacing the
 * picture depends on calling those methods directly.
 */
package com.braretro.oms.guiom.actions.ui;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Action holding a picture, which can be shown or replaced through a browse dialog
 */
public class PictureAction extends OMSUIAction {

	byte[] value;
    byte[] thumb;

	/**
	 * Constructor
	 * 
	 * @param value
	 */
	public PictureAction(Object value) {
		super();
		putValue(ACTION_COMMAND_KEY, "picture_click");
        putValue(NAME, "");
        putValue(SHORT_DESCRIPTION, "Click to change the picture...");
		// The argument is cast, so anything other than a byte array or null fails here with a
		// ClassCastException.
		this.value = (byte[]) value;
		updateIcon();
	}
	
	/**
	 * Does nothing
	 */
	public void actionPerformed(ActionEvent e) {
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
		updateIcon();
	}

	
	/**
	 * Update Action Icon 
	 */
	public void updateIcon() {
		
		// A null value selects the placeholder icon; any non-null array is handed to ImageIcon as
		// image data.
		if (value!=null) {

			try {
				//SETUP ICON
				byte[] data=value;
				Icon anIcon = new ImageIcon(data, "");
				putValue(SMALL_ICON,anIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			//NO PIC ICON
			try {
				Icon anIcon = new ImageIcon(getClass().getResource(
						"/img/nopic.png"));
				putValue(SMALL_ICON,anIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public void showPicture () {

        {
			File tempfile=null;
			try {
				
				//SAVING FILE TO TEMP 
				tempfile = File.createTempFile("_OMS",".jpg");
				// The file is marked before writing, so it is removed at exit even if the write or
				// the open fails.
				tempfile.deleteOnExit();
				FileOutputStream fos=new FileOutputStream(tempfile);
				try {
					// With a null value this write throws a NullPointerException, which is only
					// printed and leaves an empty temp file.
					fos.write(getValue());
				} finally {
					fos.close();
				}
				Desktop.open(tempfile);
				
			} catch (Exception e2) {
				e2.printStackTrace();
			} 

        }
	}

	 public void changePicture () {

	        
	        try {
				JFileChooser chooser=new JFileChooser();

				// The dialog has no owner.
				int ret=chooser.showOpenDialog(null);
				
				// Cancelling the dialog leaves the current value and icon unchanged.
				if (ret==JFileChooser.APPROVE_OPTION) {
					
					File file=chooser.getSelectedFile();
					FileInputStream fis=new FileInputStream(file);
					
					ByteArrayOutputStream bos=new ByteArrayOutputStream();
					
					// Copies the file in 1024-byte chunks until read returns -1, writing only the
					// count actually read; a 2500-byte file takes reads of 1024, 1024 and 452
					// bytes.
					byte[] buffer=new byte[1024];
					
					int read;
					try {
						while ((read=fis.read(buffer))!=-1) {
							bos.write(buffer,0,read);
						}
					} finally {
						fis.close();
					}
					
					setValue(bos.toByteArray());
					updateIcon();
					
				}	

			} catch (Exception ex) {
				ex.printStackTrace();
			}

	        
	 }




}
