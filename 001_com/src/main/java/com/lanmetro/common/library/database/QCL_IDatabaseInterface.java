package com.lanmetro.common.library.database;

public interface QCL_IDatabaseInterface {
}
