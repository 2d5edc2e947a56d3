/*
 * A Xerces DOM parser that also records the id of each feature set on it, once each and in
 * first-set order, so the ids can be listed back later.
 */
package com.braretro.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The DOM parser that BraretroDomParser configures; it remembers the features set on it.
 */
public class DOMParserSaveEncoding extends DOMParser {

	private final List<String> features = new ArrayList<String>();

	public void setFeature(String featureId, boolean state) throws SAXNotRecognizedException, SAXNotSupportedException {
		super.setFeature(featureId, state);
		// Recorded only after super.setFeature returns, so a rejected id never enters the list.
		if (!features.contains(featureId))
			features.add(featureId);
	}

	public String[] getFeaturesRecognized() {
		return features.toArray(new String[features.size()]);
	}
}
