package com.lanmetro.common.library.database.util;

public class QCL_DatabaseUtil {
}
