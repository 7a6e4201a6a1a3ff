package com.zendavel.qdk.qtshttp.videostationpro;

public class VSXmlBookmarkListParser {
}
