package com.lanmetro.qdk.qtsudp;

public class QtsUdpRemoteNAS {
}
