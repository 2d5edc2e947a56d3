/*
 * Resolves the application home directory once, when the class is first initialized, and exposes
 * it through a static getter. If OMS_HOME is set it is used as is. Otherwise a base folder is
 * chosen per operating system, and the fixed name "holmes" is appended. The result is created if
 * absent and must end up a writable directory, or initialization fails with a RuntimeException.
 */
package com.braretro.system;

import com.braretro.syslog.LogManager;

import java.io.File;

import org.apache.log4j.Logger;

public class OMSSystem {
    private static Logger LOG = LogManager.getLogger(OMSSystem.class);
    private static final String OMS_DEFAULT_HOME = "holmes";
    /**
     * Runs during static initialization, so any RuntimeException below surfaces as
     * ExceptionInInitializerError on first use of the class.
     */
    private static File homeDir = setAppHomeDir();

    public static File getAppHomeDir() {
    	return homeDir;
    }
        
    private static File setAppHomeDir() {
        String appHome = System.getenv("OMS_HOME");
        if (appHome == null) {
            LOG.info("OMS_HOME not set");

            String location = null;
            
            if (OSValidator.isWindows()) {
            	LOG.info("Windows system: using OMS_HOME=APPDATA/" + OMS_DEFAULT_HOME);
                location = System.getenv("APPDATA");
            } else if (OSValidator.isMac()) {
            	LOG.info("Mac OS system: using OMS_HOME=${user.home}/" + OMS_DEFAULT_HOME);
                location = System.getProperty("user.home");
            	LOG.info(" base location:" + location);
            } else if (OSValidator.isSolaris() || OSValidator.isUnix()) { 
            	LOG.info("Unix system: using OMS_HOME=$HOME/" + OMS_DEFAULT_HOME);
                location = System.getenv("HOME");
            } 

        	// Reached for an unrecognized system and also when the chosen variable is unset, such
        	// as HOME missing on Unix.
        	if (location == null) {
            	LOG.info("Unknown operating system: using OMS_HOME=./" + OMS_DEFAULT_HOME);
                location = ".";
            }
            
            File locationDir = new File(location);
            if (locationDir == null || !locationDir.exists()) {
            	throw new RuntimeException(
                        "Couldn't find application directory location: \"" + location + "\"");
            } 
            if (!locationDir.isDirectory()) {
            	throw new RuntimeException(
                        "Directory \"" + location + "\" is not a directory!");
            }

            // For example, HOME=/home/u gives /home/u/holmes; the base is checked above but the
            // subfolder may not exist yet.
            appHome = location + File.separator + OMS_DEFAULT_HOME;
        }

        File appHomeDir = new File(appHome);
        // The mkdirs result is not checked; the isDirectory test that follows decides success,
        // including when OMS_HOME names a path that needs parents created.
        appHomeDir.mkdirs();
        if (!appHomeDir.isDirectory()) {
        	throw new RuntimeException(
                    "Application directory \"" + appHome + "\" is not a directory!");
        }
        if (!appHomeDir.canWrite()) {
        	throw new RuntimeException(
                    "Couldn't write on application directory: \"" + appHome + "\"");
        }
        
        return appHomeDir;
    }
}
