package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Runs the "Use" step and then closes the form.
 */
public class AddUseDoneAction extends AddUseAction {

	public AddUseDoneAction(CLJInternalFrameNewInstance theForm) {
		super(theForm);
		putValue(AbstractAction.NAME, "Use/Done");
	}

	public void actionPerformed(ActionEvent e) {
		// The super call catches its own send errors, so the form is closed even when sending
		// failed. A form that the super call has already closed is not closed again.
		super.actionPerformed(e);
		try {
			if (!theForm.isClosed())
				theForm.doDefaultCloseAction();
		}
		catch (Exception ee) {
			ee.printStackTrace();
			JOptionPane.showMessageDialog(panel,
										  ee.getMessage(),
										  ee.getClass().getSimpleName(),
										  JOptionPane.ERROR_MESSAGE);
		}
	}

}
