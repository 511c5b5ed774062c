package com.sylevia.squore.core.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stops the parse at the first error, so that a document that breaks its schema is refused.
 * Warnings do not stop it.
 */
public class DraconianErrorHandler implements ErrorHandler {

	@Override
	public void warning(SAXParseException exception) {
		// not an error: the parse goes on
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
