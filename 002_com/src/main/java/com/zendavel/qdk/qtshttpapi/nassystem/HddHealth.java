package com.zendavel.qdk.qtshttpapi.nassystem;

import com.zendavel.qdk.qtshttp.system.DiskInfo;

/** One disk's health as XMLGettersSettersHddHealth reads it: the fields of DiskInfo. */
public class HddHealth extends DiskInfo {
}
