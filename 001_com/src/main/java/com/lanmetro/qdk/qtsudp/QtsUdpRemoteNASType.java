package com.lanmetro.qdk.qtsudp;

public class QtsUdpRemoteNASType {
}
