package com.lanmetro.common.library.boxremoteserver;

public class QCL_BoxServerUtil {
}
