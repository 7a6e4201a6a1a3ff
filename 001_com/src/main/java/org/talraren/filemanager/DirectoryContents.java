package org.talraren.filemanager;

import java.util.List;

/** What a directory scan found: its folders, files and storage roots, and whether it holds .nomedia. */
public class DirectoryContents {
    public List<IconifiedText> listDir;
    public List<IconifiedText> listFile;
    public List<IconifiedText> listSdCard;
    public boolean noMedia;
}
