package org.talraren.filemanager.util;

public class MimeTypeParser {
}
