package com.lanmetro.common.library.parser;

/**
 * A handler that QCL_SaxXMLParser tells of each element: at its start (value is "") and at its end
 * (value is the element's text, trimmed).
 */
public interface QCL_BaseSaxXMLParser {
    void parserStartElement(String uri, String localName, String qName, String value);

    void parserEndElement(String uri, String localName, String qName, String value);
}
