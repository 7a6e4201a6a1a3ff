/*
 * Holds one station's service record as strings, each stored by its setter and returned by its
 * getter unchanged, with no parsing, checking or link between fields.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * One service (station) in the NAS system information answer, every field as the NAS wrote it
 * ("1"/"0" for the flags).
 */
public class StationServiceInfo {
    /**
     * Every field starts as "", so a getter returns null only after its setter was passed null,
     * and a field never set reads as "".
     */
    private String id = "";
    private String url = "";
    private String removed = "";
    private String enabled = "";
    /**
     * The ports are kept as text, so a caller must parse them itself, and Integer.parseInt on the
     * "" of an unset port throws NumberFormatException.
     */
    private String port = "";
    /**
     * Flags such as portEnabled are plain strings that a caller tests by string equality, not as
     * booleans; setting a flag changes no other field, so portEnabled and port can disagree.
     */
    private String portEnabled = "";
    private String sslPort = "";
    /**
     * sslEnabled and sslPort are stored apart from each other and from the plain port pair.
     */
    private String sslEnabled = "";
    private String supported = "";
    private String installed = "";
    private String upgraded = "";
    private String allowed = "";
    private String iconShowUp = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getRemoved() { return removed; }
    public void setRemoved(String removed) { this.removed = removed; }
    public String getEnabled() { return enabled; }
    public void setEnabled(String enabled) { this.enabled = enabled; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getPortEnabled() { return portEnabled; }
    public void setPortEnabled(String portEnabled) { this.portEnabled = portEnabled; }
    public String getSslPort() { return sslPort; }
    public void setSslPort(String sslPort) { this.sslPort = sslPort; }
    public String getSslEnabled() { return sslEnabled; }
    public void setSslEnabled(String sslEnabled) { this.sslEnabled = sslEnabled; }
    public String getSupported() { return supported; }
    public void setSupported(String supported) { this.supported = supported; }
    public String getInstalled() { return installed; }
    public void setInstalled(String installed) { this.installed = installed; }
    public String getUpgraded() { return upgraded; }
    public void setUpgraded(String upgraded) { this.upgraded = upgraded; }
    public String getAllowed() { return allowed; }
    public void setAllowed(String allowed) { this.allowed = allowed; }
    public String getIconShowUp() { return iconShowUp; }
    public void setIconShowUp(String iconShowUp) { this.iconShowUp = iconShowUp; }
}
