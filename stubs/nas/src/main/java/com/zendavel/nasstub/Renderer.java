package com.zendavel.nasstub;

// Stand-in for a DLNA media renderer on the NAS's network (a TV or speaker), which the NAS drives
// for the client (qsyncsrv.cgi func=qdmc). It renders nothing: it keeps the media it was given
// and its transport state, as a renderer reports them.
final class Renderer {
    final String id;
    final String name;
    /** the program path of the media set by op=24 (SetAVTransportURI) */
    volatile String media = "";
    /** STOPPED, PLAYING */
    volatile String state = "STOPPED";

    Renderer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** qdmc: 1 lists the renderers; 24 sets the media, 20 plays it, 22 stops (uuid names the renderer). */
    static String qdmc(NasState st, Req r) {
        String op = r.p("op", "");
        if ("1".equals(op)) {
            StringBuilder list = new StringBuilder("<root><deviceList>");
            for (Renderer d : st.renderers.values()) {
                list.append("<device>").append(SystemCgi.tag("deviceId", d.id))
                        .append(SystemCgi.tag("deviceName", d.name)).append("</device>");
            }
            return list.append("</deviceList></root>").toString();
        }
        Renderer d = st.renderers.get(r.p("uuid", ""));
        if (d == null) {
            return "<root>" + SystemCgi.tag("Status", "Fail") + "</root>";
        }
        String file = NasPath.join(r.p("path", "/"), r.p("filename", ""));
        switch (op) {
            case "24": d.media = file; d.state = "STOPPED"; break;
            case "20": d.media = file; d.state = "PLAYING"; break;
            case "22": d.state = "STOPPED"; break;
            default: return "<root>" + SystemCgi.tag("Status", "Fail") + "</root>";
        }
        return "<root>" + SystemCgi.tag("Status", "OK") + "</root>";
    }
}
