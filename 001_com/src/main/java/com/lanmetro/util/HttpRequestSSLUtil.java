package com.lanmetro.util;

public class HttpRequestSSLUtil {
}
