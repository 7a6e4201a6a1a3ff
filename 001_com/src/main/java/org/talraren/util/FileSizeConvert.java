package org.talraren.util;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;

/** The file manager's name for the file size rules of QCL_FileSizeConvert. */
public class FileSizeConvert extends QCL_FileSizeConvert {
}
