package com.braretro.oms.olapi;

import com.braretro.system.OMSClassLoader;
import com.braretro.util.cipher.Base64;

/**
 * A remote class loader gets the remote class and uploads it to a local
 * classloader one
 * In this case, we don't read directly from the class, nor from network because
 * the classes are additional and must be stored into OMS.
 *
 */
public class RemoteClassLoader extends OMSClassLoader {

    /**
     * the browser for the remote server
     */
    CLBrowser browser;

    public RemoteClassLoader(ClassLoader cl) {
        super(cl);
    }

    @Override
    public Class findClass(String classname) throws ClassNotFoundException {
        Class c = null;

        // first check if it is a local class
        try { // it means that we have this class here
            c = super.findClass(classname);
        } catch (Throwable t) { // if not, then go elsewhere
        }
        if (c != null) {
            return c;
        }

        // load the class bytecode from the server
        try {
            String sbytecode = browser.getBytecode(classname);
            byte[] bytecode = Base64.decode(sbytecode);
            return updateClassData(classname, bytecode);
        } catch (Exception e) {
            ClassNotFoundException e2 = new ClassNotFoundException();
            e2.initCause(e);
            throw e2;
        }
    }

    public CLBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(CLBrowser browser) {
        this.browser = browser;
    }

}
