/*
 * Stores the cloud accounts signed in on this device and the cloud device list each account
 * returned, opening a database manager on the app's default database for every call and closing it
 * in a finally. Account rows are written and read a column at a time; device rows are inserted one
 * per device. findSimilarCloudDevice scores each stored device against a saved server with
 * calculateSimilarScore and takes the best with maxScoreIndex, and the two update methods copy
 * that device's account and device fields onto the server.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * The signed-in cloud accounts (QIDs) and the cloud devices each one can reach, as stored on this
 * device, and the matching of a saved server with the cloud device that is the same NAS.
 */
public class QBW_QidController {
    // How much each kind of agreement between a saved server and a cloud device counts.
    private static final int SCORE_MAC0 = 4;
    /**
     * With MAC 4, cloud name 4, LAN address 2 and name 1, the highest score is 11. Example: a
     * server sharing only the MAC and the device name scores 4 + 1 = 5.
     */
    private static final int SCORE_CLOUD_NAME = 4;
    private static final int SCORE_LAN_IP = 2;
    private static final int SCORE_NAME = 1;

    private final Context mContext;

    public QBW_QidController(Context context) {
        // The application context is kept when there is one, so this controller does not hold on
        // to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private QCL_QidInfoDatabaseManager getQidInfoManager() {
        // A new manager for each call; every caller closes it in a finally.
        return new QCL_QidInfoDatabaseManager(mContext, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(mContext), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(mContext));
    }

    private QCL_CloudDeviceListDatabaseManager getCloudDeviceManager() {
        return new QCL_CloudDeviceListDatabaseManager(mContext, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(mContext), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(mContext));
    }

    private static String join(ArrayList<String> list) {
        // Items are joined with ";", so ["a", "b"] is stored as "a;b"; a null list is stored as
        // "".
        return list != null ? TextUtils.join(";", list) : "";
    }

    /** Stores or refreshes one signed-in account. */
    public void writeQidInfoIntoDB(String qid, String accessToken, String refreshToken, String displayName,
                                   ArrayList<String> phoneList, ArrayList<String> emailList, String userId) {
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        values.put("display_name", displayName);
        values.put("phone_list", join(phoneList));
        values.put("email_list", join(emailList));
        values.put("user_id", userId);
        QCL_QidInfoDatabaseManager manager = getQidInfoManager();
        try {
            // Whether to insert or update is decided by the stored QID list, which opens and
            // closes a second manager before this one writes.
            if (getQidListFromDB().contains(qid)) {
                manager.update(values, qid);
            } else {
                manager.insert(values);
            }
        } finally {
            manager.close();
        }
    }

    /** Refreshes the details of an account that is already stored. */
    public void updateQidInfoInDB(String qid, String displayName, ArrayList<String> phoneList,
                                  ArrayList<String> emailList, String userId) {
        // Tokens are left untouched; only the profile columns are rewritten.
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        values.put("phone_list", join(phoneList));
        values.put("email_list", join(emailList));
        values.put("user_id", userId);
        QCL_QidInfoDatabaseManager manager = getQidInfoManager();
        try {
            manager.update(values, qid);
        } finally {
            manager.close();
        }
    }

    /**
     * Reads one column of every account row; null values become "", and any error is logged and
     * yields the rows read so far.
     */
    private ArrayList<String> getQidInfoColumn(String column) {
        ArrayList<String> list = new ArrayList<String>();
        QCL_QidInfoDatabaseManager manager = getQidInfoManager();
        Cursor cursor = null;
        try {
            cursor = manager.query();
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                list.add(value != null ? value : "");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.close();
        }
        return list;
    }

    public ArrayList<String> getQidListFromDB() {
        return getQidInfoColumn("qid");
    }

    public ArrayList<String> getUserIdListFromDB() {
        return getQidInfoColumn("user_id");
    }

