package com.lanmetro.common.library.database;

public class QCL_UploadDatabase {
}
