package com.lanmetro.common.library.util;

public class QCL_HashUtil {
}
