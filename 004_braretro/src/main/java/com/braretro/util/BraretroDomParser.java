/*
 * Wraps a Xerces DOM parser, configured once in the constructor, that turns either an in-memory
 * XML string or a URI into a DOM Document. Errors are gathered by an ErrorStorer registered as the
 * parser's error handler. parseXML and parseURI store their input in fields and both go through
 * parse(), which resets stored errors, parses, logs the collected errors and returns the document,
 * or null if an exception escapes. The same parser and error store are reused for every call.
 */
package com.braretro.util;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BraretroDomParser implements GeisaDefines {

	private Document doc;
	private Logger log;
	private DOMParserSaveEncoding parser = new DOMParserSaveEncoding();
	private ErrorStorer errorStorer;
	/**
	 * parse() checks xml first, so a non-null xml wins over systemId; parseURI sets xml to null so
	 * that a previous string does not shadow the URI.
	 */
	private String xml;
	private String systemId;
	private static final String CLASSNAME = "myParser";
	
	public BraretroDomParser() {
		log = Logger.getLogger(getClass());							// create logger for this class

		errorStorer = new ErrorStorer(parser);
		parser.setErrorHandler (errorStorer);						// set error handler to use error storer
		
		setFeatures ( parser, log );
	}

	public DOMParser      getParser()      {return parser;}
	public ErrorStorer    getErrorStorer() {return errorStorer;}
	public String         getSystemId() {return systemId;}

	/**
	 * systemId is left unchanged here, but it is ignored because xml is non-null.
	 */
	public Document parseXML (String xml) {
		this.xml = xml;
		return parse();
	}

	public Document parseURI (String uri) {
		this.xml = null;
		this.systemId = uri;
		return parse();
	}

	private Document parse() {
		try {
			errorStorer.resetErrors();

			// Parse the input
			if ( xml != null ) {
				StringReader sr = new StringReader (xml);
				InputSource iSrc = new InputSource (sr);
				parser.parse ( iSrc );
			}
			else if ( systemId != null ) {
				parser.parse ( systemId );
			}

			// If neither xml nor systemId is set, no parse runs and this returns whatever document
			// the parser already holds.
			doc = parser.getDocument ();

			printErrors(errorStorer, log);				// display errors

			return doc;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			log.debug("Returning null due to Exception ");
			log.debug("Exception: \n"+e);
		}

		return null;
	}

	private static void setFeatures (DOMParser parser, Logger log) {
		try {
			// Node expansion is not deferred, so the tree is built during the parse; the parser
			// continues after fatal errors and accepts Java encoding names.
			parser.setFeature ("http://apache.org/xml/features/dom/defer-node-expansion",    false);
			parser.setFeature ("http://apache.org/xml/features/continue-after-fatal-error",  true);
			parser.setFeature ("http://apache.org/xml/features/allow-java-encodings",  true);
			// do not resolve external entities
			parser.setFeature ("http://xml.org/sax/features/external-general-entities",  false);
			parser.setFeature ("http://xml.org/sax/features/external-parameter-entities",  false);
			log.debug("Parser Features:");
			// All settings share one try block, so a rejected feature skips every setting after
			// it, including the entity settings.
			for (int f=0; f<parser.getFeaturesRecognized().length; f++)
				log.debug("\t\t"+parser.getFeaturesRecognized()[f]);
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private static void printErrors (ErrorStorer errorStorer, Logger log) {
		if (errorStorer != null && errorStorer.getErrorNodes() != null && errorStorer.getErrorNodes().size()>0)
			log.debug("Printing Parse Errors\n"+getErrorsString(errorStorer));
		else
			log.debug("No Parse Errors ");
	}

	/**
	 * Concatenates one "NODE=..., ERROR=..." entry per stored error, with no separator, in
	 * Hashtable enumeration order. For example, two errors give "NODE=a, ERROR=xNODE=b, ERROR=y".
	 * Returns an empty string for a null store or no errors.
	 */
	public static String getErrorsString (ErrorStorer errorStorer) {
		String S = "";
		if (errorStorer != null && errorStorer.getErrorNodes() != null && errorStorer.getErrorNodes().size()>0) {
			Hashtable errors = errorStorer.getErrorNodes();
			for ( Enumeration keys=errors.keys(); keys.hasMoreElements(); ) {
				Node node = (Node)keys.nextElement();
				S += "NODE="+node.getNodeName()+", ERROR="+ ((ParseError)errors.get(node)).getMsg();
			}
		}
		return S;
	}

	/**
	 * Reports the errors held by this instance's own store.
	 */
	public String getErrorsString () {
		return getErrorsString ( errorStorer );
	}
}
