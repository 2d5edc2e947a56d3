/*
 * Starts the database-client desktop and links it to a browser that runs in the same JVM. main
 * builds the frame at full screen size and maximizes it. initCLBrowser calls ask4pass, which shows
 * a modal login dialog, writes the entered values into config and returns them as Credentials. It
 * then obtains the browser from CLGuiomBrowser and authenticates with those credentials. The
 * browser is kept in the static browser field, which getStaticBrowser exposes to other classes,
 * while exec and execSvc invoke browser methods and business services directly on it.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.auth.Credentials;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.dbh.DbhFactory;
import com.braretro.oms.ejb.browser.OMGenBean;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.swing.Icon;
import com.braretro.swing.JDialogGeneric;
import com.braretro.util.ConfigException;
import com.braretro.util.Messages;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * DATABASE CLIENT
 * Main <class>Guiom</class> application class to initialize
 * core tasks for GUI making.
 * @see CLGuiom
 * @see CLDesktop
 * @see CLBrowser
 */
public class CLGuiom extends CLGuiomBase {

    /**
     * Shown as the first field of the login dialog through getClientMode and passed to ask4pass as
     * the mode.
     */
    public static final String MODE = "DATABASE CLIENT";

    /**
     * Empty constructor.
     * @throws GuiException
     */
    public CLGuiom() throws GuiException {
        super();
    }

    /**
     * Provides the Browser API class for this client.
     * @return
     */
    public static CLBrowser getStaticBrowser() {
        // Returns the shared static field that initCLBrowser assigns, so callers see whatever
        // browser was set last.
        return browser;
    }

