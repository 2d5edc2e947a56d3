/*
 * Serializes the held DOM document to an indented string through a default JAXP identity
 * transformer; any failure surfaces as IllegalStateException.
 */
package com.braretro.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document back to text.
 */
public class DOMWriter {

	private final Document doc;

	public DOMWriter(Document doc) {
		this.doc = doc;
	}

	public String getText() {
		try {
			StringWriter sw = new StringWriter();
			// The factory and transformer are built anew on each call, so no transformer state
			// carries over between calls.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
