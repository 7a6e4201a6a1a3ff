// Stands in for the NAS's web server: sends each CGI path and func to the part of the stand-in that answers it.
package com.zendavel.nasstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

final class Router {

    private final NasState st;
    private final SystemCgi sys;
    private final FileStation files;
    private final ShareLinks links;
    private final TeamFolders qsync;

    Router(NasState st) {
        this.st = st;
        this.sys = new SystemCgi(st);
        this.files = new FileStation(st);
        this.links = new ShareLinks(st);
        this.qsync = new TeamFolders(st);
    }

    void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex);
            route(r);
            if (!r.answered()) {
                r.text(404, "text/plain", "Not found: " + r.path);
            }
        } catch (Throwable t) {
            try {
                if (r == null || !r.answered()) {
                    ex.sendResponseHeaders(500, -1);
                }
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            NasStub.close(ex);
        }
    }

    private void route(Req r) throws IOException {
        switch (r.path) {
            case "/SoftwareReleaseS.xml":
                // the software-release feed that the app's update check reads (stubs/release-feed)
                try (java.io.InputStream in = Router.class.getResourceAsStream("/SoftwareReleaseS.xml")) {
                    r.text(200, "text/xml; charset=utf-8", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                }
                return;
            case "/cgi-bin/authLogin.cgi":
            case "/cgi-bin/qsync/authLogin.cgi":
                sys.authLogin(r);
                return;
            case "/cgi-bin/authLogout.cgi":
                sys.authLogout(r);
                return;
            case "/cgi-bin/filemanager/wfm2Login.cgi":
            case "/cgi-bin/qsync/qsyncsrv_login.cgi":
                sys.qsyncLogin(r);
                return;
            case "/cgi-bin/filemanager/wfm2Logout.cgi":
            case "/cgi-bin/qsync/qsyncsrv_logout.cgi":
                sys.qsyncLogout(r);
                return;
            case "/cgi-bin/qsync/qsyncsrvPrepare.cgi":
            case "/cgi-bin/filemanager/qsyncPrepare.cgi":
                sys.prepare(r);
                return;
            case "/cgi-bin/sysinfoReq.cgi":
                sys.sysinfo(r);
                return;
            case "/cgi-bin/application/appRequest.cgi":
                sys.appRequest(r);
                return;
            case "/cgi-bin/disk/disk_manage.cgi":
                sys.diskManage(r);
                return;
            case "/cgi-bin/sys/sysRequest.cgi":
                sys.sysRequest(r);
                return;
            case "/cgi-bin/backup/qboxRequest.cgi":
            case "/cgi-bin/qsync/qboxRequest.cgi":
                qboxRequest(r);
                return;
            case "/cgi-bin/qsync/upload.php": {
                Users.User u = st.userOf(r.p("sid"));
                r.json(u == null ? Req.status(FileStation.AUTH_FAIL) : files.multipartUpload(r, u));
                return;
            }
            case "/cgi-bin/filemanager/utilRequest.cgi":
            case "/cgi-bin/qsync/qsyncsrv.cgi":
            case "/cgi-bin/qsync/utilRequest.cgi":
                util(r);
                return;
            case "/airplay/signin.php":
                r.json(Airplay.signin(st, r));
                return;
            case "/airplay/api.php":
                r.json(Airplay.api(st, r));
                return;
            case "/share.cgi":
            case "/cgi-bin/share.cgi":
                links.serve(r);
                return;
            default:
        }
    }

    private void util(Req r) throws IOException {
        String func = r.p("func");
        Users.User u = st.userOf(r.p("sid"));
        if (func == null) {
            // no func: the file station's version, and whether the sid still holds
            r.json(Req.status(u != null ? 1 : FileStation.AUTH_FAIL).put("version", NasState.FIRMWARE)
                    .put("build", NasState.BUILD));
            return;
        }
        if (u == null) {
            r.json(Req.status(FileStation.AUTH_FAIL).put("success", "false"));
            return;
        }
        switch (func) {
            case "get_sys_setting":
                r.json(sys.sysSetting());
                return;
            case "get_domain_ip_list":
                r.json(sys.domainIpList());
                return;
            case "get_ad_info":
                r.json(Req.obj().put("status", "1").put("adSupport", "0").put("trustedDomainEnable", "0")
                        .put("count", "0").put("datas", new Json.Arr()));
                return;
            case "get_transcode_information":
                r.json(Req.status(1).put("cayin_enable", 0).put("transcode_ready", 0).put("video_enable", 0)
                        .put("qts_version", NasState.FIRMWARE).put("cayin_license", 0));
                return;
            case "qrpac":
                // the media renderers that the NAS drives, with their play lists (none unless NasStub.addRenderer names one)
                r.json(Renderer.qrpac(st, r, u));
                return;
            case "qdmc":
                // the DLNA renderers that the NAS drives (none unless NasStub.addRenderer names one)
                r.xml(Renderer.qdmc(st, r));
                return;
            case "hwts":
                // no transcoding on this NAS: streams are the files themselves
                r.json(Req.status(1).put("medialibHWTS", 0).put("QTranscode", 0).put("mmCodex", 0));
                return;
            case "video_ml_queue":
            case "delete_transcode":
                r.json(transcode(r, u, func));
                return;
            case "get_start_second":
                // the stream is the file itself, so playback starts where it was asked to
                r.json(Req.status(1).put("start_second", r.p("ss", r.p("offset", r.p("start", "0")))));
                return;
            case "logout":
                st.sessions.remove(r.p("sid"));
                r.json(Req.status(1));
                return;
            default:
        }
        if (!files.handle(r, u, func) && !links.handle(r, u, func)) {
            qsync.handle(r, u, func);
        }
    }

    /**
     * The media library's transcode queue: video_ml_queue op=3 queues the videos at the mask of resolutions, op=5
     * takes them out; delete_transcode drops what was made of them (this NAS makes nothing, so only the queue entry).
     */
    private Json.Obj transcode(Req r, Users.User u, String func) {
        String path = r.p("path", "/");
        boolean delete = func.equals("delete_transcode");
        int op = r.i("op", 0);
        if (!delete && op != 3 && op != 5) {
            return Req.status(FileStation.NOT_EXIST);
        }
        for (String name : r.all(delete ? "file_name" : "filename")) {
            String p = NasPath.join(path, name);
            File f = NasPath.resolve(st, u, p);
            if (f == null) {
                return Req.status(FileStation.DENIED);
            }
            if (!f.isFile()) {
                return Req.status(FileStation.NOT_EXIST);
            }
            if (!delete && op == 3) {
                st.transcodeQueue.put(p, r.i("mask", 0));
            } else {
                st.transcodeQueue.remove(p);
            }
        }
        return Req.status(FileStation.OK);
    }

    /** qboxRequest.cgi: turns the Qsync service on (setQboxGeneral) or lists the Qsync log (genQboxLog). */
    private void qboxRequest(Req r) throws IOException {
        Users.User u = st.userOf(r.p("sid"));
        StringBuilder sb = new StringBuilder("<QDocRoot version=\"1.0\">");
        if (u == null) {
            r.xml(sb.append(SystemCgi.tag("authPassed", 0)).append("</QDocRoot>").toString());
            return;
        }
        sb.append(SystemCgi.tag("authPassed", 1));
        if ("1".equals(r.p("genQboxLog"))) {
            int lower = Math.max(0, r.i("lower", 0));
            int upper = r.i("upper", Integer.MAX_VALUE);
            String keyword = r.p("keyword", "");
            String filterUser = r.p("filteruser", "");
            int count = 0;
            StringBuilder rows = new StringBuilder();
            synchronized (st.syncLog) {
                for (int i = st.syncLog.size() - 1; i >= 0; i--) {
                    NasState.SyncLog l = st.syncLog.get(i);
                    if ((!u.admin && !l.user.equals(u.name)) || (!keyword.isEmpty() && !l.path.contains(keyword))
                            || (!filterUser.isEmpty() && !l.user.equals(filterUser))) {
                        continue;
                    }
                    if (count >= lower && count < upper) {
                        rows.append("<log>").append(SystemCgi.tag("time", FileStation.time(l.mtime)))
                                .append(SystemCgi.tag("user", l.user)).append(SystemCgi.tag("action", l.action))
                                .append(SystemCgi.tag("path", l.path)).append(SystemCgi.tag("folder", l.isFolder))
                                .append(SystemCgi.tag("comp", l.device)).append("</log>");
                    }
                    count++;
                }
            }
            sb.append("<logroot>").append(SystemCgi.tag("count", count)).append("<data>").append(rows)
                    .append("</data></logroot>");
        } else {
            sb.append(SystemCgi.tag("result", 0)).append(SystemCgi.tag("Qbox_enable", 1));
        }
        r.xml(sb.append("</QDocRoot>").toString());
    }

}
