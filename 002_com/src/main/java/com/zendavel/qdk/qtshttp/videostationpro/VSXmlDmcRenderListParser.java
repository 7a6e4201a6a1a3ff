/*
 * Gives the base parser a renderer list result, keeps that same object, and sends each item start
 * to it so the device and playerStatus elements become nested objects.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/** Reads the video station's renderer list. */
public class VSXmlDmcRenderListParser extends VSXmlParser {
    private final VSXmlDmcRenderListResult result;

    public VSXmlDmcRenderListParser() {
        this(new VSXmlDmcRenderListResult());
    }

    /**
     * Chaining through this constructor lets one result object reach both super and the final
     * field.
     */
    private VSXmlDmcRenderListParser(VSXmlDmcRenderListResult result) {
        super(result);
        this.result = result;
    }

    @Override
    protected VSXmlValues startItem(String tag, VSXmlValues parent) {
        return result.startItem(tag, parent);
    }

    public VSXmlDmcRenderListResult getDeviceList() {
        return result;
    }
}
