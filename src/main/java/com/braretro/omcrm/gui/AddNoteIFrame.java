/*
 * Internal frame holding an AddNotePanel. Submitting it creates a new t_notes instance from the
 * panel text, sends a notifyNew action carrying the notes class and that instance, then closes the
 * frame. One of the init methods must run before a submit, because they create the panel and look
 * up the notes class.
 */
package com.braretro.omcrm.gui;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class AddNoteIFrame extends CLInternalFrame implements ActionListener {
    private AddNotePanel panel;
    private ClassVO notesClass;

	private void initUI() {
		try {
			panel = new AddNotePanel();
			panel.addListener(this);
			add(panel);
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void init(Object[] args) {
		initUI();
		notesClass = browser.getClass("t_notes");
		Object[] ids = null;
		// args[1] holds the ids, and a single value is wrapped in an array. Only the first id
		// preloads the text, and the string round trip accepts Long, Integer or numeric String, so
		// Integer 42 becomes 42L. A failed load is ignored.
		if(args != null && args.length > 1 && args[1] != null ) {
			if (args[1] instanceof Object[])
				ids = (Object[]) args[1];
			else
				ids = new Object[] {args[1]};
			//preload
			try {
				//load first param
				Instance noteInstance = browser.getInstance("t_notes",Long.parseLong(""+ids[0]));
				panel.setText((String) noteInstance.getValue("text"));
			} catch (Exception e) {
			}
		}
	}

	public AddNoteIFrame() {
	}
	
	public void refresh() {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String noteText = panel.getText();
			Instance noteInstance = browser.newInstance("t_notes");
			noteInstance.setValue("text",noteText);
			OMSAction action = new OMSUIAction();
			action.putValue(OMSAction.ACTION_COMMAND_KEY,"notifyNew");
			action.putValue("class",notesClass);
			action.putValue("focus",noteInstance);
			send(action,true);
			doDefaultCloseAction();
		} catch(Exception ee) {
			ee.printStackTrace();
	        JOptionPane.showMessageDialog(panel, ee.getMessage(),
	        		ee.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the action's class, oids and formKey into the positional array the private init
	 * reads, where only oids at index 1 is used.
	 */
	public void init(OMSAction action) {
		Object[] args = new Object[3];
		args[0] = action.getValue("class");
		args[1] = action.getValue("oids");
		args[2] = action.getValue("formKey");
		init(args);
	}

	/**
	 * Passes an empty array, so no note is preloaded.
	 */
	public void init(ActionEvent evt) {
		init(new Object[0]);
	}
}
