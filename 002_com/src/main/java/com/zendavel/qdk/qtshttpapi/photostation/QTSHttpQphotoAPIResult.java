package com.zendavel.qdk.qtshttpapi.photostation;

import com.lanmetro.common.library.datastruct.multizone.QCL_PhotoPlayListItem;

import java.util.ArrayList;

/**
 * The answer of a photo station call that returns a list: the writable folders of the folder
 * settings, the faces of a photo, the camera makers, the tags, or a player's play list.
 */
public class QTSHttpQphotoAPIResult {
    private ArrayList<String> xmlFileList = new ArrayList<String>();
    private ArrayList<FaceItem> xmlFaceItemList = new ArrayList<FaceItem>();
    private ArrayList<String> xmlCameraBrandList = new ArrayList<String>();
    private ArrayList<String> xmlTagList = new ArrayList<String>();
    private ArrayList<QCL_PhotoPlayListItem> dmcListContent = null;

    /** The folders of the folder settings that the user may write to. */
    public ArrayList<String> getXmlFodlerSettingList() {
        return xmlFileList;
    }

    public void setXmlFileList(ArrayList<String> xmlFileList) {
        this.xmlFileList = xmlFileList;
    }

    public ArrayList<FaceItem> getXmlFaceItemList() {
        return xmlFaceItemList;
    }

    public void setXmlFaceItemList(ArrayList<FaceItem> xmlFaceItemList) {
        this.xmlFaceItemList = xmlFaceItemList;
    }

    public ArrayList<String> getXmlCameraBrandList() {
        return xmlCameraBrandList;
    }

    public void setXmlCameraBrandList(ArrayList<String> xmlCameraBrandList) {
        this.xmlCameraBrandList = xmlCameraBrandList;
    }

    public ArrayList<String> getXmlTagList() {
        return xmlTagList;
    }

    public void setXmlTagList(ArrayList<String> xmlTagList) {
        this.xmlTagList = xmlTagList;
    }

    public ArrayList<QCL_PhotoPlayListItem> getDMCListContent() {
        return dmcListContent;
    }

    public void setDMCListContent(ArrayList<QCL_PhotoPlayListItem> dmcListContent) {
        this.dmcListContent = dmcListContent;
    }
}
