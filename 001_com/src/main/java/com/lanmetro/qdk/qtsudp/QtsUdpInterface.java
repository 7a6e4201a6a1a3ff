package com.lanmetro.qdk.qtsudp;

public interface QtsUdpInterface {
}