    /** Asks the user for login data and creates the browser.
   *
   */
    protected boolean initCLBrowser() throws ConfigException {

        int tries = 0;
        boolean authOK = false;
        Credentials creds = null;

        // The loop body runs at most once, since tries++ < 1 holds only while tries is 0, so one
        // failed authentication ends the application.
        while (tries++ < 1 && !authOK) {
            creds = ask4pass(MODE);
            config.getConfigProperty("dbPassword");
            // The browser is built after dbUser and dbPassword are replaced by initUser and
            // initPass, while the user's own entries travel separately in creds to authenticate.
            config.setConfigProperty("dbUser", config.getConfigProperty("initUser"));
            config.setConfigProperty("dbPassword", config.getConfigProperty("initPass"));
            config.setConfigProperty("dbAuthType", config.getConfigProperty("dbAuthType"));
            try {
                // A SQLException is only logged, so authentication below still runs. Any other
                // failure shows an error dialog and exits with status -1.
                browser = CLGuiomBrowser.getGuiomBrowser();
            } catch (SQLException sqle) {
                logger.warn(sqle.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.getMessage(), e.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
            // Any state other than AUTH_OK counts as failure.
            authOK = authenticate(creds) == CLBrowser.AuthState.AUTH_OK;
        }
        // On failure the application exits, so a return from this method always yields true.
        if (!authOK) {
            JOptionPane.showMessageDialog(this, Messages.getString("CLGuiom.0"), Messages.getString("CLGuiom.1"), JOptionPane.ERROR_MESSAGE);
            System.out.println(Messages.getString("CLGuiom.2"));
            System.exit(-1);
        }
        return true;
    }

    /**
     * Main method.
     * @param args
     */
    public static void main(String args[]) {

        Logger.getLogger(CLGuiom.class);
        System.out.println(Messages.getString("CLGuiom.4"));

        try {
            CLGuiom thegui = new CLGuiom();
            thegui.setLocation(0, 0);
            // Sizes the frame to the whole screen before it is shown.
            thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());

            thegui.setVisible(true);
            // Switching always-on-top on and then off brings the new window to the front; 6 is
            // Frame.MAXIMIZED_BOTH.
            thegui.setAlwaysOnTop(true);
            thegui.setExtendedState(6);
            thegui.setAlwaysOnTop(false);

        } catch (GuiException e) {
            // If the constructor fails, the error is shown and main simply returns without calling
            // System.exit.
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

        }
    }

    /**
     * @see com.braretro.oms.guiom.CLGuiomBase#getClientMode()
     */
    public String getClientMode() {
        return MODE;
    }

    /**
     * Retrieves info for db login.
     * @param mode
     * @return
     */
    public Credentials ask4pass(String mode) throws ConfigException {

        logger.debug(Messages.getString("CLGuiom.5"));
        Credentials credentials = new Credentials();
        String sLocales = config.getConfigProperty("locales");
        // A missing or empty "locales" property gives no extra entries; for example "de_DE,fr"
        // gives allLocales = [default locale, "de_DE", "fr"].
        String[] locales = (sLocales == null || sLocales.length() == 0) ? new String[0] : sLocales.split(",");
        String[] allLocales = new String[locales.length + 1];
        allLocales[0] = Locale.getDefault().toString();
        System.arraycopy(locales,0,allLocales,1,locales.length);
        // defaultValues, controlTypes and the label array are parallel nine-entry arrays, so index
        // i of each describes one dialog field, and userInputs is read back with the same indexes
        // (1 server … 8 database type).
        Object[] defaultValues = {getClientMode(),
                config.getConfigProperty("dbServer"),
                config.getConfigProperty("dbPort"),
                config.getConfigProperty("dbDatabase"),
                config.getConfigProperty("dbSchema"),
                config.getConfigProperty("appUser"),
                config.getConfigProperty("appPass"),
                allLocales,
                DbhFactory.getDbhTypes()};
        int[] controlTypes = {4,
                1,
                1,
                1,
                1,
                1,
                3,
                2,
                2};
        // A missing icon resource leaves icon null, and the dialog is built without one.
        URL iconUrl = getClass().getResource(Messages.getString("CLGuiom.6"));
        Icon icon = iconUrl != null ? new Icon(iconUrl) : null;
        JDialogGeneric authDialog = new JDialogGeneric(this, true,
                new String[]{Messages.getString("CLGuiom.7"),
                        Messages.getString("CLGuiom.8"),
                        Messages.getString("CLGuiom.9"),
                        Messages.getString("CLGuiom.10"),
                        Messages.getString("CLGuiom.11"),
                        Messages.getString("CLGuiom.12"),
                        Messages.getString("CLGuiom.13"),
                        Messages.getString("CLGuiom.14"),
                        Messages.getString("CLGuiom.15")},
                defaultValues,
                controlTypes,
                icon);
        authDialog.setHeaderMsg(Messages.getString("CLGuiom.16"));
        authDialog.setModal(true);
        authDialog.setTitle(Messages.getString("CLGuiom.17"));
        authDialog.requestFocus();
        // Puts the cursor in the first input field before the modal dialog blocks in setVisible.
        authDialog.inputComponents[0].requestFocusInWindow();
        authDialog.inputComponents[0].requestFocus();
        authDialog.setVisible(true);
        String[] userInputs = authDialog.getUserInputs();
        // If both the schema (index 4) and user (index 5) inputs are null, the application ends
        // with status 0 before any config is written.
        if (userInputs[4] == null && userInputs[5] == null) {
            logger.info(Messages.getString("CLGuiom.18"));
            System.exit(0);
        }

        config.setConfigProperty("dbServer", userInputs[1]);
        config.setConfigProperty("dbPort", userInputs[2]);
        config.setConfigProperty("dbDatabase", userInputs[3]);
        config.setConfigProperty("dbSchema", userInputs[4]);
        config.setConfigProperty("appUser", userInputs[5]);
        config.setConfigProperty("appPass", userInputs[6]);
        // Splits the chosen locale on "_": "de_DE" gives lang "de" and country "DE", "fr" gives
        // lang "fr" and country "FR", and any third part is ignored.
        String[] langcountry = userInputs[7].split("_");
        String lang = langcountry[0];
        String country = langcountry.length>1 ? langcountry[1] : lang.toUpperCase();
        config.setConfigProperty("lang", lang);
        config.setConfigProperty("country", country);

        config.setConfigProperty("dbType", userInputs[8]);

        // The credentials repeat inputs 1 to 6 and 8; the mode (0) and the locale (7) are not
        // copied.
        credentials.host = userInputs[1];
        credentials.port = userInputs[2];
        credentials.db = userInputs[3];
        credentials.schema = userInputs[4];
        credentials.username = userInputs[5];
        credentials.password = userInputs[6];
        credentials.dbType = userInputs[8];
        authDialog.dispose();
        return credentials;

    }

    /**
     * In the database client the browser works in this JVM: runs the public browser method of
     * that name that takes the given arguments, found as the enterprise server finds it for its
     * clients. A String result is returned as it is, any other as its toString, none as "".
     */
    public String exec(String command, Object[] params) throws Exception {
        // A null params array becomes an empty one, so the method lookup sees zero argument types.
        Object[] args = params != null ? params : new Object[0];
        Method m = OMGenBean.findMethod(browser, command, OMGenBean.getTypes(args));
        // Arrays.copyOf fits the argument list to the method's parameter count: one argument for a
        // three-parameter method becomes [a, null, null], and surplus arguments are dropped.
        Object ret = m.invoke(browser, Arrays.copyOf(args, m.getParameterTypes().length));
        return ret == null ? "" : ret.toString();
    }

    /**
     * In the database client the business services run in this JVM: the service is found by the
     * context's SVCNAME and CLSNAME, as the enterprise server finds it.
     */
    public SvcContext execSvc(SvcContext svcContext) throws Exception {
        // A new SvcPlatform wraps the shared browser on every call; the context's SVCNAME entry
        // must hold a String or the cast fails.
        return new SvcPlatform(browser).getSvcLocator()
                .findSvc((String) svcContext.get("SVCNAME"), svcContext.getClsName())
                .exec(svcContext);
    }

    /**
     * @see com.braretro.oms.guiom.CLGuiomBase#getDesk()
     */
    public static CLDesktop getDesk() {
        // Delegates to the static getDesk of CLGuiomBase, so both names return the same desktop.
        return CLGuiomBase.getDesk();
    }

}
