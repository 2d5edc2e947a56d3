package com.braretro.util;

import com.braretro.syslog.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyFileConfiguration extends Configuration {

	public PropertyFileConfiguration() throws ConfigException {
	}
	/** Load a set of properties from a classpath resource.
	 */
	public void load(String fileName) {
		// Resolved relative to this class's package unless the name starts with '/'. A missing
		// resource is only logged.
		InputStream in=getClass().getResourceAsStream(fileName);
		
		if (in!=null) {
		    load(in);
		} else {
		    Log.error("Report configuration file not found: "+fileName);
		}
	}

	/** Load a set of properties from a file.
	 * @param filename The filename of the configuration file that should be loaded.
	 * @param overwrite Indicates if the current value of the properties should be replaced from the values in this file or not.
	 */
	public void  load(Class c,String filename, boolean overwrite) {
		load(openFile(c,filename),overwrite);
	}

	/** Load a set of properties from a stream.
	 * @param in The stream to load from.
	 */
	public void load(InputStream in) {
		load(in,true);
	}

	/**
	 * Without overwrite, only keys absent from the current configuration are added, and existing
	 * values win.
	 */
	public void load(InputStream in, boolean overwriteCurrentProperties) {
		BufferedInputStream bin;
		if (in==null) throw new NullPointerException();

		try {
			bin = new BufferedInputStream(in);
			Properties p = new Properties();
			p.load(bin);
			if (!overwriteCurrentProperties) {
				Properties currentProps = getConfiguration();
				Enumeration newKeys = p.keys();

				while (newKeys.hasMoreElements()) {
					Object newKey = newKeys.nextElement();
					if (!currentProps.containsKey(newKey)) {
						getConfiguration().put(newKey, p.get(newKey));
					}
				}
			} else {
				getConfiguration().putAll(p);
			}
			// The stream is closed whether or not reading succeeds. An IOException is logged as a
			// warning and not rethrown.
			bin.close();
		} catch (IOException ioe) {
			Log.warn("Unable to read configuration");
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void  save(String filename) throws IOException {
		FileOutputStream out = new FileOutputStream(filename);
		try {
			save(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Closes the stream passed in. Properties.store also writes a date comment line.
	 */
	public void  save(OutputStream out) throws IOException {
		Properties p = getConfiguration();
		p.store(out,"");
		out.close();
	}
}
