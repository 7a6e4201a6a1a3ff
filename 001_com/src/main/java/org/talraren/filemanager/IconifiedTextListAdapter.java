package org.talraren.filemanager;

public class IconifiedTextListAdapter {
}