    /** The first e-mail address of each account, in the order of getQidListFromDB. */
    public ArrayList<String> getEmailListFromDB() {
        ArrayList<String> list = new ArrayList<String>();
        for (String emails : getQidInfoColumn("email_list")) {
            // From "a;b" this keeps "a"; a value without ";" is kept whole, and "" stays "".
            int end = emails.indexOf(';');
            list.add(end >= 0 ? emails.substring(0, end) : emails);
        }
        return list;
    }

    public int getCloudDeviceListCount() {
        QCL_CloudDeviceListDatabaseManager manager = getCloudDeviceManager();
        try {
            // The count is read before the finally closes the manager.
            return manager.getCount();
        } finally {
            manager.close();
        }
    }

    public void deleteCloudDeviceListFromDB(String qid) {
        QCL_CloudDeviceListDatabaseManager manager = getCloudDeviceManager();
        try {
            manager.delete(qid);
        } finally {
            manager.close();
        }
    }

    /** Stores the devices the account can reach, with the tokens they are reached with. */
    public void writeCloudDeviceIntoDB(String qid, String accessToken, String refreshToken, ArrayList<CloudDeviceInfo> deviceList) {
        // A null list writes nothing. Each device becomes a new row, and null text fields are
        // stored as "".
        if (deviceList == null) {
            return;
        }
        QCL_CloudDeviceListDatabaseManager manager = getCloudDeviceManager();
        try {
            for (CloudDeviceInfo device : deviceList) {
                ContentValues values = new ContentValues();
                values.put("qid", qid);
                values.put("access_token", accessToken != null ? accessToken : "");
                values.put("refresh_token", refreshToken != null ? refreshToken : "");
                values.put("model_name", device.getModelName() != null ? device.getModelName() : "");
                values.put("display_model_name", device.getDisplayModelName() != null ? device.getDisplayModelName() : "");
                values.put("device_name", device.getDeviceName() != null ? device.getDeviceName() : "");
                values.put("device_id", device.getDeviceId() != null ? device.getDeviceId() : "");
                values.put("mac0", device.getMac0() != null ? device.getMac0() : "");
                values.put("myqnapcloud", device.getMyQNAPcloudAddress() != null ? device.getMyQNAPcloudAddress() : "");
                values.put("belongtype", device.getBelongType());
                manager.insert(values);
            }
        } finally {
            manager.close();
        }
    }

    /** Fills in the cloud name of a device that came without one, from its device name. */
    public void checkMyQnapCloudExist(CloudDeviceInfo device) {
        if (device != null && TextUtils.isEmpty(device.getMyQNAPcloudAddress()) && !TextUtils.isEmpty(device.getDeviceName())) {
            // Example: a device named "nas1" with no cloud address gets "nas1" followed by
            // MYQNAPCLOUD_FULL_PATH.
            device.setMyQNAPcloudAddress(device.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH);
        }
    }

