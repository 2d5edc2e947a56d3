/*
 * Opens the system web browser on the print page for the focused object of the triggering action.
 * The URL joins the configured web context path with the object's class name and id. It also
 * carries an auth parameter, the Base64 of "appUser:appPass" from the package configuration. Any
 * failure is rethrown as a GuiException.
 */
package com.braretro.oms.guiom.actions;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.util.cipher.Base64;

import java.awt.Desktop;
import java.net.URI;

/**
 * This class will make a browser call to the print page
 * of the focused object.
 */
public class Action_print extends ActionHandler {
	/**
	 * Reloaded from the package configuration on every event, so config changes apply to the next
	 * print.
	 */
	private PackageConfiguration config;
	
	/**
	 * @see ActionHandler#ActionHandler(CLBrowser, OMSAction)
	 */
    public Action_print(CLBrowser browser, OMSAction action) {
        super(browser, action);
    }
    /**
     * @throws GuiException if the print page cannot be opened
     * @see ActionHandler#onEvent(OMSEvent)
     */
    public void onEvent(OMSEvent e) throws GuiException {
    	try {
    		// The path is joined directly to "validate.do", so the configured value must end with
    		// its own separator.
    		String baseurl = browser.getConfigItemValue("GUIOM", "WebContextPath");
    		Instance focus = e.getAction().getFocus();
    		Desktop d = Desktop.getDesktop();
    		
    		/* Assemble basic auth: */
    		config = PackageManager.getInstance().getPackageConfiguration();
    		String user = config.getConfigProperty("appUser");
    		String password = config.getConfigProperty("appPass");
    		// Base64 of "user:password" in the platform's default charset, the form used by HTTP
    		// basic auth.
    		String auth = Base64.encodeBytes(new String(user+":"+password).getBytes());
    		// Characters that are illegal in a URI, in the path or class name, make URI.create
    		// throw IllegalArgumentException, which the catch below turns into a GuiException.
    		URI uri = URI.create(baseurl+"validate.do?version=1&view=default&event=print&loadID=3&classname="+focus.getClassname()+"&oid="+focus.getId()+"&auth="+auth);
    		d.browse(uri);
    		log.debug("Browsing print page for "+focus.getClassname()+" "+focus.getId());
    	} catch (Exception e1) {
			// Errors such as a desktop without browse support are reported with the original
			// message and cause.
			GuiException e2 = new GuiException(e1.getLocalizedMessage());
			e2.initCause(e1);
			throw e2;
    	}
    }
}
