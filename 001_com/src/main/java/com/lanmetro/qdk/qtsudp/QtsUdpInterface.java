package com.lanmetro.qdk.qtsudp;

/** A search for the NAS devices of the local network. */
public interface QtsUdpInterface {
    boolean startSearchNAS();

    boolean stopSearchNAS();

    QtsUdpRemoteNASType GetRemoteNASType(QtsUdpRemoteNAS device);
}
