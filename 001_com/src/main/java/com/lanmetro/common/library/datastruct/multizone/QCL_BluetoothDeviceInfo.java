package com.lanmetro.common.library.datastruct.multizone;

public class QCL_BluetoothDeviceInfo {
}