    /** How alike a saved server and a cloud device are: 0 when nothing ties them together. */
    public int calculateSimilarScore(QCL_Server server, CloudDeviceInfo device) {
        // A missing server or device scores 0, which maxScoreIndex never picks.
        if (server == null || device == null) {
            return 0;
        }
        int score = 0;
        // MACs match ignoring case; an empty server MAC never scores.
        if (!TextUtils.isEmpty(server.getMAC0()) && server.getMAC0().equalsIgnoreCase(device.getMac0())) {
            score += SCORE_MAC0;
        }
        String cloudName = device.getMyQNAPcloudAddress();
        // The device's cloud name counts whether it equals the server's cloud name or the host the
        // server was saved with.
        if (!TextUtils.isEmpty(cloudName)
                && (cloudName.equalsIgnoreCase(server.getMycloudnas()) || cloudName.equalsIgnoreCase(server.getHost()))) {
            score += SCORE_CLOUD_NAME;
        }
        // The LAN bonus is added once, however many of the device's addresses match.
        if (device.getLanIpV4List() != null) {
            for (String ip : device.getLanIpV4List()) {
                if (!TextUtils.isEmpty(ip) && (ip.equals(server.getHost()) || server.getLocalIP().containsValue(ip))) {
                    score += SCORE_LAN_IP;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(device.getDeviceName()) && device.getDeviceName().equalsIgnoreCase(server.getName())) {
            score += SCORE_NAME;
        }
        return score;
    }

    /** The index of the highest score above 0 (the first one on a tie), or -1. */
    public int maxScoreIndex(ArrayList<Integer> scoreList) {
        // The maximum starts at 0, so only scores above 0 can win, and a strict comparison keeps
        // the earlier index on a tie. Example: [0, 5, 5, 3] gives 1; [0, 0] or null gives -1.
        int index = -1;
        int max = 0;
        for (int i = 0; scoreList != null && i < scoreList.size(); i++) {
            if (scoreList.get(i) > max) {
                max = scoreList.get(i);
                index = i;
            }
        }
        return index;
    }

    private ArrayList<CloudDeviceInfo> getCloudDeviceListFromDB() {
        // Reads every stored device of every account; the tokens are not read back.
        ArrayList<CloudDeviceInfo> list = new ArrayList<CloudDeviceInfo>();
        QCL_CloudDeviceListDatabaseManager manager = getCloudDeviceManager();
        Cursor cursor = null;
        try {
            cursor = manager.query();
            while (cursor != null && cursor.moveToNext()) {
                CloudDeviceInfo device = new CloudDeviceInfo();
                device.setQid(cursor.getString(cursor.getColumnIndex("qid")));
                device.setModelName(cursor.getString(cursor.getColumnIndex("model_name")));
                device.setDisplayModelName(cursor.getString(cursor.getColumnIndex("display_model_name")));
                device.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
                device.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                device.setMac0(cursor.getString(cursor.getColumnIndex("mac0")));
                device.setMyQNAPcloudAddress(cursor.getString(cursor.getColumnIndex("myqnapcloud")));
                device.setBelongType(cursor.getInt(cursor.getColumnIndex("belongtype")));
                list.add(device);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.close();
        }
        return list;
    }

    private CloudDeviceInfo findSimilarCloudDevice(QCL_Server server) {
        // Devices of all accounts compete for the best match.
        ArrayList<CloudDeviceInfo> devices = getCloudDeviceListFromDB();
        ArrayList<Integer> scores = new ArrayList<Integer>();
        for (CloudDeviceInfo device : devices) {
            scores.add(calculateSimilarScore(server, device));
        }
        int index = maxScoreIndex(scores);
        return index >= 0 ? devices.get(index) : null;
    }

    /** Gives the server the account of the stored cloud device that is the same NAS, if any. */
    public QCL_Server updateSimilarCloudDeviceQidInfoToServer(QCL_Server server) {
        // With no match above 0 the server is left unchanged; the same object is returned either
        // way.
        CloudDeviceInfo device = findSimilarCloudDevice(server);
        if (device != null) {
            server.setQid(device.getQid());
            server.setDeviceId(device.getDeviceId());
            server.setCloudDeviceBelongType(device.getBelongType());
        }
        return server;
    }

    /** As updateSimilarCloudDeviceQidInfoToServer, and also the device's model, MAC and cloud name. */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        CloudDeviceInfo device = findSimilarCloudDevice(server);
        if (device != null) {
            server.setQid(device.getQid());
            server.setDeviceId(device.getDeviceId());
            server.setCloudDeviceBelongType(device.getBelongType());
            // Model names and MAC are overwritten with the device's values even when those are
            // empty; the cloud name is replaced only when the device has one.
            server.setModelName(device.getModelName());
            server.setDisplayModelName(device.getDisplayModelName());
            server.setMAC0(device.getMac0());
            if (!TextUtils.isEmpty(device.getMyQNAPcloudAddress())) {
                server.setMycloudnas(device.getMyQNAPcloudAddress());
            }
        }
        return server;
    }

    public boolean isServerLoginQid(String myQnapCloud, String mac0) {
        QCL_CloudDeviceListDatabaseManager manager = getCloudDeviceManager();
        try {
            // The manager is closed after the answer is read.
            return manager.isServerLoginQid(myQnapCloud, mac0);
        } finally {
            manager.close();
        }
    }
}
