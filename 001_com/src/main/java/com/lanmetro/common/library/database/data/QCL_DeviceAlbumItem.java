package com.lanmetro.common.library.database.data;

public class QCL_DeviceAlbumItem {
}
