package com.lanmetro.qdk.qtsudp.protocol;

public class QtsUdpProtocols {
}
