package com.lanmetro.common.library.search.udpsearch;

public class QCL_UDPControllPoint {
}
