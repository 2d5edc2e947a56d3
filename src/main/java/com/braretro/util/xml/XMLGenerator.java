/*
 * Serializes SAX events as indented UTF-8 XML onto the given writer. Callers call start, send
 * their content events to the handler from getHd, then call end to finish the document.
 */
package com.braretro.util.xml;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * Writes XML to a writer through SAX events sent to getHd().
 */
public class XMLGenerator {

	private final TransformerHandler hd;

	public XMLGenerator(Writer writer) throws TransformerConfigurationException {
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		hd = tf.newTransformerHandler();
		hd.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		hd.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
		// The result must be set before startDocument reaches the handler, which setting it in the
		// constructor guarantees.
		hd.setResult(new StreamResult(writer));
	}

	public void start() throws SAXException {
		hd.startDocument();
	}

	public void end() throws SAXException {
		hd.endDocument();
	}

	public TransformerHandler getHd() {
		return hd;
	}
}
