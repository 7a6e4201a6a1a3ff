// Stands in for the NAS's system CGIs: login (authLogin.cgi, 2-step code), logout, Qsync login and prepare, system info.
package com.zendavel.nasstub;


import java.io.IOException;

/**
 * Answers the system CGIs from the in-memory NasState and from fixed constants, so the model,
 * firmware, network address, storage pool and volume in these replies do not describe a running
 * device the way a real NAS reports its own hardware and settings.
 */
final class SystemCgi {

    private final NasState st;

    SystemCgi(NasState st) {
        this.st = st;
    }

    static String cdata(Object v) {
        return "<![CDATA[" + v + "]]>";
    }

    static String tag(String name, Object v) {
        return "<" + name + ">" + cdata(v) + "</" + name + ">";
    }

    /** The model, firmware and port tags that authLogin.cgi and sysinfoReq.cgi carry. */
    private String systemTags() {
        int port = st.httpPort;
        return tag("hostname", NasState.HOSTNAME)
                + tag("modelName", NasState.MODEL)
                + tag("internalModelName", NasState.MODEL)
                + tag("displayModelName", NasState.MODEL)
                + tag("customModelName", "")
                + tag("platform", "X86_64")
                + "<model>" + tag("modelName", NasState.MODEL) + tag("internalModelName", NasState.MODEL)
                + tag("displayModelName", NasState.MODEL) + tag("platform", "X86_64") + "</model>"
                + "<firmware>" + tag("version", NasState.FIRMWARE) + tag("number", "0001") + tag("build", NasState.BUILD)
                + tag("buildTime", "2024/01/01") + tag("specVersion", "1.0") + "</firmware>"
                + tag("DeviceModelName", NasState.MODEL)
                + tag("QWebPort", port) + tag("QWebSSLPort", -1) + tag("QWebEnabled", 1) + tag("QWebSSLEnabled", 0)
                + tag("webAccessPort", port) + tag("stunnelPort", -1)
                + tag("wfmPort", port) + tag("wfmSSLPort", -1) + tag("WFM2", 1)
                + tag("QMultimediaEnabled", 0) + tag("MSV2WebEnabled", 0) + tag("QMusicsEnabled", 0)
                + tag("DemoSiteSuppurt", "no") + tag("forceSSL", 0) + tag("storage_v2", 1) + tag("zfs", 0);
    }

    /** authLogin.cgi: without user it tells about the NAS; with user and pwd it logs in (and asks for the 2-step code). */
    void authLogin(Req r) throws IOException {
        String name = r.p("user");
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        sb.append(tag("doQuick", "")).append(tag("is_booting", 0)).append(tag("cuid", ""));
        if (name == null && r.p("sid") != null && st.userOf(r.p("sid")) != null) {
            Users.User u = st.userOf(r.p("sid"));
            sb.append(tag("authPassed", 1)).append(tag("authSid", r.p("sid"))).append(tag("isAdmin", u.admin ? 1 : 0))
                    .append(tag("username", u.name));
        } else if (name == null) {
            sb.append(tag("authPassed", 0));
        } else {
            Users.User u = st.users.get(name);
            if (u == null || !Users.passwordMatches(u, r.p("pwd"))) {
                sb.append(tag("authPassed", 0)).append(tag("errorValue", -1));
            } else if (!u.code.isEmpty() && !u.code.equals(r.p("security_code")) && !trusted(r, u)) {
                boolean wrong = r.p("security_code") != null || r.p("security_answer") != null;
                st.pendingCode.put(u.name, true);
                sb.append(tag("authPassed", 0)).append(tag("need_2sv", 1)).append(tag("lost_phone", 0))
                        .append(tag("emergency_try_count", wrong ? 1 : 0)).append(tag("emergency_try_limit", 5));
                if (r.p("get_question") != null) {
                    // The security question comes back as number 0 with empty text in this stub,
                    // whatever question the user set.
                    sb.append(tag("security_question_no", 0)).append(tag("security_question_text", ""));
                }
            } else {
                if (!u.code.isEmpty()) {
                    st.pendingCode.put(u.name, false);
                }
                String sid = st.newSession(u.name);
                sb.append(tag("authPassed", 1)).append(tag("authSid", sid)).append(tag("isAdmin", u.admin ? 1 : 0))
                        .append(tag("username", u.name)).append(tag("groupname", u.admin ? "administrators" : "everyone"))
                        .append(tag("ts", System.currentTimeMillis() / 1000)).append(tag("fwNotice", 0))
                        .append(tag("SUID", st.suid)).append(tag("need_2sv", 0));
                if ("1".equals(r.p("remme")) && !u.code.isEmpty()) {
                    sb.append(tag("qtoken", token(u)));
                }
            }
        }
        sb.append(systemTags()).append("</QDocRoot>");
        r.xml(sb.toString());
    }

