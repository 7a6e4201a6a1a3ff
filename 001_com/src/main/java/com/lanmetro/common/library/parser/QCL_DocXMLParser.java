package com.lanmetro.common.library.parser;

public class QCL_DocXMLParser {
}
