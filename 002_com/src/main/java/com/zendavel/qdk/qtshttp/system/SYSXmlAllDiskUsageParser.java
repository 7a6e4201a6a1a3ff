/*
 * Builds the lists of volumes, volume-usage records and per-share folder usage found in a
 * disk-usage XML reply, plus a storage_v2 flag, from SAX-style start and end callbacks. A start
 * tag for volume, volumeUse or folder_element opens a fresh record and raises its in-flag. Field
 * tags are copied into whichever record is open when they close, and the record's own closing tag
 * appends it to its list. Tag names match case-insensitively, and callbacks with a null value or
 * name are ignored. Lists stay null until their first record starts, so the getters may return
 * null.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class SYSXmlAllDiskUsageParser implements QCL_BaseSaxXMLParser {
    /**
     * Set from the last storage_v2 tag seen; only the exact text "1" makes it true.
     */
    private boolean isStorageV2 = false;
    private ArrayList<VolumeInfo> volumeList = null;
    /**
     * The three in-flags say which record is open, and they decide which fields a closing tag may
     * write to.
     */
    private boolean inVolume = false;
    private VolumeInfo volumeInfo = null;
    
    private ArrayList<VolumeUseInfo> volumeUseList = null;
    private boolean inVolumeUse = false;
    private VolumeUseInfo volumeUseInfo = null;
    
    /**
     * Holds the folder elements of the volumeUse being parsed; it is handed to that record when
     * volumeUse closes and is then swapped for a new list.
     */
    private ArrayList<FolderElement> folderElementList = null;
    private boolean inFolderElement = false;
    private FolderElement folderElementInfo = null;

    /**
     * Only opens records; all field values come from the end callbacks. It needs a non-null value
     * as well as a name, so a start event without a value opens nothing.
     */
    public void parserStartElement(String uri, String localName, String qName, String value) {
        if(value != null && localName != null) {
            if(localName.equalsIgnoreCase("volume")) {
                inVolume = true;
                // Created lazily, so a reply with no volume tags leaves getVolumeList returning
                // null.
                if(volumeList == null) {
                    volumeList = new ArrayList<VolumeInfo>();
                }
                volumeInfo = new VolumeInfo();
            }else if(localName.equalsIgnoreCase("volumeUse")) {
                inVolumeUse = true;
                if(volumeUseList == null) {
                    volumeUseList = new ArrayList<VolumeUseInfo>();
                }
                volumeUseInfo = new VolumeUseInfo();
            }else if(localName.equalsIgnoreCase("folder_element")) {
                inFolderElement = true;
                if(folderElementList == null) {
                    folderElementList = new ArrayList<FolderElement>();
                }
                folderElementInfo = new FolderElement();
            }
            
        }
    }

    public void parserEndElement(String uri, String localName, String qName, String value) {
        if(value != null && localName != null) {
            if(localName.equalsIgnoreCase("storage_v2")) {
                if(value.equals("1")) {
                    setStorageV2(true);
                }else {
                    setStorageV2(false);
                }
                
            }else if(localName.equalsIgnoreCase("volumeValue")) {
                // Both record kinds use volumeValue; when a volume and a volumeUse are open
                // together, the volume takes it.
                if(inVolume) {
                    volumeInfo.setVolumeValue(value);
                }else if(inVolumeUse) {
                    volumeUseInfo.setVolumeValue(value);
                }
            }else if(localName.equalsIgnoreCase("volumeStat")) {
                if(inVolume) {
                    volumeInfo.setVolumeStat(value);
                }
            }else if(localName.equalsIgnoreCase("volumeDisks")) {
                if(inVolume) {
                    volumeInfo.setVolumeDisks(value);
                }
            }else if(localName.equalsIgnoreCase("volumeStatus")) {
                if(inVolume) {
                    volumeInfo.setVolumeStatus(value);
                }
            }else if(localName.equalsIgnoreCase("Progress")) {
                if(inVolume) {
                    volumeInfo.setProgress(value);
                }
            }else if(localName.equalsIgnoreCase("fstype")) {
                if(inVolume) {
                    volumeInfo.setFstype(value);
                    
                }
            }else if(localName.equalsIgnoreCase("volumeLabel")) {
                if(inVolume) {
                    volumeInfo.setVolumeLabel(value);
                }
            }else if(localName.equalsIgnoreCase("total_size")) {
                if(inVolumeUse) {
                    volumeUseInfo.setTotal_size(value);
                }
            }else if(localName.equalsIgnoreCase("free_size")) {
                if(inVolumeUse) {
                    volumeUseInfo.setFree_size(value);
                }
            }else if(localName.equalsIgnoreCase("others_size")) {
                if(inVolumeUse) {
                    volumeUseInfo.setOthers_size(value);
                }
            }else if(localName.equalsIgnoreCase("found_quota")) {
                if(inVolumeUse) {
                    volumeUseInfo.setFound_quota(value);
                }
            }else if(localName.equalsIgnoreCase("sharename")) {
                // Folder fields need both flags, because folder_element records only count when
                // nested inside a volumeUse.
                if(inVolumeUse && inFolderElement) {
                    folderElementInfo.setSharename(value);
                }
            }else if(localName.equalsIgnoreCase("used_size")) {
                if(inVolumeUse && inFolderElement) {
                    folderElementInfo.setUsed_size(value);
                }
            }else if(localName.equalsIgnoreCase("type")) {
                // A type tag outside a folder element is dropped.
                if(inVolumeUse && inFolderElement) {
                    folderElementInfo.setType(value);
                }
            }else if(localName.equalsIgnoreCase("volume")) {
                if(inVolume) {
                    volumeList.add(volumeInfo);
                    inVolume = false;
                }
            }else if(localName.equalsIgnoreCase("volumeUse")) {
                // Skipped while a folder element is still open, so an unclosed folder_element
                // stops the volumeUse from being saved.
                if(inVolumeUse && !inFolderElement) {
                    // The list is attached by reference and then replaced, so each volumeUse keeps
                    // its own folders. Two folders under the first volumeUse give it a list of
                    // size 2, and the next volumeUse starts from an empty list. If no
                    // folder_element came before the first volumeUse closes, that record gets
                    // null.
                    volumeUseInfo.setFolderElementList(folderElementList);
                    volumeUseList.add(volumeUseInfo);
                    inVolumeUse = false;
                    folderElementList = new ArrayList<FolderElement>();
                }
            }else if(localName.equalsIgnoreCase("folder_element")) {
                // Both flags are checked, so a stray closing folder_element outside a volumeUse
                // adds nothing.
                if(inVolumeUse && inFolderElement) {
                    folderElementList.add(folderElementInfo);
                    inFolderElement = false;
                }
            }
        }
        
    }

    public boolean isStorageV2() {
        return isStorageV2;
    }

    public void setStorageV2(boolean isStorageV2) {
        this.isStorageV2 = isStorageV2;
    }

    public ArrayList<VolumeInfo> getVolumeList() {
        return volumeList;
    }

    public void setVolumeList(ArrayList<VolumeInfo> volumeList) {
        this.volumeList = volumeList;
    }

    /**
     * The flag and current-record setters let a caller change parser state between callbacks,
     * which changes where later values are written.
     */
    public boolean isInVolume() {
        return inVolume;
    }

    public void setInVolume(boolean inVolume) {
        this.inVolume = inVolume;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }

    public void setVolumeInfo(VolumeInfo volumeInfo) {
        this.volumeInfo = volumeInfo;
    }

    public ArrayList<VolumeUseInfo> getVolumeUseList() {
        return volumeUseList;
    }

    public void setVolumeUseList(ArrayList<VolumeUseInfo> volumeUseList) {
        this.volumeUseList = volumeUseList;
    }

    public boolean isInVolumeUse() {
        return inVolumeUse;
    }

    public void setInVolumeUse(boolean inVolumeUse) {
        this.inVolumeUse = inVolumeUse;
    }

    public VolumeUseInfo getVolumeUseInfo() {
        return volumeUseInfo;
    }

    public void setVolumeUseInfo(VolumeUseInfo volumeUseInfo) {
        this.volumeUseInfo = volumeUseInfo;
    }

    public ArrayList<FolderElement> getFolderElementList() {
        return folderElementList;
    }

    public void setFolderElementList(ArrayList<FolderElement> folderElementList) {
        this.folderElementList = folderElementList;
    }

    public boolean isInFolderElement() {
        return inFolderElement;
    }

    public void setInFolderElement(boolean inFolderElement) {
        this.inFolderElement = inFolderElement;
    }

    public FolderElement getFolderElementInfo() {
        return folderElementInfo;
    }

    public void setFolderElementInfo(FolderElement folderElementInfo) {
        this.folderElementInfo = folderElementInfo;
    }

}
