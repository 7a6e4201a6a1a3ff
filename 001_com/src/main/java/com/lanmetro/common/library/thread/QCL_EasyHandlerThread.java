package com.lanmetro.common.library.thread;

public class QCL_EasyHandlerThread {
}
