package com.braretro.oms.olapi.dao;

import com.braretro.oms.olapi.CLBrowser;

/**
 * The superclass for any DAO.
 */
public abstract  class Base {

	CLBrowser clbrowser;

	/**
	 * Constructor accepts a reference to the CLBrowser
	 */
	public Base(CLBrowser clbrowser) {
		this.clbrowser = clbrowser;
	}

		
	
}
