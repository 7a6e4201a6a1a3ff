package com.lanmetro.common.library.parser;

public interface QCL_BaseSaxXMLParser {
}
