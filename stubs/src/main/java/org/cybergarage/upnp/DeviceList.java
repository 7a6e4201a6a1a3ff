// Stand-in for the device list of the CyberLink UPnP library, which no registry here serves.
// The NAS search names the type for a UPnP search that it never starts; this holds no devices
// until something adds them.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Object> {
}
