/*
 * Makes every SAX parser created in the tests namespace-aware, as Android's is, by wrapping the
 * JDK's default factory. The constructor turns namespace awareness on for both the wrapped factory
 * and this one, and callers cannot turn it off. Parsers and features come from the wrapped
 * factory; validation is set on both.
 */
package com.obvono.learningtools;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Under Robolectric javax.xml is the JDK's, whose SAX parser is not namespace-aware as Android's is;
 * the SVG library matches element names by local name. Registered for the tests in
 * META-INF/services/javax.xml.parsers.SAXParserFactory.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance takes the JDK's built-in factory, so this class is not found again
     * through the service registration it serves.
     */
    private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        delegate.setNamespaceAware(true);
        // Sets this factory's own flag too, so isNamespaceAware reports true.
        super.setNamespaceAware(true);
    }

    /**
     * Ignores the requested value, so a caller asking for false still gets namespace-aware
     * parsers.
     */
    @Override
    public void setNamespaceAware(boolean awareness) {
    }

    @Override
    public void setValidating(boolean validating) {
        // Set on both, so isValidating reports the value that the created parsers actually use.
        super.setValidating(validating);
        delegate.setValidating(validating);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return delegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return delegate.getFeature(name);
    }
}
