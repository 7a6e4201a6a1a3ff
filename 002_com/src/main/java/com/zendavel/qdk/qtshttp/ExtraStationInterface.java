package com.zendavel.qdk.qtshttp;

/** What every station client offers beside its own calls. */
public interface ExtraStationInterface {
    /**
     * Points later requests at another address. isSecureConnection picks which port slot
     * (secure or plain) takes portNum.
     */
    void updateHostNameAndPort(String hostName, boolean isSecureConnection, int portNum);
}
