package com.braretro.util.xml;

import javax.xml.stream.XMLInputFactory;

/**
 * Gives the StAX input factory the importer reads with.
 */
public class MyStAXParser {

	private final XMLInputFactory factory = XMLInputFactory.newInstance();

	public XMLInputFactory getFactory() {
		return factory;
	}
}
