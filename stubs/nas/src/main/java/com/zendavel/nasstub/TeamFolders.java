// Stands in for the NAS's Qsync service (qsync/qsyncsrv.cgi, qbox_* funcs): sync folders, logs, quota, team folders.
package com.zendavel.nasstub;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class TeamFolders {

    static final int WAIT = 8;
    static final int DENY = 16;
    static final int ACCEPT = 32;
    static final int LEAVE = 128;
    static final int TYPE_SHARE = 4;
    static final int TYPE_SHARED = 8;

    private final NasState st;

    TeamFolders(NasState st) {
        this.st = st;
    }

    /** The team folder that the user has accepted under the given display name in his Qsync folder. */
    static NasState.TeamFolder acceptedByName(NasState st, String user, String displayName) {
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            NasState.Member m = tf.members.get(user);
            if (m != null && m.status == ACCEPT && m.displayName.equals(displayName)) {
                return tf;
            }
        }
        return null;
    }

    /** The owner and the members who accepted may reach the team folder's files. */
    static boolean canUse(NasState.TeamFolder tf, String user) {
        NasState.Member m = tf.members.get(user);
        return tf.owner.equals(user) || (m != null && m.status == ACCEPT);
    }

    /** The real path prefix of a sync root as the program names it: the user (his Qsync folder), "/Public", "qtf://ID". */
    private String rootPrefix(String query, Users.User u) {
        String q = query == null ? "" : query.trim();
        while (q.endsWith("/") && q.length() > 1 && !q.endsWith("//")) {
            q = q.substring(0, q.length() - 1);
        }
        if (q.isEmpty() || q.equalsIgnoreCase(u.name) || q.equals("/home/.Qsync") || q.equals("/home")) {
            return NasState.HOMES + "/" + u.name + "/.Qsync";
        }
        if (q.startsWith("qtf://")) {
            NasState.TeamFolder tf = st.teamFolders.get(q.substring(6).split("/")[0]);
            return tf == null ? "\u0000" : NasPath.realPath(st, st.users.get(tf.owner), tf.path);
        }
        return NasPath.realPath(st, u, q.startsWith("/") ? q : "/" + q);
    }

    private static boolean under(String path, String prefix) {
        return path.equals(prefix) || path.startsWith(prefix + "/");
    }

    /** The team folder at this program path as the user sees it (owner's path, or his accepted copy). */
    static NasState.TeamFolder byPath(NasState st, String user, String path) {
        String p = NasPath.normalize(path);
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            if (tf.owner.equals(user) && tf.path.equals(p)) {
                return tf;
            }
            NasState.Member m = tf.members.get(user);
            if (m != null && m.status == ACCEPT && ("/home/.Qsync/" + m.displayName).equals(p)) {
                return tf;
            }
        }
        return null;
    }

    boolean handle(Req r, Users.User u, String func) throws IOException {
        switch (func) {
            case "qbox_get_qbox_info":
                r.json(Req.status(0).put("qbox_function_enable", 1).put("qbox_user_enable", 1)
                        .put("version", NasState.QSYNC_VERSION)); return true;
            case "qbox_get_nas_uid":
                r.json(Req.status(0).put("UID", st.suid).put("SUID", st.suid)); return true;
            case "qbox_get_user_home":
                r.json(Req.status(0).put("home", NasState.HOMES + "/" + u.name)); return true;
            case "qbox_get_nas_status":
                r.json(Req.status(0).put("is_booting", 0).put("is_migrating", 0).put("is_backuping_restoring", 0));
                return true;
            case "qbox_sync_start": case "qbox_sync_done":
                r.json(Req.status(0)); return true;
            case "qbox_get_syncing_folder_list": r.json(syncingFolders(u)); return true;
            case "qbox_get_quota_info": r.json(quota()); return true;
            case "qbox_get_max_log": r.json(maxLog(r, u)); return true;
            case "qbox_get_sync_log": r.json(syncLog(r, u)); return true;
            case "qbox_get_policy": r.json(Req.status(0).put("share_policy", st.sharePolicy)); return true;
            case "qbox_set_policy":
                st.sharePolicy = r.i("share_policy", st.sharePolicy);
                r.json(Req.status(0)); return true;
            case "qbox_get_device_config": {
                Json.Obj out = Req.status(0).put("use_manager_password", "0").put("password", "");
                out.putArray("config").addObject().put("section", "Policy").put("key", "conflict Policy")
                        .put("value", st.conflictPolicy).put("privilege", "1");
                r.json(out);
                return true;
            }
            case "qbox_get_config_acl": {
                Json.Obj out = Req.status(0);
                Json.Arr config = out.putArray("config");
                for (java.util.Map.Entry<String, String> e : st.configAcl.entrySet()) {
                    config.addObject().put("section", "Policy").put("key", e.getKey()).put("value", e.getValue());
                }
                r.json(out);
                return true;
            }
            case "qbox_set_config_acl":
                for (int i = 0; i < r.i("config_number", 0); i++) {
                    if (r.p("key" + i) != null && r.p("value" + i) != null) {
                        st.configAcl.put(r.p("key" + i), r.p("value" + i));
                    }
                }
                r.json(Req.status(0)); return true;
            case "qbox_auth_config_password":
                // no central control password is set on this NAS, so every password passes
                r.json(Req.status(0).put("auth_result", "0")); return true;
            case "qbox_get_progress":
                r.json(Req.obj().put("status", "1").put("copying", "0").put("percent", "100")
                        .put("the_num", "1").put("files", "1").put("filename", "").put("filesize", "0")); return true;
            case "qbox_get_user_list": r.json(users(r, u, null)); return true;
            case "qbox_get_share_member": case "qbox_team_folder_get_member":
                r.json(users(r, u, st.teamFolders.get(r.p("share_id", "")))); return true;
            case "qbox_team_folder_check_nested": r.json(Req.status(nested(u, r.p("path")) ? -1 : 0)); return true;
            case "qbox_share_to": case "qbox_team_folder_share_to": r.json(shareTo(r, u)); return true;
            case "qbox_set_share_member": case "qbox_team_folder_set_member": r.json(setMembers(r, u)); return true;
            case "qbox_get_share_info": case "qbox_team_folder_get_info": r.json(info(r, u)); return true;
            case "qbox_get_my_event": r.json(events(r, u, true)); return true;
            case "qbox_team_folder_get_list": r.json(events(r, u, false)); return true;
            case "qbox_accept_share": case "qbox_team_folder_accept_share": r.json(answer(r, u, ACCEPT)); return true;
            case "qbox_deny_share": case "qbox_team_folder_deny_share": r.json(answer(r, u, DENY)); return true;
            case "qbox_leave_share": case "qbox_team_folder_leave_share": r.json(answer(r, u, LEAVE)); return true;
            case "qbox_kickout_share": r.json(kickOut(r, u)); return true;
            case "qbox_unshare": case "qbox_team_folder_unshare_ex": r.json(unshare(r, u)); return true;
            case "qbox_remove_event": r.json(removeEvent(r, u)); return true;
            case "qbox_get_share_path": r.json(sharePath(r, u)); return true;
            default: return false;
        }
    }

    private Json.Obj syncingFolders(Users.User u) {
        long free = st.root.getUsableSpace();
        Json.Obj out = Req.status(0);
        Json.Arr folders = out.putArray("folder");
        folders.add(folder("Qsync", NasPath.realPath(st, u, "/home/.Qsync"), used(NasPath.resolve(st, u, "/home/.Qsync")), free));
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            NasState.Member m = tf.members.get(u.name);
            if (m != null && m.status == ACCEPT) {
                Users.User owner = st.users.get(tf.owner);
                folders.add(folder("qtf://" + tf.shareId, NasPath.realPath(st, owner, tf.path),
                        used(NasPath.resolve(st, owner, tf.path)), free));
            }
        }
        for (String share : NasPath.shares(st, u)) {
            if (!share.equals("home") && !share.equals("homes")) {
                folders.add(folder(share, NasPath.realPath(st, u, "/" + share), used(NasPath.resolve(st, u, "/" + share)), free));
            }
        }
        out.put("total", folders.size());
        return out;
    }

    private static Json.Obj folder(String name, String path, long used, long free) {
        return Req.obj().put("name", name).put("path", path).put("privilege", 1).put("read_deletable", 0)
                .put("volume_id", 1).put("used_size", used).put("used_unit", "B").put("free_size", free)
                .put("capacity_unit", "B");
    }

    private static long used(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] subs = f.listFiles();
        for (File s : subs == null ? new File[0] : subs) {
            sum += used(s);
        }
        return sum;
    }

    private Json.Obj quota() {
        Json.Obj out = Req.status(0);
        out.putArray("quota").addObject().put("vol_id", 1)
                .put("used_quota_size", String.valueOf(used(st.root)))
                .put("avaiable_quota_size", String.valueOf(st.root.getUsableSpace()));
        return out;
    }

    private Json.Obj maxLog(Req r, Users.User u) {
        Json.Obj out = Req.status(0);
        int n = r.i("folder_number", 0);
        for (int i = 0; i < n; i++) {
            String prefix = rootPrefix(r.p("folder" + i, ""), u);
            long max = 0;
            synchronized (st.syncLog) {
                for (NasState.SyncLog l : st.syncLog) {
                    if (under(l.path, prefix) || under(l.oldPath, prefix)) {
                        max = Math.max(max, l.logId);
                    }
                }
            }
            out.put("max_log" + i, max);
        }
        out.put("max_log", st.maxLogId());
        out.put("notify", st.maxLogId());
        return out;
    }

    /** The log entries from "lower" on under the sync root (syncing_folder, else the user's Qsync folder) and sub_folder. */
    private Json.Obj syncLog(Req r, Users.User u) {
        long lower = r.l("lower", 0);
        int number = Math.max(1, r.i("number", 100));
        String prefix = rootPrefix(r.p("syncing_folder"), u);
        String sub = NasPath.normalize(r.p("sub_folder", ""));
        if (sub != null && !sub.equals("/")) {
            prefix = prefix + sub;
        }
        Json.Obj out = Req.status(0);
        Json.Arr data = out.putArray("data");
        long end = lower;
        synchronized (st.syncLog) {
            for (NasState.SyncLog l : st.syncLog) {
                if (l.logId < lower || data.size() >= number || !(under(l.path, prefix) || under(l.oldPath, prefix))) {
                    continue;
                }
                data.addObject().put("log_id", l.logId).put("user", l.user).put("old_filepath", l.oldPath)
                        .put("filepath", l.path).put("size", String.valueOf(l.size))
                        .put("mtime", String.valueOf(l.mtime)).put("action", l.action)
                        .put("isfolder", l.isFolder).put("device", l.device);
                end = l.logId;
            }
        }
        out.put("end", end);
        out.put("number", data.size());
        return out;
    }

    private Json.Obj users(Req r, Users.User u, NasState.TeamFolder tf) {
        String filter = r.p("filter", "");
        List<Users.User> list = new ArrayList<>();
        for (Users.User x : st.users.byName.values()) {
            if (!x.name.equals(u.name) && (filter.isEmpty() || x.name.toLowerCase().contains(filter.toLowerCase()))) {
                list.add(x);
            }
        }
        int lower = Math.max(0, r.i("lower", 0));
        int upper = r.i("upper", list.size());
        Json.Obj out = Req.status(0).put("total", list.size());
        Json.Arr arr = out.putArray("user");
        for (int i = lower; i < list.size() && i < Math.max(upper, lower + 1); i++) {
            Users.User x = list.get(i);
            NasState.Member m = tf == null ? null : tf.members.get(x.name);
            arr.addObject().put("name", x.name).put("qsyncuser", 1).put("description", "")
                    .put("share_member", m != null ? 1 : 0).put("event_status", m != null ? m.status : 0)
                    .put("eventId", m != null ? String.valueOf(m.eventId) : "");
        }
        return out;
    }

    private boolean nested(Users.User u, String path) {
        String p = NasPath.normalize(path);
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            if (tf.owner.equals(u.name) && !tf.path.equals(p)
                    && (p.startsWith(tf.path + "/") || tf.path.startsWith(p + "/"))) {
                return true;
            }
        }
        return false;
    }

    private NasState.TeamFolder ownerFolder(Users.User u, String path) {
        String p = NasPath.normalize(path);
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            if (tf.owner.equals(u.name) && tf.path.equals(p)) {
                return tf;
            }
        }
        return null;
    }

    private void invite(NasState.TeamFolder tf, String name) {
        if (st.users.get(name) == null || name.equals(tf.owner)) {
            return;
        }
        NasState.Member m = tf.members.get(name);
        if (m == null || m.status == DENY || m.status == LEAVE) {
            m = new NasState.Member();
            m.name = name;
            m.eventId = st.nextId.incrementAndGet();
            tf.members.put(name, m);
        }
    }

    private Json.Obj shareTo(Req r, Users.User u) {
        String path = r.p("file");
        File f = NasPath.resolve(st, u, path);
        if (f == null || !f.isDirectory()) {
            return Req.status(-3);
        }
        if (nested(u, path)) {
            return Req.status(-1);
        }
        NasState.TeamFolder tf = ownerFolder(u, path);
        if (tf == null) {
            tf = new NasState.TeamFolder();
            tf.shareId = st.hex(8);
            tf.owner = u.name;
            tf.path = NasPath.normalize(path);
            st.teamFolders.put(tf.shareId, tf);
        }
        int n = r.i("target_number", 0);
        for (int i = 0; i < n; i++) {
            String name = r.p("target_name" + i);
            if (name != null) {
                invite(tf, name);
            }
        }
        return Req.status(0).put("share_id", tf.shareId);
    }

    private Json.Obj setMembers(Req r, Users.User u) {
        NasState.TeamFolder tf = st.teamFolders.get(r.p("share_id", ""));
        if (tf == null) {
            return Req.status(-3);
        }
        if (!tf.owner.equals(u.name)) {
            return Req.status(-2);
        }
        int n = r.i("user_number", 0);
        for (int i = 0; i < n; i++) {
            String name = r.p("user" + i);
            if (name == null) {
                continue;
            }
            if ("0".equals(r.p("action" + i))) {
                tf.members.remove(name);
            } else {
                invite(tf, name);
            }
        }
        return Req.status(0);
    }

    private Json.Obj info(Req r, Users.User u) {
        String path = r.p("path", r.p("file"));
        NasState.TeamFolder tf = byPath(st, u.name, path);
        File f = NasPath.resolve(st, u, path);
        Json.Obj out = Req.status(0).put("file_exist", f != null && f.exists() ? 1 : 0).put("nas_id", st.suid);
        if (tf == null) {
            return out.put("qbox_type", 0).put("share_id", "").put("event_status", 0);
        }
        NasState.Member m = tf.members.get(u.name);
        return out.put("qbox_type", 4).put("share_id", tf.shareId).put("event_status", m == null ? 1024 : m.status);
    }

    private Json.Obj item(NasState.TeamFolder tf, Users.User viewer, int type) {
        Users.User owner = st.users.get(tf.owner);
        File f = NasPath.resolve(st, owner, tf.path);
        NasState.Member me = tf.members.get(viewer.name);
        Json.Obj n = Req.obj();
        n.put("event_id", me != null ? me.eventId : 0);
        n.put("description", tf.description);
        n.put("expiration", 0);
        n.put("file_exist", f != null && f.exists() ? 1 : 0);
        n.put("last_access", f != null ? f.lastModified() / 1000 : 0);
        n.put("name", NasPath.name(tf.path));
        n.put("nas_id", st.suid);
        n.put("original_path", NasPath.realPath(st, owner, tf.path));
        n.put("owner", tf.owner);
        n.put("parent_id", "");
        n.put("path", NasPath.realPath(st, owner, tf.path));
        n.put("receiver_number", tf.members.size());
        n.put("related_path", tf.path);
        n.put("share_id", tf.shareId);
        n.put("status", me != null ? me.status : type == TYPE_SHARE ? 512 : 1024);   // the owner's own share: sharing
        n.put("type", type);
        Json.Arr rec = n.putArray("receiver");
        for (NasState.Member m : tf.members.values()) {
            rec.addObject().put("name", m.name).put("permission", m.permission).put("status", m.status)
                    .put("display_name", m.displayName);
        }
        return n;
    }

    private Json.Obj events(Req r, Users.User u, boolean asEvents) {
        int type = r.i("event_type", 0);
        int status = r.i("event_status", 0);
        List<Json.Obj> rows = new ArrayList<>();
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            if ((type == 0 || (type & TYPE_SHARE) != 0) && tf.owner.equals(u.name)) {
                if (asEvents) {
                    for (NasState.Member m : tf.members.values()) {
                        rows.add(event(tf, m, TYPE_SHARE));
                    }
                } else {
                    rows.add(item(tf, u, TYPE_SHARE));
                }
            }
            NasState.Member me = tf.members.get(u.name);
            if ((type == 0 || (type & TYPE_SHARED) != 0) && me != null && (status == 0 || (status & me.status) != 0)) {
                rows.add(asEvents ? event(tf, me, TYPE_SHARED) : item(tf, u, TYPE_SHARED));
            }
        }
        int lower = Math.max(0, r.i("lower", 0));
        int upper = r.i("upper", rows.size());
        Json.Obj out = Req.status(0).put("total", rows.size());
        Json.Arr arr = out.putArray(asEvents ? "event" : "teamfolder");
        for (int i = lower; i < rows.size() && i <= Math.max(upper, lower); i++) {
            arr.add(rows.get(i));
        }
        return out;
    }

    private Json.Obj event(NasState.TeamFolder tf, NasState.Member m, int type) {
        long now = System.currentTimeMillis();
        return Req.obj().put("share_id", tf.shareId).put("event_id", m.eventId).put("event_status", m.status)
                .put("event_type", type).put("file", tf.path).put("is_group", "0").put("permission", m.permission)
                .put("target_name", m.name).put("desc", tf.description)
                .put("date", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(now)))
                .put("time", new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(now)));
    }

    /** The team folder and this user's membership named by share_id or event_id. */
    private Object[] find(Req r, Users.User u) {
        String shareId = r.p("share_id");
        int eventId = r.i("event_id", -1);
        for (NasState.TeamFolder tf : st.teamFolders.values()) {
            for (NasState.Member m : tf.members.values()) {
                if ((tf.shareId.equals(shareId) || m.eventId == eventId)
                        && (m.name.equals(u.name) || tf.owner.equals(u.name))) {
                    if (shareId != null && !m.name.equals(u.name)) {
                        continue;
                    }
                    return new Object[]{tf, m};
                }
            }
        }
        return null;
    }

    private Json.Obj answer(Req r, Users.User u, int status) throws IOException {
        Object[] found = find(r, u);
        if (found == null) {
            return Req.status(-8).put("success", "false");
        }
        NasState.TeamFolder tf = (NasState.TeamFolder) found[0];
        NasState.Member m = (NasState.Member) found[1];
        m.status = status;
        if (status == ACCEPT) {
            String display = r.p("display_name", NasPath.name(tf.path));
            String unique = display;
            for (int i = 1; new File(NasPath.resolve(st, u, "/home/.Qsync"), unique).exists()
                    || acceptedByName(st, u.name, unique) != null; i++) {
                unique = display + " (" + i + ")";
            }
            m.displayName = unique;
            return Req.status(0).put("success", "true").put("file", "/home/.Qsync/" + unique);
        }
        return Req.status(0).put("success", "true");
    }

    private Json.Obj kickOut(Req r, Users.User u) {
        Object[] found = find(r, u);
        if (found == null) {
            return Req.status(-8).put("success", "false");
        }
        NasState.TeamFolder tf = (NasState.TeamFolder) found[0];
        if (!tf.owner.equals(u.name)) {
            return Req.status(-2).put("success", "false");
        }
        tf.members.remove(((NasState.Member) found[1]).name);
        return Req.status(0).put("success", "true");
    }

    private Json.Obj unshare(Req r, Users.User u) {
        NasState.TeamFolder tf = st.teamFolders.get(r.p("share_id", ""));
        if (tf == null) {
            return Req.status(-3);
        }
        if (!tf.owner.equals(u.name)) {
            return Req.status(-2);
        }
        st.teamFolders.remove(tf.shareId);
        return Req.status(0).put("success", "true");
    }

    private Json.Obj removeEvent(Req r, Users.User u) {
        Object[] found = find(r, u);
        if (found == null) {
            return Req.status(-8).put("success", "false");
        }
        NasState.TeamFolder tf = (NasState.TeamFolder) found[0];
        NasState.Member m = (NasState.Member) found[1];
        if (m.status != ACCEPT) {
            tf.members.remove(m.name);
        }
        return Req.status(0).put("success", "true").put("event_file", tf.path);
    }

    private Json.Obj sharePath(Req r, Users.User u) {
        NasState.TeamFolder tf = st.teamFolders.get(r.p("share_id", ""));
        if (tf == null) {
            return Req.status(-3);
        }
        NasState.Member m = tf.members.get(u.name);
        String path = m != null && m.status == ACCEPT ? "/home/.Qsync/" + m.displayName : tf.path;
        return Req.status(0).put("event_file", path).put("path", path);
    }
}
