// Stands in for the NAS's user accounts: users, passwords, admin flag and 2-step codes from a properties file.
package com.zendavel.nasstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class Users {

    static final class User {
        final String name;
        final String password;
        final boolean admin;
        final String code;
        final int uid;

        User(String name, String password, boolean admin, String code, int uid) {
            this.name = name;
            this.password = password;
            this.admin = admin;
            this.code = code;
            this.uid = uid;
        }
    }

    final Map<String, User> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static Users load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = file != null ? new FileInputStream(file)
                : Users.class.getResourceAsStream("/nas-stub-users.properties")) {
            if (in == null) {
                throw new IOException("no users file");
            }
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Users users = new Users();
        int uid = 1000;
        for (String key : new TreeMap<>(p).keySet().toArray(new String[0])) {
            if (key.endsWith(".password")) {
                String name = key.substring(0, key.length() - ".password".length());
                String code = p.getProperty(name + ".code", "").trim();
                boolean admin = "1".equals(p.getProperty(name + ".admin", "0").trim());
                users.byName.put(name, new User(name, p.getProperty(key), admin, code, "admin".equals(name) ? 0 : ++uid));
            }
        }
        return users;
    }

    User get(String name) {
        return name == null ? null : byName.get(name);
    }

    /**
     * Checks the pwd parameter as the program sends it: encoded by the program's own password encoder (called
     * when it is on the class path), or Base64, or plain.
     */
    static boolean passwordMatches(User user, String sent) {
        if (user == null || sent == null) {
            return false;
        }
        String b64 = Base64.getEncoder().encodeToString(user.password.getBytes(StandardCharsets.UTF_8));
        for (String accepted : new String[]{user.password, programEncode(user.password), b64}) {
            if (accepted != null && (sent.equals(accepted) || stripPad(sent).equals(stripPad(accepted)))) {
                return true;
            }
        }
        return false;
    }

    private static String stripPad(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        return s.substring(0, end);
    }

    private static String programEncode(String password) {
        try {
            Class<?> c = Class.forName("com.lanmetro.common.library.util.QCL_PasswordEncode", true,
                    Users.class.getClassLoader());
            Object r = c.getMethod("ezEncode", String.class).invoke(null, password);
            return r == null ? null : r.toString();
        } catch (Throwable t) {
            return null;
        }
    }
}
