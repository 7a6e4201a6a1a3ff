/*
 * Stand-in for the cloud link relay tunnel (the peer-to-peer and relay connection to a NAS behind
 * the cloud service). The relay can't be had here: no tunnel is ever opened, so the connection
 * mode is always -1 (none). The singleton's users are counted as in the real wrapper.
 */
package com.zendavel.tutkcontroller;

public class TutkTunnelWrapper {
    private static TutkTunnelWrapper sInstance = null;
    private static int sUsers = 0;

    private TutkTunnelWrapper() {
    }

    public static synchronized TutkTunnelWrapper acquireSingletonObject() {
        if (sInstance == null) {
            sInstance = new TutkTunnelWrapper();
        }
        sUsers++;
        return sInstance;
    }

    public static synchronized TutkTunnelWrapper getSingletonObject() {
        if (sInstance == null) {
            sInstance = new TutkTunnelWrapper();
        }
        return sInstance;
    }

    public static synchronized void releaseSingletonObject() {
        if (sUsers > 0 && --sUsers == 0 && sInstance != null) {
            sInstance.disconnectAll();
            sInstance = null;
        }
    }

    /** -1: no tunnel, 0: peer to peer, 1: relay, 2: LAN. */
    public int getTUTKConnectionMode() {
        return -1;
    }

    public void disconnectAll() {
    }
}
