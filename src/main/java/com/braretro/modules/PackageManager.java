package com.braretro.modules;

import com.braretro.util.ConfigException;

/**
 * Holds the one package configuration that every module of the application shares.
 */
public class PackageManager {

	private static PackageManager instance;
	private PackageConfiguration packageConfiguration;

	public static synchronized PackageManager getInstance() {
		if (instance == null)
			instance = new PackageManager();
		return instance;
	}

	public synchronized PackageConfiguration getPackageConfiguration() throws ConfigException {
		if (packageConfiguration == null)
			packageConfiguration = new PackageConfiguration();
		return packageConfiguration;
	}
}
