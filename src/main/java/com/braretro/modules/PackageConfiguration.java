package com.braretro.modules;

import java.util.Properties;

import com.braretro.util.ConfigException;
import com.braretro.util.PropertyFileConfiguration;

/**
 * The shared configuration of the application's modules, filled from property files.
 */
public class PackageConfiguration extends PropertyFileConfiguration {

	public PackageConfiguration() throws ConfigException {
	}

	public Properties getConfiguration() {
		return super.getConfiguration();
	}

	public String toString() {
		return getConfiguration().toString();
	}
}
