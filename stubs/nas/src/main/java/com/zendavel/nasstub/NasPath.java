// Stands in for the NAS's share folders: maps the paths the program sends ("/Public/a", "/home/.Qsync/b") to a real folder.
package com.zendavel.nasstub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class NasPath {

    private NasPath() {
    }

    /** "/a//b/" -> "/a/b"; null for paths that climb out with "..". */
    static String normalize(String path) {
        if (path == null) {
            return "/";
        }
        if (path.startsWith("qtf://")) {
            String rest = normalize(path.substring(6));
            return rest == null ? null : "qtf:/" + rest;
        }
        path = path.replace('\\', '/').trim();
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) {
                continue;
            }
            if (seg.equals("..")) {
                return null;
            }
            sb.append('/').append(seg);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static String join(String folder, String name) {
        String f = normalize(folder);
        return normalize((f == null ? "/" : f) + "/" + name);
    }

    static String parent(String path) {
        String p = normalize(path);
        if (p == null || p.equals("/")) {
            return "/";
        }
        int i = p.lastIndexOf('/');
        return i <= 0 ? "/" : p.substring(0, i);
    }

    static String name(String path) {
        String p = normalize(path);
        return p == null ? "" : p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The real file for a program path, or null when the path is the share root, leaves the folder or belongs
     * to another user's home.
     */
    static File resolve(NasState st, Users.User user, String path) {
        if (path != null && path.startsWith("qtf://") && user != null) {
            // a team folder by its share id: qtf://SHARE_ID/sub/path
            String rest = path.substring(6);
            int slash = rest.indexOf('/');
            NasState.TeamFolder tf = st.teamFolders.get(slash < 0 ? rest : rest.substring(0, slash));
            if (tf == null || !TeamFolders.canUse(tf, user.name)) {
                return null;
            }
            File base = resolve(st, st.users.get(tf.owner), tf.path);
            String sub = slash < 0 ? "/" : normalize(rest.substring(slash));
            return base == null || sub == null ? null : sub.equals("/") ? base : new File(base, sub.substring(1));
        }
        String p = normalize(path);
        if (p == null || p.equals("/") || user == null) {
            return null;
        }
        String[] segs = p.substring(1).split("/");
        File base;
        int from = 1;
        if (segs[0].equals("home")) {
            base = new File(st.root, "homes/" + user.name);
            if (segs.length > 2 && segs[1].equals(".Qsync")) {
                NasState.TeamFolder tf = TeamFolders.acceptedByName(st, user.name, segs[2]);
                if (tf != null) {
                    Users.User owner = st.users.get(tf.owner);
                    File ownerFolder = resolve(st, owner, tf.path);
                    if (ownerFolder == null) {
                        return null;
                    }
                    base = ownerFolder;
                    from = 3;
                }
            }
        } else if (segs[0].equals("homes")) {
            if (!user.admin && !(segs.length > 1 && segs[1].equalsIgnoreCase(user.name))) {
                return null;
            }
            base = new File(st.root, "homes");
        } else {
            base = new File(st.root, segs[0]);
        }
        StringBuilder rest = new StringBuilder();
        for (int i = from; i < segs.length; i++) {
            rest.append('/').append(segs[i]);
        }
        return rest.length() == 0 ? base : new File(base, rest.substring(1));
    }

    /** The share folders, as get_tree lists them under share_root. */
    static List<String> shares(NasState st, Users.User user) {
        List<String> out = new ArrayList<>();
        out.add("home");
        File[] dirs = st.root.listFiles(File::isDirectory);
        if (dirs != null) {
            java.util.Arrays.sort(dirs);
            for (File d : dirs) {
                if (d.getName().equals("homes") && !user.admin) {
                    continue;
                }
                out.add(d.getName());
            }
        }
        return out;
    }

    /** The path as the NAS's own file system names it, e.g. "/share/CACHEDEV1_DATA/Public/a". */
    static String realPath(NasState st, Users.User user, String path) {
        String p = normalize(path);
        if (p == null) {
            return "";
        }
        if (p.equals("/home") || p.startsWith("/home/")) {
            return NasState.HOMES + "/" + user.name + p.substring(5);
        }
        if (p.startsWith("/homes/")) {
            return NasState.HOMES + p.substring(6);
        }
        return NasState.VOLUME + (p.equals("/") ? "" : p);
    }
}
