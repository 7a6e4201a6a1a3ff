/*
 * Keeps a static store in two forms: an in-memory map and set, and a preferences file. In the
 * file, a certificate is stored as Base64 DER text under the server id, and a white-list mark is
 * stored as a boolean under the prefixed id. loadCertificateFromDB must run before any lookups,
 * because getCertification and isWhiteList read only memory. The save and add methods update
 * memory first and write the file only once a context is known. Every public method is
 * synchronized on the class, so two threads never change the map and set at once.
 */
package com.lanmetro.cerificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The NAS certificates the user accepted, by server unique id (a NAS usually has a self-signed
 * one). Kept in the "qcl_certificates" preferences and held in memory once loaded. A server on the
 * white list has its certificate accepted and remembered on the next connection.
 */
public class CertificateHelper {
    private static final String PREFS = "qcl_certificates";
    /**
     * White-list keys share the file with certificate keys, and this prefix tells them apart on
     * load; for example, server id abc is stored as white_list:abc.
     */
    private static final String WHITE_LIST_PREFIX = "white_list:";

    private static Context sContext = null;
    private static final Map<String, X509Certificate> sCertificates = new HashMap<>();
    private static final Set<String> sWhiteList = new HashSet<>();

    public static synchronized void setContext(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static X509Certificate decode(String encoded) throws CertificateException {
        // NO_WRAP matches the encoding that saveCertification writes.
        byte[] der = Base64.decode(encoded, Base64.NO_WRAP);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Reads the accepted certificates and the white list into memory. */
    public static synchronized void loadCertificateFromDB(Context context) {
        if (context == null) {
            return;
        }
        // A first load also sets the context that later saves use, if setContext was not called
        // before.
        if (sContext == null) {
            setContext(context);
        }
        // Emptied first, so that after each load memory holds exactly what the file holds.
        sCertificates.clear();
        sWhiteList.clear();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(WHITE_LIST_PREFIX)) {
                sWhiteList.add(entry.getKey().substring(WHITE_LIST_PREFIX.length()));
                continue;
            }
            // An entry that does not decode as an X.509 certificate is logged and left out, and
            // the other entries still load.
            try {
                sCertificates.put(entry.getKey(), decode(String.valueOf(entry.getValue())));
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /** The certificate accepted for the server, or null. */
    public static synchronized X509Certificate getCertification(String serverId) {
        return serverId == null ? null : sCertificates.get(serverId);
    }

    public static synchronized boolean isWhiteList(String serverId) {
        return serverId != null && sWhiteList.contains(serverId);
    }

    public static synchronized void addWhiteList(String serverId) {
        if (serverId == null || serverId.isEmpty()) {
            return;
        }
        sWhiteList.add(serverId);
        // Without a context, the id is white-listed only in memory, until the process ends.
        if (sContext != null) {
            prefs(sContext).edit().putBoolean(WHITE_LIST_PREFIX + serverId, true).apply();
        }
    }

    public static synchronized void saveCertification(String serverId, X509Certificate certificate) {
        if (serverId == null || serverId.isEmpty() || certificate == null) {
            return;
        }
        sCertificates.put(serverId, certificate);
        if (sContext != null) {
            try {
                prefs(sContext).edit().putString(serverId, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP)).apply();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /** Forgets the server's certificate and its place on the white list. */
    public static synchronized void removeCertification(String serverId, Context context) {
        if (serverId == null) {
            return;
        }
        sCertificates.remove(serverId);
        sWhiteList.remove(serverId);
        // Prefers the given context, so the removal still reaches the file when no context was set
        // before.
        Context target = context != null ? context : sContext;
        if (target != null) {
            prefs(target).edit().remove(serverId).remove(WHITE_LIST_PREFIX + serverId).apply();
        }
    }
}
