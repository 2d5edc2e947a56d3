package com.braretro.util;

import com.braretro.modules.PackageManager;

import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {
	protected static final String BUNDLE_NAME = "messages";
	protected static ResourceBundle rsrc;
    public static boolean lang_ok = false;
    
	protected Messages() {}

	/**
	 * Loads the bundle for the configured language, unless it is already loaded for it.
	 * @param bundle the currently loaded bundle, or null
	 * @param sBundle the bundle base name
	 */
	protected static ResourceBundle initResource(ResourceBundle bundle, String sBundle) throws Exception {
		// Once a language is configured, a loaded bundle is reused. Until then, the configuration
		// is read again on every call.
		if (bundle == null || !lang_ok) {
			try {
				Configuration config = PackageManager.getInstance().getPackageConfiguration();
				String lang = config.getConfigProperty("lang");
				String country = config.getConfigProperty("country");
				
				if (lang == null) {
					if (bundle != null) 
						return bundle;
					else
						bundle = ResourceBundle.getBundle(sBundle);
				}
				else {
					// The flag is set before loading, so if this bundle fails the fallback bundle
					// is kept and never retried.
					Messages.lang_ok = true;
					// A missing country defaults to the upper-cased language, so "fr" becomes
					// fr_FR.
					Locale locale = new Locale(lang, country!=null?country:lang.toUpperCase());
					bundle = ResourceBundle.getBundle(sBundle, locale);
				}
			} catch (Exception e) {
				try {
					bundle = ResourceBundle.getBundle(sBundle);
				} catch (Exception e1) {
					// If this also fails, the exception reaches getString(), which returns the key
					// between '!'.
					Locale locale = new Locale("EN","US");
					bundle = ResourceBundle.getBundle(sBundle, locale);
				}
			}
		} 
		return bundle;
	}
	/**
	 * Returns a string from the bundle, or the key between '!' if it is not available
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		try {
			rsrc = initResource(rsrc, BUNDLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return '!' + key + '!'; // We couldn't find a bundle at all
		}
		return getString(rsrc, key);
	}
	public static String getString(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			 return '!' + key + '!';
		}
	}
}