    /** A device that passed the 2-step code once may come back with the qtoken it was given. */
    private boolean trusted(Req r, Users.User u) {
        return r.p("qtoken") != null && r.p("qtoken").equals(token(u));
    }

    private String token(Users.User u) {
        return Integer.toHexString((st.suid + u.name + u.code).hashCode());
    }

    void authLogout(Req r) throws IOException {
        String sid = r.p("sid");
        if (sid != null) {
            st.sessions.remove(sid);
        }
        r.xml("<QDocRoot version=\"1.0\">" + tag("authPassed", 0) + tag("logout", 1) + "</QDocRoot>");
    }

    /** wfm2Login.cgi / qsyncsrv_login.cgi: the Qsync login, answered in JSON. */
    void qsyncLogin(Req r) throws IOException {
        Users.User u = st.users.get(r.p("user"));
        if (u == null) {
            r.json(Req.status(-4).put("success", "false"));
            return;
        }
        if (!Users.passwordMatches(u, r.p("pwd"))) {
            r.json(Req.status(0).put("success", "false"));
            return;
        }
        if (!u.code.isEmpty() && !Boolean.FALSE.equals(st.pendingCode.get(u.name))) {
            // the 2-step code goes through authLogin.cgi first
            r.json(Req.status(-1).put("success", "false").put("need_2sv", 1));
            return;
        }
        String sid = st.newSession(u.name);
        // func_bits 2: the file stat (media=2) reports a photo's projection type
        r.json(Req.status(1).put("success", "true").put("sid", sid).put("admingroup", u.admin ? 1 : 0)
                .put("username", u.name).put("servername", NasState.HOSTNAME).put("func_bits", 2L)
                .put("qbox_user", r.p("qbox_user", "")).put("version", NasState.QSYNC_VERSION));
    }

    void qsyncLogout(Req r) throws IOException {
        String sid = r.p("sid");
        r.json(Req.status(sid != null && st.sessions.remove(sid) != null ? 0 : 1));
    }

    /** qsyncsrvPrepare.cgi / qsyncPrepare.cgi: who the NAS and the user are, before login. */
    void prepare(Req r) throws IOException {
        Users.User u = st.users.get(r.p("user"));
        Json.Obj out = Req.obj();
        out.put("Qsync_version", NasState.QSYNC_VERSION);
        out.put("SUID", st.suid);
        out.put("UID", u == null ? "" : String.valueOf(u.uid));
        out.put("CUID", "");
        out.put("is_booting", 0);
        out.put("is_migrating", 0);
        out.put("MAC0", st.mac);
        out.put("qbox_cgi", 1);
        out.put("Qsync_qpkg_version", NasState.QSYNC_VERSION);
        out.put("is_backuping_restoring", 0);
        r.json(out);
    }

    /** sysinfoReq.cgi: the NAS and its applications (appsjson=1 adds the application list). */
    void sysinfo(Req r) throws IOException {
        Users.User u = st.userOf(r.p("sid"));
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        sb.append(tag("authPassed", u != null ? 1 : 0)).append(systemTags());
        if (u != null) {
            sb.append("<func><ownContent><applications>");
            sb.append(app("webFileManager", "/cgi-bin/filemanager/utilRequest.cgi"));
            sb.append(app("qsync", "/cgi-bin/qsync/qsyncsrv.cgi"));
            sb.append("</applications></ownContent></func>");
        }
        sb.append("</QDocRoot>");
        r.xml(sb.toString());
    }

    private String app(String id, String url) {
        return "<application>" + tag("id", id) + tag("service", id) + tag("url", url) + tag("enabled", 1)
                + tag("installed", 1) + tag("supported", 1) + tag("allowed", 1) + tag("removed", 0)
                + tag("upgraded", 0) + tag("iconShowUp", 1) + tag("port", st.httpPort) + tag("portEnabled", 1)
                + tag("sslPort", -1) + tag("sslEnable", 0) + "</application>";
    }

