package com.lanmetro.common.library.startupwizard;

public class QCL_RegionUtil {
}
