/*
 * Swing action labelled Close that runs the given internal frame's default close behaviour and
 * reports any exception in an error dialog titled with the exception's class name.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CloseAction extends OMSUIAction {
	/**
	 * Only the shared close call is needed, so the field is typed as the base frame class even
	 * though the constructor takes the narrower one.
	 */
	CLInternalFrame theForm;
	
	public CloseAction(CLJInternalFrameNewInstance theForm) {
		super();
		putValue(NAME, "Close");
		this.theForm=theForm;
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			theForm.doDefaultCloseAction();
		} catch(Exception ee) {
			ee.printStackTrace();
			JOptionPane.showMessageDialog(theForm,
				ee.getMessage(),
				ee.getClass().getSimpleName(),
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
