package com.lanmetro.common.library.search.udp.protocol;

import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

/** The NAS search packet format, as the login code names it. */
public class QCL_Protocols extends QtsUdpProtocols {
}
