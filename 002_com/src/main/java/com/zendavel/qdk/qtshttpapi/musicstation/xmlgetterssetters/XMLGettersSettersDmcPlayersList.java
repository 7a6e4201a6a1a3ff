/*
 * Collects players from SAX events into a list. A "player" start creates a QCL_DmcPlayersList
 * entry, the renderID and deviceName end tags fill it, and the "player" end appends it. status and
 * playerCount are kept as the strings received and are not checked against the list size.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayersList;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersDmcPlayersList implements QCL_BaseSaxXMLParser {
    private String status = "", playerCount = "";
    private ArrayList<QCL_DmcPlayersList> playersList = new ArrayList<>();
    /**
     * Holds the entry being built. It is replaced at each "player" start, so entries already in
     * the list are not changed.
     */
    private QCL_DmcPlayersList playerInfo = null;

    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {
        if (localName.equalsIgnoreCase("player")) {
            playerInfo = new QCL_DmcPlayersList();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value){
        if (localName.equalsIgnoreCase("status")) {
            status = value;
        }
        else if (localName.equalsIgnoreCase("playerCount")) {
            playerCount = value;
        }
        else if (localName.equalsIgnoreCase("player")) {
            // Entries are appended in document order, so their positions follow the order of
            // players in the reply.
            playersList.add(playerInfo);
        }
        else if (localName.equalsIgnoreCase("renderID")) {
            playerInfo.setRenderID(value);
        }
        else if (localName.equalsIgnoreCase("deviceName")) {
            playerInfo.setDeviceName(value);
        }
    }


    public String getStatus() {
        return status;
    }
    public String getPlayerCount() {
        return playerCount;
    }
    public ArrayList<QCL_DmcPlayersList> getPlayersList() {
        return playersList;
    }

}
