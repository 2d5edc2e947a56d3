/*
 * A serializable, cloneable string-keyed map of configuration values, plus a separate sorted set
 * of marked names. Values and marks are independent: a name can be marked without having a value,
 * keys() merges both, and clear() empties only the values.
 */
package com.braretro.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class implements the inner Properties object used in Configuration object.
 * <p>
 * Functionality: Implements a map. It's a replacement for the java.util.Properties class.
 * Property names can also be marked; marked names are listed by keys().
 * <p>
 * dependencies: none
 * 
 **/
public class ConfigurationProperties implements Serializable, Cloneable {
	private HashMap properties;
	private TreeSet markedProperties;

	/**
	 * Copies the value map, sharing the same value objects, but starts with no marked names.
	 */
	public ConfigurationProperties(ConfigurationProperties props) {
		properties = new HashMap(props.properties);
		markedProperties = new TreeSet();
	}

	public ConfigurationProperties() {
		properties = new HashMap();
		markedProperties = new TreeSet();
		markedProperties = new TreeSet();
	}

	/**
	 * A null value removes the key, so the map never stores null and get(key, default) returns the
	 * default for it.
	 */
	public void put (String key, Object value) {
		if (value == null) {
			properties.remove (key);
		}
		else {
			properties.put (key, value);
		}
	}

	public Object get (String key) {
		return properties.get(key);
	}

	public Object get (String key, Object defaultValue) {
		Object o = properties.get(key);
		if (o == null) {
			return defaultValue;
		}
		else {
			return o;
		}
	}

   /**
    * Builds a fresh sorted set: values {b, a} plus marked {c, a} iterate as a, b, c. Removing
    * through the iterator does not change this object.
    */
   public Iterator keys() {
		TreeSet list = new TreeSet();
		list.addAll ((Collection) properties.keySet());
		list.addAll (markedProperties);
		return list.iterator();
	}

	public void clear() {
		properties.clear();
	}

	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	/**
	 * Both containers are copied, so the clone's values and marks change independently of the
	 * original; the value objects themselves are shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		ConfigurationProperties p = (ConfigurationProperties)super.clone ();
		p.properties = (HashMap)properties.clone();
		p.markedProperties = (TreeSet)markedProperties.clone();
		return p;
	}

   public void setMarked (String property, boolean marked) {
		if (marked)
			markedProperties.add(property);
		else
			markedProperties.remove(property);
	}

	public boolean isMarked (String property) {
		return markedProperties.contains(property);
	}

	public boolean containsMarkedProperties() {
		if (!markedProperties.isEmpty()) {
			return true;
		}
		else {
			return false;
		}
	}
}
