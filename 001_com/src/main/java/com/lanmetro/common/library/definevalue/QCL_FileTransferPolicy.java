package com.lanmetro.common.library.definevalue;

public class QCL_FileTransferPolicy {
}
