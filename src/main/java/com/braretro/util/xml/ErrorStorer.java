/*
 * Error handler that keeps SAX errors and fatal errors in a table keyed by the DOM node being
 * built when each arrived, dropping warnings. resetErrors replaces the table rather than clearing
 * it, so a table fetched earlier keeps its entries.
 */
package com.braretro.util.xml;

import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Keeps the parser's errors by the DOM node that was being built when each was reported (the
 * document node when none is current).
 */
public class ErrorStorer implements ErrorHandler {

	private static final String CURRENT_NODE = "http://apache.org/xml/properties/dom/current-element-node";

	private final DOMParser parser;
	private Hashtable<Node, ParseError> errorNodes = new Hashtable<Node, ParseError>();

	public ErrorStorer(DOMParser parser) {
		this.parser = parser;
	}

	public Hashtable<Node, ParseError> getErrorNodes() {
		return errorNodes;
	}

	public Object getError(Node node) {
		return errorNodes.get(node);
	}

	public void resetErrors() {
		errorNodes = new Hashtable<Node, ParseError>();
	}

	public void warning(SAXParseException e) {
	}

	public void error(SAXParseException e) {
		store(e);
	}

	public void fatalError(SAXParseException e) {
		store(e);
	}

	private void store(SAXParseException e) {
		Node node = null;
		try {
			// If the property cannot be read, or is null, the document node is used; with no
			// document yet the error is dropped.
			node = (Node) parser.getProperty(CURRENT_NODE);
		} catch (Exception ignored) {
		}
		if (node == null)
			node = parser.getDocument();
		if (node != null)
			errorNodes.put(node, new ParseError(e.getMessage(), e.getLineNumber()));
	}
}
