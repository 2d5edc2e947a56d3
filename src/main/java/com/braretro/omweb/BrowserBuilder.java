/*
 * Lazily creates one CLEJBBrowser on the first getSingleton call and returns that instance
 * afterwards.
 */
package com.braretro.omweb;

import com.braretro.oms.olapi.CLEJBBrowser;

public class BrowserBuilder {

	static CLEJBBrowser browser;
	
	private BrowserBuilder()
	{	
	}
	
	public static CLEJBBrowser getSingleton() throws Exception
	{
		if(browser==null)
		{			
			browser = CLEJBBrowser.getInstance();
		}
		
		return browser;
	}

}
