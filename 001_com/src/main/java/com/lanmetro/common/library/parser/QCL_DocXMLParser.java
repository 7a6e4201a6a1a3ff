package com.lanmetro.common.library.parser;

import com.lanmetro.common.library.util.QCL_CommonFunctions;

/** An XML answer of the NAS as a DOM document, with its tag values. */
public class QCL_DocXMLParser extends QCL_CommonFunctions {
    public QCL_DocXMLParser(String xml) {
        super(xml);
    }
}
