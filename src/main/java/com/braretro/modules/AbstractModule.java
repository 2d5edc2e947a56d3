package com.braretro.modules;

import java.io.InputStream;

import com.braretro.util.ConfigException;

/**
 * A module reads its defaults from the property file named after its class
 * (e.g. DbhFactory.properties) into the shared package configuration; values
 * already set there win.
 */
public abstract class AbstractModule {

	public void configure() throws ConfigException {
		InputStream in = getClass().getResourceAsStream("/" + getClass().getSimpleName() + ".properties");
		if (in != null)
			PackageManager.getInstance().getPackageConfiguration().load(in, false);
	}

	public abstract void initialize() throws ModuleInitializeException;
}