    /** sys/sysRequest.cgi: subfunc=sys_setting (forced SSL and the like), net_setting (MAC addresses). */
    void sysRequest(Req r) throws IOException {
        Users.User u = st.userOf(r.p("sid"));
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        if (u == null) {
            r.xml(sb.append(tag("authPassed", 0)).append("</QDocRoot>").toString());
            return;
        }
        sb.append(tag("authPassed", 1));
        String sub = r.p("subfunc", "");
        if (sub.equals("net_setting")) {
            // This stub always reports one interface and the loopback address, where a real NAS
            // lists its own interfaces and addresses.
            sb.append(tag("NetworkNumber", 1)).append(tag("macAddress", st.macWithColons()))
                    .append("<AllMacAddress>").append(tag("eth0", st.macWithColons())).append("</AllMacAddress>")
                    .append(tag("IPAddress", "127.0.0.1")).append(tag("hostname", NasState.HOSTNAME));
        } else if (sub.equals("sys_setting")) {
            sb.append("<func><ownContent><system>").append(tag("SSLForce", 0)).append(tag("SSL", 0))
                    .append(tag("serverName", NasState.HOSTNAME)).append(tag("systemPort", st.httpPort))
                    .append(tag("SSLPort", -1)).append("</system></ownContent></func>");
        }
        sb.append(systemTags()).append("</QDocRoot>");
        r.xml(sb.toString());
    }

    /** application/appRequest.cgi: App Center package state, install and enable, the packages on offer. */
    void appRequest(Req r) throws IOException {
        Users.User u = st.userOf(r.p("sid"));
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        if (u == null) {
            r.xml(sb.append(tag("authPassed", 0)).append("</QDocRoot>").toString());
            return;
        }
        sb.append(tag("authPassed", 1));
        String name = r.p("name", "");
        int[] state = st.packages.get(name);
        switch (r.p("func", "")) {
            case "get_qpkg_status":
                sb.append(tag("name", name)).append(tag("version", state != null ? NasState.QSYNC_VERSION : ""))
                        .append(tag("installed", state != null ? state[0] : 0)).append(tag("enabled", state != null ? state[1] : 0))
                        .append(tag("status", -1)).append(tag("download_percent", -1)).append(tag("install_percent", -1));
                break;
            case "install_qpkg":
                if (!u.admin || name.isEmpty()) {
                    sb.append(tag("result", 0));
                } else {
                    st.packages.put(name, new int[]{1, 0});
                    sb.append(tag("result", 1));
                }
                break;
            case "enable_qpkg":
                if (!u.admin || state == null) {
                    sb.append(tag("result", 0));
                } else {
                    state[1] = 1;
                    sb.append(tag("result", 1));
                }
                break;
            case "get_available_qpkg":
                sb.append("<qpkg>").append(tag("name", "QsyncServer")).append(tag("install_to_volume_selectable", 1))
                        .append("</qpkg>");
                break;
            default:
                sb.append(tag("result", 0));
        }
        r.xml(sb.append("</QDocRoot>").toString());
    }

    /** disk/disk_manage.cgi: the storage pool and the data volume that hold the folder. */
    void diskManage(Req r) throws IOException {
        Users.User u = st.userOf(r.p("sid"));
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        sb.append(tag("authPassed", u != null ? 1 : 0));
        if (u != null && "poolInfo".equals(r.p("store"))) {
            // This stub reports one fixed pool and one volume, and takes their sizes from the disk
            // that holds the root folder, not from real storage pools.
            sb.append("<Pool_Index><row>").append(tag("poolID", 1)).append(tag("pool_status", 0)).append("</row></Pool_Index>");
        } else if (u != null && "volumeList".equals(r.p("store"))) {
            sb.append("<Volume_Info><row>").append(tag("vol_no", 1)).append(tag("vol_label", "DataVol1"))
                    .append(tag("vol_status", 0)).append(tag("total_size", st.root.getTotalSpace()))
                    .append(tag("free_size", st.root.getUsableSpace())).append("</row></Volume_Info>");
        }
        r.xml(sb.append("</QDocRoot>").toString());
    }

    /** filemanager/utilRequest.cgi?func=get_sys_setting: what the file station offers. */
    Json.Obj sysSetting() {
        return Req.status(1).put("cloud_link_enable", 0).put("SSL", 0).put("SSLForce", 0).put("rtt_support", 0)
                .put("show_qsync", 1).put("qsync_version", NasState.QSYNC_VERSION).put("qsirch_enable", "0")
                .put("transcode_server_status", 0).put("video_enable", 0).put("video_version", "")
                .put("func_bits", 0L).put("cachemount", 0).put("cm_status", 0).put("thumbnail", 1).put("hwts", 0)
                .put("version", NasState.FIRMWARE);
    }

    Json.Obj domainIpList() {
        return Req.status(1).put("host_ip", "127.0.0.1").put("local_ip_list", "127.0.0.1")
                .put("mycloudnas_hn", "").put("ddns_hn", "").put("external_ip", "");
    }
}
