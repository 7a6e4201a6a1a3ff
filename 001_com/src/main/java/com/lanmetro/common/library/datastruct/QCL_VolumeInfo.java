package com.lanmetro.common.library.datastruct;

public class QCL_VolumeInfo {
}
