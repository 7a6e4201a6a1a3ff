/*
 * Collects a device's network-access details from SAX parse callbacks. parserEndElement maps each
 * closed element's text to a setter or a list add, so the object fills up as the parser walks the
 * document and is read afterwards through the getters. Port setters keep their current value when
 * given null, empty or "0", so those fields start as empty strings and change only on a usable
 * port. LAN IP and DDNS values go into lists that hold no case-insensitive duplicates when filled
 * through addLanIpToList and addDdnsToList.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersMediaTool implements QCL_BaseSaxXMLParser {

    private String status = "";

    /**
     * Filled by parserEndElement through addLanIpToList, which skips duplicates; setLanIPs appends
     * directly with no such check.
     */
    private ArrayList<String> lanIPs = new ArrayList<String>();
    private String myCloudNas = "";
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private String extIP = "";
    private String innerPort = "";
    private String innerPortSsl = "";
    private String externalPort = "";
    private String externalPortSsl = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getLanIPs() {
        return lanIPs;
    }

    /**
     * Appends rather than replaces, despite the setter name, and does not skip null, empty or
     * repeated values.
     */
    public void setLanIPs(String lanIp) {
        lanIPs.add(lanIp);
    }

    public String getMyCloudNas() {
        return myCloudNas;
    }

    public void setMyCloudNas(String myCloudNas) {
        this.myCloudNas = myCloudNas;
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public String getExtIP() {
        return extIP;
    }

    public void setExtIP(String extIP) {
        this.extIP = extIP;
    }

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String innerPort) {
        // Null, empty and "0" are ignored, so a later element reporting port 0 cannot wipe a port
        // already set; the other three port setters use the same guard.
        if (innerPort != null && !innerPort.isEmpty() && !innerPort.equalsIgnoreCase("0")) {
            this.innerPort = innerPort;
        }
    }

    public String getInnerPortSsl() {
        return innerPortSsl;
    }

    public void setInnerPortSsl(String innerPortSsl) {
        if (innerPortSsl != null && !innerPortSsl.isEmpty() && !innerPortSsl.equalsIgnoreCase("0")) {
            this.innerPortSsl = innerPortSsl;
        }
    }

    public String getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(String externalPort) {
        if (externalPort != null && !externalPort.isEmpty() && !externalPort.equalsIgnoreCase("0")) {
            this.externalPort = externalPort;
        }
    }

    public String getExternalPortSsl() {
        return externalPortSsl;
    }

    public void setExternalPortSsl(String externalPortSsl) {
        if (externalPortSsl != null && !externalPortSsl.isEmpty() && !externalPortSsl.equalsIgnoreCase("0")) {
            this.externalPortSsl = externalPortSsl;
        }
    }

    /**
     * Adds only non-empty values not already present, comparing case-insensitively; for example,
     * adding "x" then "X" leaves one entry.
     */
    private void addLanIpToList(String lanIp) {
        if (lanIp != null && !lanIp.isEmpty()) {
            if (lanIPs == null) {
                lanIPs = new ArrayList<>();
            }
            if (lanIPs.size() == 0) {
                lanIPs.add(lanIp);
            } else {
                for (String ip : lanIPs) {
                    if (ip.equalsIgnoreCase(lanIp)) {
                        return;
                    }
                }
                lanIPs.add(lanIp);
            }
        }
    }

    public void addDdnsToList(String ddns) {
        if (ddns != null && !ddns.isEmpty()) {
            if (ddnsList == null) {
                ddnsList = new ArrayList<>();
            }
            if (ddnsList.size() == 0) {
                ddnsList.add(ddns);
            } else {
                for (String dns : ddnsList) {
                    if (dns.equalsIgnoreCase(ddns)) {
                        return;
                    }
                }
                ddnsList.add(ddns);
            }
        }
    }

    @Override
    public void parserStartElement(String uri, String elementName, String qName, String value) {

    }

    @Override
    public void parserEndElement(String uri, String elementName, String qName, String value) {
        if (elementName.equalsIgnoreCase("status")) {
            setStatus(value);
        } else if (elementName.equalsIgnoreCase("INNERPORT")) {
            setInnerPort(value);
        } else if (elementName.equalsIgnoreCase("INNERPORT_SSL")) {
            setInnerPortSsl(value);
        } else if (elementName.equalsIgnoreCase("EXTPORT")) {
            setExternalPort(value);
        } else if (elementName.equalsIgnoreCase("EXTPORT_SSL")) {
            setExternalPortSsl(value);
        } else if (elementName.equalsIgnoreCase("LANIP")) {
            addLanIpToList(value);
        } else if (elementName.equalsIgnoreCase("LANIP_LIST")) {
            // Splits on commas or semicolons, so "x,y;X" yields x and y, and X is dropped as a
            // duplicate; an empty piece such as the middle of "x,,y" is skipped by addLanIpToList.
            // Value must be non-null here and in the branches below that call split or contains.
            String[] lanip_data = value.split("[,;]");
            for (int i = 0; i < lanip_data.length; i++) {
                addLanIpToList(lanip_data[i]);
            }
        } else if (elementName.equalsIgnoreCase("MyCloudNAS")) {
            // Keeps only the text before the first colon, so "host:8080" becomes "host"; the DDNS
            // and EXTIP branches use the same trim.
            setMyCloudNas(value.contains(":") ? value.split(":")[0] : value);
        } else if (elementName.equalsIgnoreCase("DDNS")) {
            addDdnsToList(value.contains(":") ? value.split(":")[0] : value);
        } else if (elementName.equalsIgnoreCase("DDNS_LIST")) {
            // Unlike a single DDNS element, list entries are not cut at a colon, so "name:80" is
            // stored whole.
            String[] ddnsLists = value.split("[,;]");
            for (int i = 0; i < ddnsLists.length; i++) {
                addDdnsToList(ddnsLists[i]);
            }
        } else if (elementName.equalsIgnoreCase("EXTIP")) {
            setExtIP(value.contains(":") ? value.split(":")[0] : value);
        }
    }
}
