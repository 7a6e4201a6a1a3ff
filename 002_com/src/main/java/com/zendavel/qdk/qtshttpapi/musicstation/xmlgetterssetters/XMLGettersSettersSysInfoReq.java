/*
 * Builds a device's system description from SAX parse callbacks: simple elements set string
 * fields, and each service element becomes one StationServiceInfo in serviceList.
 * parserStartElement creates a fresh StationServiceInfo when a service opens, per-service elements
 * such as id, url and port set fields on that current object, and the closing service element
 * appends it to the list. Fields are read through the getters after parsing; strings start empty
 * and keep that value if their element never appears.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.qdk.qtshttpapi.musicstation.StationServiceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersSysInfoReq implements QCL_BaseSaxXMLParser {

    private String modelName = "";
    private String internalModelName = "";
    private String platform = "";
    private String customModelName = "";
    private String displayModelName = "";
    private String firmwareVersion = "";
    private String firmwareBuild = "";
    private String firmwareBuildTime = "";
    private String specVersion = "";
    private String hostName = "";
    private String demoSiteSupport = "";
    private String proxy = "";
    /**
     * Holds one entry per closed service element, in document order; getServiceList returns this
     * same list, so callers see and can change it.
     */
    private ArrayList<StationServiceInfo> serviceList = new ArrayList<>();

    /**
     * The service currently being filled; null until the first service element opens, and replaced
     * each time a new one opens.
     */
    private StationServiceInfo stationServiceInfo = null;

    @Override
    public void parserStartElement(String uri, String elementName, String qName, String value) {
        if (elementName.equalsIgnoreCase("service")) {
            // Starting a new object here keeps each service's fields apart; the previous one is
            // already in serviceList from its closing tag.
            stationServiceInfo = new StationServiceInfo();
        }
    }

    @Override
    public void parserEndElement(String uri, String elementName, String qName, String value) {
        // Element names compare case-insensitively and the first matching branch wins, so
        // "version" and "build" here take any element with those names regardless of parent.
        if(elementName.equalsIgnoreCase("modelName")) {
            this.modelName = value;
        } else if(elementName.equalsIgnoreCase("internalModelName")) {
            this.internalModelName = value;
        } else if(elementName.equalsIgnoreCase("platform")) {
            this.platform = value;
        } else if(elementName.equalsIgnoreCase("customModelName")) {
            this.customModelName = value;
        } else if(elementName.equalsIgnoreCase("displayModelName")) {
            this.displayModelName = value;
        } else if(elementName.equalsIgnoreCase("version")) {
            this.firmwareVersion = value;
        } else if(elementName.equalsIgnoreCase("build")) {
            this.firmwareBuild = value;
        } else if(elementName.equalsIgnoreCase("buildTime")) {
            this.firmwareBuildTime = value;
        } else if(elementName.equalsIgnoreCase("specVersion")) {
            this.specVersion = value;
        } else if(elementName.equalsIgnoreCase("hostname")) {
            this.hostName = value;
        } else if(elementName.equalsIgnoreCase("DemoSiteSuppurt")) {
            this.demoSiteSupport = value;
        } else if(elementName.equalsIgnoreCase("proxy")) {
            this.proxy = value;
        } else if (elementName.equalsIgnoreCase("service")) {
            // Appends the object created at this service's start, so the list gets it only after
            // its child elements have been applied.
            serviceList.add(stationServiceInfo);
        } else if (elementName.equalsIgnoreCase("id")) {
            // These per-service branches require that a service element has already opened, since
            // they write to stationServiceInfo; matching is by element name alone, with no check
            // of the enclosing element.
            stationServiceInfo.setId(value);
        } else if (elementName.equalsIgnoreCase("url")) {
            stationServiceInfo.setUrl(value);
        } else if (elementName.equalsIgnoreCase("removed")) {
            stationServiceInfo.setRemoved(value);
        } else if (elementName.equalsIgnoreCase("enabled")) {
            stationServiceInfo.setEnabled(value);
        } else if (elementName.equalsIgnoreCase("port")) {
            stationServiceInfo.setPort(value);
        } else if (elementName.equalsIgnoreCase("portEnabled")) {
            stationServiceInfo.setPortEnabled(value);
        } else if (elementName.equalsIgnoreCase("sslPort")) {
            stationServiceInfo.setSslPort(value);
        } else if (elementName.equalsIgnoreCase("sslEnable")) {
            stationServiceInfo.setSslEnabled(value);
        } else if (elementName.equalsIgnoreCase("supported")) {
            stationServiceInfo.setSupported(value);
        } else if (elementName.equalsIgnoreCase("installed")) {
            stationServiceInfo.setInstalled(value);
        } else if (elementName.equalsIgnoreCase("upgraded")) {
            stationServiceInfo.setUpgraded(value);
        } else if (elementName.equalsIgnoreCase("allowed")) {
            stationServiceInfo.setAllowed(value);
        } else if (elementName.equalsIgnoreCase("iconShowUp")) {
            stationServiceInfo.setIconShowUp(value);
        }
    }

    public String getModelName() {
        return modelName;
    }

    public String getInternalModelName() {
        return internalModelName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCustomModelName() {
        return customModelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareBuild() {
        return firmwareBuild;
    }

    public String getFirmwareBuildTime() {
        return firmwareBuildTime;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public String getDemoSiteSupport() {
        return demoSiteSupport;
    }

    public String getProxy() {
        return proxy;
    }

    public ArrayList<StationServiceInfo> getServiceList () {
        return serviceList;
    }
}
