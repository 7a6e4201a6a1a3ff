package com.zendavel.nasstub;

// Stand-in for a DLNA media renderer on the NAS's network (a TV or speaker), which the NAS drives
// for the client (qsyncsrv.cgi func=qdmc and, with a play list, func=qrpac). It renders nothing:
// it keeps the media it was given, its play list, current track, transport state and volume, as a
// renderer reports them.
final class Renderer {
    final String id;
    final String name;
    /** the program path of the media set by op=24 (SetAVTransportURI) */
    volatile String media = "";
    /** STOPPED, PLAYING, PAUSED */
    volatile String state = "STOPPED";
    /** qrpac: the play list (program paths), its 0-based current track and the volume (0 to 100) */
    final java.util.List<String> playList = new java.util.ArrayList<>();
    int track;
    int volume = 50;
    /** when the current track started playing, and the seconds it had played before a pause */
    long playSince;
    int played;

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

    /**
     * qrpac (JSON): 1 lists the renderers; 3 a play list's page (title, p, c); 4 a renderer's status; 5 plays
     * the files sent (path, filename...) from the first, or resumes without files; 24 plays them from the
     * 0-based track; 6 stop; 7 pause; 8 next; 9 previous; 11 / 15 read / set the volume (deviceId names the
     * renderer, a play list's title is its renderer's id).
     */
    static Json.Obj qrpac(NasState st, Req r, Users.User u) {
        String op = r.p("op", "");
        if ("1".equals(op)) {
            Json.Arr devices = new Json.Arr();
            for (Renderer d : st.renderers.values()) {
                synchronized (d) {
                    devices.addObject().put("device", Req.obj().put("deviceName", d.name).put("deviceId", d.id)
                            .put("ip", "127.0.0.1").put("type", "audio,video,photo").put("maxVolume", "100")
                            .put("mac", "").put("deviceType", "Nas dlna device").put("active", "1")
                            .put("playerStatus", d.status()));
                }
            }
            return Req.obj().put("status", "0").put("deviceCount", String.valueOf(devices.size())).put("devices", devices);
        }
        Renderer d = st.renderers.get(r.p("3".equals(op) ? "title" : "deviceId", ""));
        if ("3".equals(op) || "4".equals(op)) {
            if (d == null) {
                return Req.obj().put("status", "-4").put("response", Req.obj().put("status", "-4"));
            }
            synchronized (d) {
                if ("4".equals(op)) {
                    return Req.obj().put("status", "0").put("response", d.status().put("status", "0")
                            .put("deviceName", d.name).put("playerType", "DLNA").put("volume", String.valueOf(d.volume))
                            .put("mute", "0"));
                }
                int c = Math.max(1, r.i("c", 50));
                Json.Arr items = new Json.Arr();
                for (int i = Math.max(0, r.i("p", 0)) * c, n = 0; i < d.playList.size() && n < c; i++, n++) {
                    String file = d.playList.get(i);
                    items.addObject().put("item", Req.obj().put("playlistID", d.id).put("uuid", d.id + "-" + i)
                            .put("mediaType", mediaType(file)).put("contentType", Media.mimeType(file)).put("content", file)
                            .put("upnpID", "").put("orderNum", String.valueOf(i + 1)));
                }
                return Req.obj().put("status", "0").put("itemCount", String.valueOf(d.playList.size())).put("items", items);
            }
        }
        if (d == null) {
            return Req.obj().put("status", "-4").put("response", Req.obj().put("status", "-4"));
        }
        synchronized (d) {
            boolean done;
            switch (op) {
                case "5":
                case "24": {
                    java.util.List<String> files = new java.util.ArrayList<>();
                    for (String name : r.all("filename")) {
                        String file = NasPath.join(r.p("path", "/"), name);
                        java.io.File f = NasPath.resolve(st, u, file);
                        if (f == null || !f.isFile()) {
                            return Req.obj().put("status", "0");
                        }
                        files.add(file);
                    }
                    int start = "24".equals(op) ? r.i("track", -1) : 0;
                    if (!files.isEmpty()) {
                        if (start < 0 || start >= files.size()) {
                            return Req.obj().put("status", "0");
                        }
                        d.playList.clear();
                        d.playList.addAll(files);
                        d.state = "STOPPED";   // a new list plays from the track's start
                        done = d.go(start);
                    } else {
                        done = !d.playList.isEmpty() && d.go(d.track);   // resume
                    }
                    return Req.obj().put("status", done ? "1" : "0").put("title", d.id);
                }
                case "6": d.played = 0; d.state = "STOPPED"; return Req.obj().put("status", "1");
                case "7":
                    done = "PLAYING".equals(d.state);
                    if (done) {
                        d.played = d.position();
                        d.state = "PAUSED";
                    }
                    break;
                case "8": done = d.track + 1 < d.playList.size() && d.go(d.track + 1); break;
                case "9": done = d.track > 0 && d.track - 1 < d.playList.size() && d.go(d.track - 1); break;
                case "11": return Req.obj().put("status", "1").put("response", Req.obj().put("status", "0").put("volume", d.volume));
                case "15": {
                    int v = r.i("volume", -1);
                    done = v >= 0 && v <= 100;
                    if (done) {
                        d.volume = v;
                    }
                    break;
                }
                default: return Req.obj().put("status", "-1").put("success", "false");
            }
            return Req.obj().put("status", "1").put("response", Req.obj().put("status", done ? "0" : "-1"));
        }
    }

    /** Plays the play list's track (0-based) from its start, or on from where it paused. */
    private boolean go(int index) {
        if (index != track || !"PAUSED".equals(state)) {
            played = 0;
        }
        track = index;
        media = playList.get(index);
        state = "PLAYING";
        playSince = System.currentTimeMillis();
        return true;
    }

    /** The seconds played of the current track. */
    private int position() {
        return "PLAYING".equals(state) ? played + (int) ((System.currentTimeMillis() - playSince) / 1000) : played;
    }

    /** What the renderer plays, as the NAS reports it (its track is 1-based). */
    private Json.Obj status() {
        int s = position();
        String file = playList.isEmpty() ? media : playList.get(Math.min(track, playList.size() - 1));
        return Req.obj().put("playerState", "PLAYING".equals(state) ? "PLAY" : "PAUSED".equals(state) ? "PAUSE" : "STOP")
                .put("playMode", "1").put("playlistTitle", playList.isEmpty() ? "" : id)
                .put("appType", playList.isEmpty() ? "" : "FileStation").put("trackType", mediaType(file))
                .put("trackContentType", Media.mimeType(file)).put("trackContent", file)
                .put("currTrack", String.valueOf(playList.isEmpty() ? 0 : track + 1))
                .put("totalTracks", String.valueOf(playList.size()))
                .put("currTime", String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)).put("totalTime", "0:00:00")
                .put("playlistOwner", "").put("playlistTag", "");
    }

    private static String mediaType(String file) {
        switch (Media.fileType(file)) {
            case 1: return "photo";
            case 2: return "audio";
            case 3: return "video";
            default: return "";
        }
    }
}
