package com.braretro.omcrm.gui;

import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;

/**
 * Class contains customised - contextualised content
 * For the UI related to editing  CRM customer contact data
 */
public class EditContact extends CLJInternalFrameOpenInstance {

	public EditContact() {
		super();
	}
	
	/**
	 * Passes the arguments unchanged to the inherited instance frame setup.
	 */
	@Override
	public void init(Object[] args) {
		super.init(args);
	}
}
