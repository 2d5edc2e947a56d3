/*
 * Starts the embedded EJB container, then checks that CLEJBBrowser reports its three-layer mode
 * and reads both the model and an oms_user row through it.
 */
package com.braretro.oms.ejb;

import static org.junit.Assert.*;

import com.braretro.oms.olapi.CLEJBBrowser;
import com.braretro.oms.servlet.WebServer;

import org.junit.Test;

/** CLEJBBrowser reaches the database through OMGenBean in embedded OpenEJB. */
public class CLEJBBrowserTest {

	@Test
	public void readsModelAndInstances() throws Exception {
		WebServer.initEJB();
		CLEJBBrowser b = CLEJBBrowser.getInstance();
		assertEquals("EJB CLIENT (3-LAYER)", b.getMode());
		assertNotNull(b.getClass("oms_user").getPropertyVOByName("username"));
		assertEquals("admin", b.getInstance("oms_user", "username", "admin").getValue("username"));
	}
}
