/*
 * Layered string settings: each Configuration holds its own Properties and, for a key it lacks,
 * asks its parent, so a lookup walks the chain until a value is found or the root returns the
 * caller's default. getGlobalConfig builds one shared instance with the properties loaded from
 * /config.properties placed behind it as parent. Every constructor first reads two lines of
 * license.txt into static fields while either is still null. Serialization stores the parent by
 * hand, reattaching to the current global configuration when the parent was that one. Static
 * helpers open files or resources and cache class icons.
 */
package com.braretro.util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Configuration implements Serializable {

	/**
	 * Configuration property keys and defaults
	 */
	public static final String DISABLE_LOGGING         = "org.jfree.report.NoDefaultDebug";
	/**
	 * Any value other than "true", in any letter case, leaves logging enabled.
	 */
	public static final String DISABLE_LOGGING_DEFAULT = "false";

	public static final String LOGLEVEL         = "org.jfree.report.LogLevel";
	public static final String LOGLEVEL_DEFAULT = "Info";
	public static final String LOGTARGET        = "org.jfree.report.LogTarget";
	public static final String KEY_LANG         = "lang";
	public static final String KEY_COUNTRY      = "country";
	public static final String KEY_PLAF         ="swing.defaultlaf";

	public static final String KEY_DB_TYPE       ="dbType";
	public static final String KEY_DB_SERV       ="dbServer";
	public static final String KEY_DB_PORT       ="dbPort";
	public static final String KEY_DB_DATABASE   ="dbDatabase";
	public static final String KEY_DB_SCHEMA     ="dbSchema";
	public static final String KEY_DB_INIT       ="initUser";
	public static final String KEY_DB_INIT_PASS  ="initPass";
	public static final String KEY_DB_USER       ="dbUser";
	/**
	 * dbAuthType is a property value indicating which authentication mode to use
	 */
	public static final String KEY_DB_AUTH_TYPE  ="dbAuthType";
	public static final String KEY_DB_RECONNECT_AS_USER ="dbReconnectAsUser";
	public static final String KEY_DB_SYSTEM_USER =       "dbSystemUser";
	public static final String KEY_DB_SYSTEM_XPASS =      "dbSystemXPass";

	public static final String KEY_DB_PASS       ="dbPassword";
	public static final String KEY_APP_USER      ="appUser";
	public static final String KEY_APP_PASS      ="appPassword";
	public static final String KEY_OL_SCH_FILE   = "olSchemaFile";
	public static final String KEY_OL_DESC_FILE  = "olDescFile";
	public static final String KEY_OL_SRV_SCH_FILE   = "olSrvSchemaFile";
	public static final String KEY_OL_SRV_DESC_FILE  = "olSrvDescFile";
	public static final String KEY_CONSOLE_CLASSNAME  = "Console";
	public static final String KEY_CONSOLE_DIRECTORY_CLASSNAME  = "ConsoleDirectory";

	/**
	 * Internal properties for configuration storage.
	 */
	private final Properties configuration;
	/**
	 * Next layer to ask for missing keys; null marks the root. It is transient because writeObject
	 * and readObject store it themselves.
	 */
	private transient Configuration parentConfiguration;

	// caches application configurations..
	private static transient Configuration globalConfig;
	/**
	 * Icons by class name, kept for the life of the JVM.
	 */
	private static HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	/**
	 * Shared by all instances and filled by the first constructor that finds either one still
	 * null.
	 */
	public static String licpayload=null;
	public static String licsign=null;

	protected Configuration() throws ConfigException {
		configuration = new Properties();
		InputStream fis ;
		try {
			if(licpayload==null || licsign==null){

					try {
						// Tried through openFile first, which looks in the file system and then on
						// the class path; only an exception thrown from it falls back to
						// license.txt in the current directory.
						fis = openFile( this.getClass(),"/license.txt");
					} catch (Exception e) {

						fis = new FileInputStream("license.txt");
					}
					byte[] cbuf = new byte[fis.available()];
					BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				 // A file with a single line leaves licsign null, so the next constructor reads
				 // the file again.
				 licpayload = br.readLine();
				 licsign = br.readLine();
				fis.close(); ;
			}

		} catch (Exception e) {
			throw new ConfigException(e);
		}

	}

	/**
	 * Creates a new configuration that falls back to the given parent configuration.
	 *
	 * @param globalConfig
	 *            the parent configuration.
	 * @throws ConfigException
	 *             if the license file could not be read.
	 */
	public Configuration(Configuration globalConfig) throws ConfigException {
		this();
		parentConfiguration = globalConfig;
	}

	public String getConfigProperty(final String key) {
		return getConfigProperty(key, null);
	}

	public String getConfigProperty(final String key, final String defaultValue) {

		// The local value wins; otherwise the parent chain is asked with the same default, which
		// only the root returns. Example: a key defined only in the file layer under the global
		// configuration is answered by that layer; a key no layer has gives back the default.
		String value = configuration.getProperty(key);
		if (value == null) {
			// we maybe still have an parent configuration.
			if (isRootConfig()) {
				// fail ..
				value = defaultValue;
			} else {
				value = parentConfiguration.getConfigProperty(key, defaultValue);
			}
		}
		return value;
	}

	public void setConfigProperty(final String key, final String value) {
		if (key == null) {
			throw new NullPointerException();
		}

		// Removing the local entry lets a parent's value for the key show through again on the
		// next get.
		if (value == null) {
			configuration.remove(key);
		} else {
			configuration.setProperty(key, value);
		}

	}

	private boolean isRootConfig() {
		if (parentConfiguration == null) {
			return true;
		}
		return false;
	}

	public String getLogLevel() {
		return getConfigProperty(LOGLEVEL, LOGLEVEL_DEFAULT);
	}

	public void setLogLevel(final String level) {
		setConfigProperty(LOGLEVEL, level);
	}

	public boolean isDisableLogging() {
		final String value = getConfigProperty(DISABLE_LOGGING,
				DISABLE_LOGGING_DEFAULT);
		// The value cannot be null here since the root returns the non-null default; "TRUE" also
		// disables logging.
		if (value.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	public void setDisableLogging(final boolean disableLogging) {
		setConfigProperty(DISABLE_LOGGING, String.valueOf(disableLogging));
	}

	/**
	 * The live Properties of this layer, so changes made through it bypass the null handling of
	 * setConfigProperty.
	 */
	protected Properties getConfiguration() {
		return configuration;
	}

	public static synchronized Configuration getGlobalConfig()
			throws ConfigException {
		// Built once under the class lock; the global object starts empty with the file layer
		// behind it, so values later set on it override file values without changing that layer.
		if (globalConfig == null) {

			globalConfig = new Configuration();
			final PropertyFileConfiguration rootProperty = new PropertyFileConfiguration();
			rootProperty.load("/config.properties");
			globalConfig.insertConfiguration(rootProperty);
		}
		return globalConfig;
	}

	protected void insertConfiguration(final Configuration config) {
		// Splices config between this and its former parent: with global then nothing, inserting
		// the file layer gives global, file; inserting another layer X later gives global, X,
		// file.
		config.setParentConfig(getParentConfig());
		setParentConfig(config);
	}

	protected void setParentConfig(final Configuration config) {
		// Only a direct self-reference is refused; the former parent is no longer asked unless
		// config leads to it.
		if (config == this) {
			throw new IllegalArgumentException(
					"Cannot add myself as parent configuration.");
		}
		parentConfiguration = config;
	}

	protected Configuration getParentConfig() {
		return parentConfiguration;
	}

	public String getLogTarget() {
		// Null when no layer defines the key, since no default is passed.
		return getConfigProperty(LOGTARGET);
	}

	public void setLogTarget(final String logTarget) {
		setConfigProperty(LOGTARGET, logTarget);
	}

	public Enumeration getConfigProperties() {
		// Keys of this layer only; findPropertyKeys includes the parents.
		return configuration.keys();
	}

	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A parent equal to the global configuration is not written, and readObject then attaches
		// whatever getGlobalConfig returns in the reading JVM, building it there if needed. A root
		// layer written while no global configuration exists also compares equal here, both being
		// null.
		if (parentConfiguration == globalConfig) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(parentConfiguration);
		}
	}

	private void readObject(final ObjectInputStream in) throws ConfigException {
		try {
			in.defaultReadObject();
			final boolean readParent = in.readBoolean();
			if (readParent) {
				// Any other parent was written in full, its own parents following by the same
				// rule.
				parentConfiguration = (Configuration) in.readObject();
			} else {
				parentConfiguration = getGlobalConfig();
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	public Iterator findPropertyKeys(final String prefix) {
		// A TreeSet keeps the keys sorted and each only once when several layers define it; the
		// iterator runs over an unmodifiable view, so its remove throws
		// UnsupportedOperationException.
		final TreeSet keys = new TreeSet();
		collectPropertyKeys(prefix, this, keys);
		return Collections.unmodifiableSet(keys).iterator();
	}

	private void collectPropertyKeys(final String prefix, final Configuration config,
			final TreeSet collector) {
		final Enumeration props = config.getConfigProperties();
		while (props.hasMoreElements()) {
			final String key = (String) props.nextElement();
			// An empty prefix matches every key; a null prefix throws NullPointerException.
			if (key.startsWith(prefix)) {
				if (collector.contains(key) == false) {
					collector.add(key);
				}
			}
		}
		if (config.parentConfiguration != null) {
			collectPropertyKeys(prefix, config.parentConfiguration, collector);
		}
	}

	public boolean isLocallyDefined(final String key) {
		return configuration.containsKey(key);
	}

	/**
	 * Return Icon for the class in the parameter
	 * <p>
	 * @param name of the Class
	 * <p>
	 * @return Icon for the class
	 */
	public static Icon getClassIcon(String name) {
		Logger logger=org.apache.log4j.Logger.getLogger(Configuration.class);
		// Null and empty names return null without touching the cache.
		if (name == null || name.length()==0) return null;

		if (icons.containsKey(name)) {
			return icons.get(name);
		}

		ImageIcon icon = null;

		try {
			// Looked up on the class path, e.g. the name Person gives /img/16/Person.png.
			icon = new ImageIcon(Configuration.class.
					getResource("/img/16/"+name +".png"));
		}
		catch (Exception e) {
			icon = null;
		}

		// Stored even when null, so each name is resolved only once and a failed one is not
		// retried.
		icons.put(name, icon);

		return icon;
	}



	/**
	 * Opens an inputstream on the given file, looking first in the file system
	 * and then as a class resource. If the resource is not found, or is not
	 * accessible, a message is shown, and the inputstream will be null.
	 *
	 * @param cls
	 *            calling class instance
	 * @param comp
	 *            calling Component instance
	 * @param filename
	 *            file name String with leading / if in subdirectory
	 * @return InputStream from file in resource
	 */
	static public InputStream openFile(Class cls, Component comp, String filename) {
		InputStream in = null;
		URL configurl;
		Logger logger=Logger.getLogger(Configuration.class);
		try {
			in = new FileInputStream(filename);

		} catch (FileNotFoundException fnfe) {
			logger.warn(fnfe.getLocalizedMessage());
		}

		if(in!= null){
			logger.info("File Resource:" + filename);
			return in;
		}

		// Then as a resource relative to cls's package, and failing that from the class path root
		// with a slash added; getResource only decides which form exists and supplies the URL for
		// the log.
		try {
			configurl = cls.getResource(filename);
			if (configurl != null) {
				in = cls.getResourceAsStream(filename);
				logger.info("Class Resource:" + configurl.toString());
			} else {
				configurl = cls.getResource("/" + filename);
				if (configurl == null) {
					// With a null comp the dialog has no parent component; the caller gets null
					// here and has to check for it.
					JOptionPane.showMessageDialog(
							comp,
							"Resource not found: " + filename,
							"Application Error",
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
				in = cls.getResourceAsStream("/" + filename);
				logger.info("Root Resource:" + configurl.toString());
			}
			if (in == null) {
				JOptionPane.showMessageDialog(
						comp,
						"Resource not accessible: " + filename,
						"Application Error",
						JOptionPane.ERROR_MESSAGE);
				return in;
			} else {
				logger.debug("Resource loaded:" + filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(comp,
					"File not found: " + filename,
					e.getLocalizedMessage(),
					JOptionPane.ERROR_MESSAGE);
		}

		return in;
	}

	/**
	 * Makes the application's home directory (OMS_HOME, else $HOME/holmes) the current
	 * directory of the program, where its settings files are kept.
	 */
	public static void setCurrentDirectory() {
		// Only the user.dir system property changes, set to the home directory's absolute path.
		System.setProperty("user.dir", com.braretro.system.OMSSystem.getAppHomeDir().getAbsolutePath());
	}

	static public InputStream openFile(Class cls, String filename) {

		return openFile(cls, null, filename);

	}
}
