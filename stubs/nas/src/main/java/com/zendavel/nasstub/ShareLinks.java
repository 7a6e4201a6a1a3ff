// Stands in for the NAS's share links: makes, lists, changes and removes links, and serves them at /share.cgi.
package com.zendavel.nasstub;


import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ShareLinks {

    private final NasState st;

    ShareLinks(NasState st) {
        this.st = st;
    }

    boolean handle(Req r, Users.User u, String func) throws IOException {
        switch (func) {
            case "get_share_link": r.json(create(r, u)); return true;
            case "share_file": case "update_share_link": r.json(update(r, u)); return true;
            case "get_share_list": r.json(list(r, u)); return true;
            case "delete_share": r.json(delete(r, u)); return true;
            default: return false;
        }
    }

    private long expireTime(Req r) {
        String duration = r.p("valid_duration", "forever");
        long now = System.currentTimeMillis() / 1000;
        switch (duration) {
            case "period_of_time":
                return now + r.l("day", 0) * 86400 + r.l("hour", 0) * 3600;
            case "specific_time":
                String dt = r.p("datetime", "");
                for (String f : new String[]{"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd", "yyyy-MM-dd"}) {
                    try {
                        return new SimpleDateFormat(f, Locale.US).parse(dt).getTime() / 1000;
                    } catch (ParseException ignored) {
                        // next form
                    }
                }
                return r.l("expire_time", 0);
            default:
                return 0;
        }
    }

    private void applyAccess(Req r, NasState.ShareLink link) {
        if (r.p("access_enabled") != null || r.p("include_access_code") != null) {
            boolean on = "true".equals(r.p("access_enabled")) || "true".equals(r.p("include_access_code"));
            link.accessCode = on ? r.p("access_code", "") : "";
        }
    }

    private Json.Obj create(Req r, Users.User u) throws IOException {
        String folder = r.p("path", "/");
        List<String> names = r.all("file_name");
        if (names.isEmpty()) {
            return Req.status(FileStation.NOT_EXIST);
        }
        NasState.ShareLink link = new NasState.ShareLink();
        link.ssid = st.hex(6);
        link.owner = u.name;
        link.folder = NasPath.normalize(folder);
        link.startTime = System.currentTimeMillis() / 1000;
        link.expireTime = expireTime(r);
        link.linkName = r.p("link_name", names.get(0));
        applyAccess(r, link);
        Json.Obj out = Req.status(FileStation.OK);
        Json.Arr links = new Json.Arr();
        for (String name : names) {
            File f = NasPath.resolve(st, u, NasPath.join(folder, name));
            if (f == null || !f.exists()) {
                return Req.status(FileStation.NOT_EXIST);
            }
            String fid = st.hex(4);
            link.names.add(name);
            link.fids.add(fid);
            links.addObject().put("filename", name).put("link_url", url(r, link, fid));
        }
        st.links.put(link.ssid, link);
        out.put("expire_time", link.expireTime);
        out.put("ssid", link.ssid);
        out.put("link_name", link.linkName);
        out.set("links", links);
        return out;
    }

    private String url(Req r, NasState.ShareLink link, String fid) throws IOException {
        String host = r.ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + st.httpPort;
        }
        return "http://" + host + "/share.cgi?ssid=" + link.ssid + "&fid=" + fid + "&filename="
                + URLEncoder.encode(link.names.get(link.fids.indexOf(fid)), "UTF-8").replace("+", "%20")
                + "&openfolder=normal&ep=";
    }

    private String base(Req r, NasState.ShareLink link) throws IOException {
        String u = url(r, link, link.fids.get(0));
        return u.substring(0, u.indexOf("&fid="));
    }

    private Json.Obj update(Req r, Users.User u) {
        List<String> ssids = r.all("ssids");
        if (ssids.isEmpty() && r.p("ssid") != null) {
            ssids = r.all("ssid");
        }
        if (ssids.isEmpty()) {
            // share_file confirms the links given by link_url
            for (String url : r.all("link_url")) {
                NasState.ShareLink link = byUrl(url);
                if (link != null) {
                    ssids = new ArrayList<>(ssids);
                    ssids.add(link.ssid);
                }
            }
        }
        for (String ssid : ssids) {
            NasState.ShareLink link = st.links.get(ssid);
            if (link == null || !link.owner.equals(u.name)) {
                return Req.status(FileStation.NOT_EXIST);
            }
            if (r.p("valid_duration") != null) {
                link.expireTime = expireTime(r);
            }
            if (r.p("link_name") != null) {
                link.linkName = r.p("link_name");
            }
            applyAccess(r, link);
        }
        return Req.status(FileStation.OK);
    }

    private NasState.ShareLink byUrl(String url) {
        int s = url.indexOf("ssid=");
        if (s < 0) {
            return null;
        }
        String ssid = url.substring(s + 5).split("&")[0];
        return st.links.get(ssid);
    }

    private Json.Obj list(Req r, Users.User u) throws IOException {
        List<Json.Obj> rows = new ArrayList<>();
        for (NasState.ShareLink link : st.links.values()) {
            if (!link.owner.equals(u.name)) {
                continue;
            }
            boolean many = link.names.size() > 1;
            String first = link.names.get(0);
            File f = NasPath.resolve(st, u, NasPath.join(link.folder, first));
            Json.Obj n = Req.obj();
            n.put("filename", many ? link.linkName : first);
            n.put("filesize", f != null && f.isFile() ? f.length() : 0);
            n.put("download_link", many ? base(r, link) : url(r, link, link.fids.get(0)));
            n.put("expire_time", link.expireTime);
            n.put("access_code", link.accessCode);
            n.put("creator", link.owner);
            n.put("isfolder", f != null && f.isDirectory() ? 1 : 0);
            n.put("ht", 0);
            n.put("ssid", link.ssid);
            n.put("smart_link", "");
            n.put("all_available", 1);
            n.put("link_name", link.linkName);
            n.put("start_time", link.startTime);
            rows.add(n);
        }
        Comparator<Json.Obj> c = "expire_time".equals(r.p("sort"))
                ? Comparator.comparingLong(n -> (Long) n.get("expire_time"))
                : Comparator.comparing(n -> n.get("filename").toString().toLowerCase(Locale.ROOT));
        if ("DESC".equalsIgnoreCase(r.p("dir"))) {
            c = c.reversed();
        }
        rows.sort(c);
        int start = Math.max(0, r.i("start", 0));
        int limit = r.i("limit", rows.size());
        Json.Obj out = Req.status(FileStation.OK).put("total", rows.size());
        Json.Arr datas = out.putArray("datas");
        for (int i = start; i < rows.size() && i - start < limit; i++) {
            datas.add(rows.get(i));
        }
        return out;
    }

    private Json.Obj delete(Req r, Users.User u) {
        List<NasState.ShareLink> gone = new ArrayList<>();
        for (String ssid : r.all("ssids")) {
            gone.add(st.links.get(ssid));
        }
        for (String url : r.all("download_link")) {
            gone.add(byUrl(url));
        }
        for (NasState.ShareLink link : gone) {
            if (link == null || !link.owner.equals(u.name)) {
                return Req.status(FileStation.NOT_EXIST);
            }
            st.links.remove(link.ssid);
        }
        return Req.status(FileStation.OK);
    }

    /** GET /share.cgi?ssid=..&fid=..[&access_code=..]: the shared file, or all of the link's files as a zip. */
    void serve(Req r) throws IOException {
        NasState.ShareLink link = st.links.get(r.p("ssid", ""));
        long now = System.currentTimeMillis() / 1000;
        if (link == null || (link.expireTime > 0 && link.expireTime < now)) {
            r.text(404, "text/plain", "The link does not exist or has expired.");
            return;
        }
        if (!link.accessCode.isEmpty() && !link.accessCode.equals(r.p("access_code"))) {
            r.text(403, "text/plain", "The link needs its access code.");
            return;
        }
        Users.User owner = st.users.get(link.owner);
        int i = link.fids.indexOf(r.p("fid", ""));
        if (i >= 0) {
            File f = NasPath.resolve(st, owner, NasPath.join(link.folder, link.names.get(i)));
            if (f != null && f.isFile()) {
                r.file(f, f.getName(), false);
                return;
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int k = 0; k < link.names.size(); k++) {
                if (i >= 0 && k != i) {
                    continue;
                }
                File f = NasPath.resolve(st, owner, NasPath.join(link.folder, link.names.get(k)));
                if (f != null && f.exists()) {
                    FileStation.zipTree(zip, f, f.getName());
                }
            }
        }
        r.bytes("application/zip", bytes.toByteArray());
    }
}
