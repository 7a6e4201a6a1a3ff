// Stand-in for org.videolan.libvlc.ExternalLibVLC of the LibVLC Android library (which no served
// package provides): whether an extra codec pack of the native engine is installed. The
// stand-in engine has none.
package org.videolan.libvlc;

public class ExternalLibVLC {
    public static boolean isSupported() {
        return false;
    }
}
