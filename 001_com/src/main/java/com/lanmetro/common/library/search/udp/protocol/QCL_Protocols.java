package com.lanmetro.common.library.search.udp.protocol;

public class QCL_Protocols {
}
