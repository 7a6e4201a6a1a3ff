package com.lanmetro.common.library.login;

public class QCL_CloudInfo {
}
