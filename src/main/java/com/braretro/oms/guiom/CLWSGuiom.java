package com.braretro.oms.guiom;

import com.braretro.oms.auth.Credentials;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.CLWSBrowser;
import com.braretro.oms.olapi.CLWSBrowserFactory;
import com.braretro.oms.olapi.CLWSBrowserImpl;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.swing.Icon;
import com.braretro.swing.JDialogGeneric;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * ENTERPRISE CLIENT: the desktop whose login and browser go over the web services of the OMS
 * server (HolmesEE). The login dialog asks for the protocol (wsProtocols: JAX_WS, the Holmes
 * and KnockKnock services, or RPC_WS, the OMBrowserEndpoint service), the service's address
 * (wsPort, data_access_ws.properties), the user and password. Settings given as system
 * properties (HolmesEE's key=value arguments) come before the files; with loginForm=false the
 * dialog is not shown and wsUserName/wsPassword are used.
 */
public class CLWSGuiom extends CLGuiomBase {

	public CLWSGuiom() throws GuiException {
		super();
	}

	public String getClientMode() {
		return ENTERPRISE_CLIENT_MODE;
	}

	protected boolean initCLBrowser() throws ConfigException {
		InputStream in = Configuration.openFile(getClass(), CLWSBrowserImpl.CONFIG_FILE);
		if (in != null)
			config.load(in, false);
		for (String key : new String[] { KEY_WS_PORT, KEY_WS_USERNAME, KEY_WS_PASSWORD, KEY_WS_PROTOCOLS, KEY_LOGIN_FORM,
				KEY_WS_PROXY_HOST, KEY_WS_PROXY_PORT, KEY_WS_PROXY_AUTH_TYPE, KEY_WS_PROXY_USERNAME, KEY_WS_PROXY_PASSWORD })
			if (System.getProperty(key) != null)
				config.setConfigProperty(key, System.getProperty(key));

		String protocol = config.getConfigProperty(KEY_WS_PROTOCOLS, "JAX_WS").split(",")[0].trim();
		Credentials creds = new Credentials();
		creds.host = config.getConfigProperty(KEY_WS_PORT);
		creds.username = config.getConfigProperty(KEY_WS_USERNAME);
		creds.password = config.getConfigProperty(KEY_WS_PASSWORD);
		if (!"false".equalsIgnoreCase(config.getConfigProperty(KEY_LOGIN_FORM)))
			protocol = ask4pass(creds);

		try {
			browser = CLWSBrowserFactory.getInstance(CLWSBrowserFactory.WSType.valueOf(protocol), creds);
		} catch (Throwable e) {
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof AuthenticationException)
					showAuthFail();
			e.printStackTrace();
			Throwable root = e;
			while (root.getCause() != null)
				root = root.getCause();
			JOptionPane.showMessageDialog(this, root.getMessage(), root.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (browser == null)
			throw new ConfigException("No web service browser for " + protocol);
		if (authenticate(creds) != CLBrowser.AuthState.AUTH_OK)
			showAuthFail();
		// the menus, forms and other queries made without a browser (new QueryTree()) go over
		// this browser too, not to the database
		CLGuiomBrowser.setGuiomBrowser(browser);
		return true;
	}

	/**
	 * Asks for the login: fills creds (service address, user, password), sets the language and
	 * returns the protocol chosen. Cancel ends the program with status 0.
	 */
	private String ask4pass(Credentials creds) {
		String sLocales = config.getConfigProperty(KEY_LOCALES);
		String[] locales = (sLocales == null || sLocales.length() == 0) ? new String[0] : sLocales.split(",");
		String[] allLocales = new String[locales.length + 1];
		allLocales[0] = Locale.getDefault().toString();
		System.arraycopy(locales, 0, allLocales, 1, locales.length);
		Object[] defaultValues = { getClientMode(), config.getConfigProperty(KEY_WS_PROTOCOLS, "JAX_WS,RPC_WS").split(","),
				creds.host, creds.username != null && creds.username.length() > 0 ? creds.username : config.getConfigProperty(KEY_APP_USER),
				creds.password, allLocales };
		int[] controlTypes = { JDialogGeneric.TEXTFIELD_RO, JDialogGeneric.COMBOBOX, JDialogGeneric.TEXTFIELD,
				JDialogGeneric.TEXTFIELD, JDialogGeneric.PASSWORD, JDialogGeneric.COMBOBOX };
		URL iconUrl = getClass().getResource(Messages.getString("CLGuiom.6"));
		JDialogGeneric authDialog = new JDialogGeneric(this, true, new String[] { Messages.getString("CLGuiom.7"), "Protocol",
				"Service URL", Messages.getString("CLGuiom.12"), Messages.getString("CLGuiom.13"), Messages.getString("CLGuiom.14") },
				defaultValues, controlTypes, iconUrl != null ? new Icon(iconUrl) : null);
		authDialog.setHeaderMsg(Messages.getString("CLGuiom.16"));
		authDialog.setTitle(Messages.getString("CLGuiom.17"));
		authDialog.setVisible(true);
		String[] userInputs = authDialog.getUserInputs();
		if (userInputs[2] == null && userInputs[3] == null) {
			logger.info(Messages.getString("CLGuiom.18"));
			System.exit(0);
		}
		// the protocol chosen comes first in the list next time
		String protocols = userInputs[1].trim();
		for (String p : config.getConfigProperty(KEY_WS_PROTOCOLS, "JAX_WS,RPC_WS").split(","))
			if (!p.trim().equals(userInputs[1].trim()))
				protocols += "," + p.trim();
		config.setConfigProperty(KEY_WS_PROTOCOLS, protocols);
		creds.host = userInputs[2];
		creds.username = userInputs[3];
		creds.password = userInputs[4];
		config.setConfigProperty(KEY_APP_USER, userInputs[3]);
		String[] langcountry = userInputs[5].split("_");
		config.setConfigProperty(KEY_LANG, langcountry[0]);
		config.setConfigProperty(KEY_COUNTRY, langcountry.length > 1 ? langcountry[1] : langcountry[0].toUpperCase());
		authDialog.dispose();
		return userInputs[1].trim();
	}

	/** Runs the browser method on the server (its reply text). */
	public String exec(String command, Object[] params) throws Exception {
		return ((CLWSBrowser) browser).exec(command, params);
	}

	/** Runs the business service on the server. */
	public SvcContext execSvc(SvcContext svcContext) throws Exception {
		return ((CLWSBrowser) browser).execSvc(svcContext);
	}

	/** The service's password is not saved either. */
	public void saveConfig() throws IOException {
		config.setConfigProperty(KEY_WS_PASSWORD, "");
		super.saveConfig();
	}
}
