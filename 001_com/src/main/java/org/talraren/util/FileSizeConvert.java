package org.talraren.util;

public class FileSizeConvert {
}
