/*
 * Turns an XML string, a URI or a file into a DOM Document through one reused Xerces-based parser
 * that is configured once at construction. parseXML and parseURI store their input in fields and
 * share the private parse. That method clears stored errors, prefers the string over the system
 * ID, logs what the ErrorStorer collected and returns null instead of throwing. parseFile skips
 * the reset and the logging, and lets SAXException and IOException escape.
 */
package com.braretro.util.xml;

import com.braretro.util.GeisaDefines;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser class that encapsulates setting the various parser settings uses by
 * GEISA
 * 
 * 
 * 
 */
public class BraretroDomParser implements GeisaDefines {

	/**
	 * Holds the document from the last successful parse; a failed parse leaves the earlier one
	 * here.
	 */
	private Document doc = null;
	private Logger log;

	/**
	 * Every call reuses this parser, so its features and error handler stay as the constructor set
	 * them.
	 */
	private DOMParserSaveEncoding parser = new DOMParserSaveEncoding();

	private ErrorStorer errorStorer;

	private String xml;

	private String systemId;

	private static final String CLASSNAME = "myParser";

	/**
	 * Constructor for BraretroDomParser
	 */
	public BraretroDomParser() {
		log = Logger.getLogger(this.getClass());
		// The storer is built around the same parser and registered as its error handler, so
		// problems found while parsing are reported to it.
		errorStorer = new ErrorStorer(parser);
		parser.setErrorHandler(errorStorer);
		setFeatures(parser, log);
	}

	/**
	 * @return DOMParser
	 */
	public DOMParser getParser() {
		return parser;
	}

	/**
	 * @return ErrorStorer
	 */
	public ErrorStorer getErrorStorer() {
		return errorStorer;
	}

	/**
	 * @return String - system ID (i.e. the filename)
	 */
	public String getSystemId() {
		return this.systemId;
	}

	/**
	 * @param xml
	 * @return Document
	 */
	public Document parseXML(String xml) {

		this.xml = xml;
		Document ret = parse();

		return ret;
	}

	/**
	 * @param uri
	 * @return Document
	 */
	public Document parseURI(String uri) {
		this.systemId = uri;
		// an XML string from an earlier call would otherwise take precedence
		this.xml = null;
		return parse();

	}

	/**
	 * @param f
	 * @return Document
	 */
	public Document parseFile(File f) throws SAXException, IOException {

		FileReader fr = new FileReader(f);
		try {
			InputSource iSrc = new InputSource(fr);
			parser.parse(iSrc);
			// The reader is closed in the finally block even when parsing throws.
			doc = parser.getDocument();
			return doc;
		} finally {
			fr.close();
		}
	}

	private Document parse() {
		try {
			// Cleared first so errors from an earlier call are not reported with this one.
			errorStorer.resetErrors();
			if (xml != null) {
				StringReader sr = new StringReader(xml);
				InputSource iSrc = new InputSource(sr);
				parser.parse(iSrc);
			} else {
				// With neither input set, nothing is parsed and whatever getDocument currently
				// yields is returned.
				if (systemId != null) {
					parser.parse(systemId);
				}
			}
			doc = parser.getDocument();

			printErrors(errorStorer, log);
			return doc;
		} catch (Exception e) {
			// Any exception is printed and logged, then turned into a null result.
			e.printStackTrace();
			log.debug("Returning null due to Exception ");
			log.debug("Exception: \n" + e);
			return null;
		}
	}

	private static void setFeatures(DOMParserSaveEncoding parser, Logger log) {
		// One try covers every setting, so once a feature is rejected, the later ones and the
		// feature log are skipped.
		try {
			parser
					.setFeature(
							"http://apache.org/xml/features/dom/defer-node-expansion",
							false);
			// Parsing continues past fatal errors, so later problems still reach the error handler
			// instead of ending the parse.
			parser.setFeature(
					"http://apache.org/xml/features/continue-after-fatal-error",
					true);
			parser.setFeature(
					"http://apache.org/xml/features/allow-java-encodings", true);
			// do not resolve external entities
			parser.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			
			log.debug("Parser Features:");
			for (int f = 0; f < parser.getFeaturesRecognized().length; f++) {
				log.debug("\t\t" + parser.getFeaturesRecognized()[f]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void printErrors(ErrorStorer errorStorer, Logger log) {
		// A null storer, a null table or an empty table all count as no errors.
		if (errorStorer == null || errorStorer.getErrorNodes() == null
				|| errorStorer.getErrorNodes().size() <= 0)
			log.debug("No Parse Errors ");
		else {
			log.debug("Printing Parse Errors\n" + getErrorsString(errorStorer));
		}
	}

	/**
	 * Joins each entry as NODE=name, ERROR=message with no separator, in the Hashtable's
	 * unspecified key order. Two errors give NODE=a, ERROR=xNODE=b, ERROR=y. Null or empty storage
	 * gives an empty string.
	 */
	public static String getErrorsString(ErrorStorer errorStorer) {
		String S = "";
		if (errorStorer == null || errorStorer.getErrorNodes() == null
				|| errorStorer.getErrorNodes().size() <= 0)
			return S;
		else {

			Hashtable errors = errorStorer.getErrorNodes();
			for (Enumeration keys = errors.keys(); keys.hasMoreElements();) {
				// Keys are DOM nodes, so each node contributes at most one error.
				Node node = (Node) keys.nextElement();
				ParseError pe = (ParseError) errors.get(node);
				S += "NODE=" + node.getNodeName() + ", ERROR=" + pe.getMsg();
			}
			return S;
		}
	}

	public String getErrorsString() {
		return BraretroDomParser.getErrorsString(this.errorStorer);
	}

}
