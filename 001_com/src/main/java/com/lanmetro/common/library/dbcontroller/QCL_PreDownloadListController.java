package com.lanmetro.common.library.dbcontroller;

public class QCL_PreDownloadListController {
}
