// Stands in for the NAS's AirPlay add-on (/airplay/signin.php, /airplay/api.php) and the AirPlay devices it
// drives (an Apple TV or speaker): a device renders nothing; it keeps the play list it was sent, its current
// item and its state (PLAYING, PAUSED, STOPPED), as the add-on reports them.
package com.zendavel.nasstub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Airplay {

    static final int OK = 0;
    static final int FAIL = 1;

    final String id;
    final String name;
    /** the play list as sent: each item's id, type, dur, url and meta (name, ext) */
    final List<Map<String, Object>> items = new ArrayList<>();
    String current = "";
    String md5 = "";
    String state = "STOPPED";

    Airplay(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** signin.php: sign_in checks the NAS user (uid, pwd) and opens a session (status 1, sid); sign_out ends it. */
    static Json.Obj signin(NasState st, Req r) {
        if ("sign_out".equals(r.p("cmd"))) {
            return Req.status(st.sessions.remove(r.p("sid", "")) != null ? 1 : 0);
        }
        Users.User u = st.users.get(r.p("uid", ""));
        if (!"sign_in".equals(r.p("cmd")) || !Users.passwordMatches(u, r.p("pwd"))) {
            return Req.status(0);
        }
        return Req.status(1).put("sid", st.newSession(u.name));
    }

    /** api.php: list, playlist (the items are the POST body), pause, stop, status, playlist_status, playlist_goto. */
    static Json.Obj api(NasState st, Req r) {
        if (st.userOf(r.p("sid")) == null) {
            return Req.status(FAIL).put("message", "not signed in");
        }
        String cmd = r.p("cmd", "");
        if ("list".equals(cmd)) {
            Json.Arr devices = new Json.Arr();
            for (Airplay d : st.airplay.values()) {
                devices.addObject().put("device_id", d.id).put("device_name", d.name).put("mac", "")
                        .put("protovers", "1.0").put("model", "AppleTV");
            }
            return Req.status(OK).put("devices", devices);
        }
        Airplay d = st.airplay.get(r.p("d", ""));
        if (d == null) {
            return Req.status(FAIL).put("message", "no such device");
        }
        synchronized (d) {
            switch (cmd) {
                case "playlist": {
                    Object list = new Parser(r.body).value();
                    if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
                        return Req.status(FAIL).put("message", "empty play list");
                    }
                    d.items.clear();
                    for (Object o : (List<?>) list) {
                        d.items.add((Map<String, Object>) o);
                    }
                    d.md5 = md5(r.body);
                    d.current = d.indexOf(r.p("play_item", "")) >= 0 ? r.p("play_item") : String.valueOf(d.items.get(0).get("id"));
                    d.state = "PLAYING";
                    return Req.status(OK).put("pl_md5", d.md5);
                }
                case "pause":
                    if (!"PLAYING".equals(d.state)) {
                        return Req.status(FAIL).put("message", "not playing");
                    }
                    d.state = "PAUSED";
                    return Req.status(OK);
                case "stop":
                    d.state = "STOPPED";
                    return Req.status(OK);
                case "status":
                    return Req.status(OK).put("playitem_id", d.current).put("current_item", d.current)
                            .put("pl_md5", d.md5).put("duration", "0").put("position", "0").put("message", d.state);
                case "playlist_status": {
                    Json.Arr items = new Json.Arr();
                    for (Map<String, Object> item : d.items) {
                        Map<?, ?> meta = item.get("meta") instanceof Map ? (Map<?, ?>) item.get("meta") : new LinkedHashMap<>();
                        items.addObject().put("id", item.get("id")).put("type", item.get("type")).put("url", item.get("url"))
                                .put("name", meta.get("name")).put("ext", meta.get("ext")).put("pid", "").put("a", "")
                                .put("dur", String.valueOf(item.get("dur"))).put("transition", "");
                    }
                    return Req.status(OK).put("message", d.state).put("pl_md5", d.md5).put("current_item", d.current)
                            .put("items", items);
                }
                case "playlist_goto":
                    if (!d.md5.equals(r.p("pl_md5", "")) || d.indexOf(r.p("id", "")) < 0) {
                        return Req.status(FAIL).put("message", "no such item");
                    }
                    d.current = r.p("id");
                    d.state = "PLAYING";
                    return Req.status(OK);
                default:
                    return Req.status(FAIL).put("message", "unknown command");
            }
        }
    }

    int indexOf(String itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i).get("id")).equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    /** "PLAYING a.mp3": the state and the name of the current item. */
    synchronized String describe() {
        int i = indexOf(current);
        Object meta = i < 0 ? null : items.get(i).get("meta");
        return state + " " + (meta instanceof Map ? ((Map<?, ?>) meta).get("name") : "");
    }

    private static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the JSON that the program posts: objects, arrays, strings, numbers, true/false/null. */
    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s == null ? "" : s;
        }

        Object value() {
            skip();
            if (i >= s.length()) {
                return null;
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                for (skip(); i < s.length() && s.charAt(i) != '}'; skip()) {
                    String k = (String) value();
                    skip();
                    i++;                            // ':'
                    m.put(k, value());
                    skip();
                    if (i < s.length() && s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                for (skip(); i < s.length() && s.charAt(i) != ']'; skip()) {
                    l.add(value());
                    skip();
                    if (i < s.length() && s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return "null".equals(word) ? null : "true".equals(word) || "false".equals(word) ? Boolean.valueOf(word) : word;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
