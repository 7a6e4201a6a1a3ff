package com.lanmetro.qdk.qtsudp;

/** What kind of device answered a search. */
public enum QtsUdpRemoteNASType {
    QTS_UDP_NAS_TYPE_UNKNOWN,
    QTS_UDP_NAS_TYPE_NAS,
    QTS_UDP_NAS_TYPE_QGENIE
}
