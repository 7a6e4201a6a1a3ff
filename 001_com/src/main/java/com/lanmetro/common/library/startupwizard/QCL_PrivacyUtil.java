/*
 * Keeps per-feature privacy choices in one private SharedPreferences file: a bit mask recording
 * which privacy prompts have been shown, plus separate enable flags for the cloud option and for
 * crash reporting. The enable getters first check the mask through isAmyPrivacyFirstLaunch, and
 * they report disabled until setAlreadyCheckPrivacy sets the matching bit; after that, a missing
 * flag reads as enabled. The analytics helpers gate on the main thread and the cloud flag, fill a
 * QCA_LoginProcessInfo or QCA_CgiInformation, flatten it into a QCA_RecordDataMap and queue it
 * with QCA_CloudAnalyticsManager. The remaining helpers turn connect-type codes, host names and
 * login error codes into the text labels written into those records.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_CgiInformation;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_LoginProcessInfo;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_NetworkCheck;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QCL_PrivacyUtil {
    public final static String PRIVACY_PREFERENCES_NAME = "QNAP_PRIVACY_PROPERTY";
    public final static String PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS = "privacy_enable_status";
    public final static String PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH = "privacy_list_second_launch";
    public static final int PRIVACY_MYQNAPCLOUD_ENABLE = 1;
    public static final int PRIVACY_MYQNAPCLOUD_DISABLE = 0;
    /**
     * These are bit flags OR-ed into the long stored under PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH.
     * Each must stay a distinct single bit, so that one prompt's mark never reads as another's.
     */
    public final static long FUNC_BIT_PRIVACY_MYQNAPCLOUD=0x01;
    public final static long FUNC_BIT_PRIVACY_CRASHREPORT=0x02;

    /**
     * Marks the varargs of bit flags; with SOURCE retention it is dropped at compile time and
     * checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrivacyFuncBit {}

    /**
     * Returns true while at least one of the given bits is still unset in the stored mask, meaning
     * that prompt has not yet been recorded as shown. A null context, an empty bit list, or a
     * failure reading preferences all give false, so callers treat those cases as not a first
     * launch.
     */
    public static boolean isAmyPrivacyFirstLaunch( Context context ,@PrivacyFuncBit long... privacy){
        if(context == null){
            return false;
        }
        try {
            SharedPreferences pre=context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if(privacy==null || privacy.length==0){
                return false;
            }else{
                long checkDate=pre.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
                boolean result=isPrivacyShown(checkDate,privacy );
                return !result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when every given bit is set in checkDate, and an empty list also returns
     * true. For example, checkDate 0x01 with bits 0x01 and 0x02 stops at 0x02, because 0x01 & 0x02
     * is 0, and returns false.
     */
    public static boolean isPrivacyShown(long checkDate,@PrivacyFuncBit long... privacy){
        boolean result=true;
        for(long dlt:privacy){
            if((checkDate&dlt)==0){
                result=false;
                break;
            }
        }
        return result;
    }

    public static void setAlreadyCheckPrivacy(Context context,@PrivacyFuncBit long... privacy){
        if(context == null){
            return ;
        }
        if(privacy==null || privacy.length==0){
            return ;
        }
        try {
            SharedPreferences pre=context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Reads the existing mask and ORs in each bit, so marks only accumulate; for example,
            // a stored 0x01 plus FUNC_BIT_PRIVACY_CRASHREPORT becomes 0x03. commit() writes
            // synchronously, so the next isAmyPrivacyFirstLaunch call sees the change.
            long newCheckDate = pre.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
            for(long dlt:privacy){
                newCheckDate=newCheckDate|dlt;
            }
            pre.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH,newCheckDate).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears every shown-bit at once, so each prompt reads as a first launch again and both enable
     * getters return false until the bits are set again. The stored enable flags are not touched.
     */
    public static void resetAlreadyCheckPrivacy(Context context){
        if(context == null){
            return ;
        }
        try {
            SharedPreferences pre=context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            pre.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /******************************************MyQnap Cloud Privacy**************************************/
    /**
     * for default false
     */
    public static boolean isMyQNAPcloudPrivacyEnable(Context context){
        if(context==null){
            return false;
        }
        // Until the cloud prompt's bit is set, the option reads as off whatever flag is stored.
        if(isAmyPrivacyFirstLaunch(context,FUNC_BIT_PRIVACY_MYQNAPCLOUD)){
            return false;
        }
        boolean userEnableStatus = false;
        int enable= PRIVACY_MYQNAPCLOUD_DISABLE;
        try {
            SharedPreferences pre=context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The default here is ENABLE, so once the prompt is marked shown, a flag that was
            // never written reads as enabled.
            enable = pre.getInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_MYQNAPCLOUD_ENABLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userEnableStatus=(enable==PRIVACY_MYQNAPCLOUD_ENABLE);
        return userEnableStatus;
    }
    public static void setPrivacyEnableStatus(Context context,int enable){
        if(context==null){
            return ;
        }
        try {
            SharedPreferences pre = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Any int is stored as given; only PRIVACY_MYQNAPCLOUD_ENABLE later reads as enabled.
            pre.edit().putInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, enable)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /******************************************Crash Report Option Privacy**************************************/
    public final static String PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS = "privacy_crashreport_enable_status";
    public final static int PRIVACY_CRASHREPORT_ENABLE = 1;
    public final static int PRIVACY_CRASHREPORT_DISABLE = 0;

    public static boolean isCrashReportEnable(Context context){
        if(context==null){
            return false;
        }
        // Uses the same gating as the cloud option but on the crash-report bit, so the two prompts
        // are tracked independently within one mask.
        if(isAmyPrivacyFirstLaunch(context,FUNC_BIT_PRIVACY_CRASHREPORT)){
            return false;
        }
        boolean userEnableStatus = false;
        int enable= PRIVACY_CRASHREPORT_DISABLE;
        try {
            SharedPreferences pre=context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // As with the cloud option, a missing flag defaults to enabled once the crash-report
            // bit is set.
            enable = pre.getInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_CRASHREPORT_ENABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userEnableStatus=(enable==PRIVACY_CRASHREPORT_ENABLE);
        return userEnableStatus;
    }
    public static void setCrashReportEnableStatus(Context context,int enable){
        if(context==null){
            return ;
        }
        try {
            SharedPreferences pre = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            pre.edit().putInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, enable)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /***********************************************Login Process Analytics********************************************************************/

    public static boolean addLoginProcessAnalytics(Context context,long start_time,long end_time,String connectType, String result, String result_code,
                                     String qproduct_nas_uuid,boolean AutoPort,String qproduct_fw_version,String qproduct_model_name,String login_process_type,boolean useSSL){
        // Returns false without recording anything when called off the main thread or when the
        // cloud option is off. Each login overload repeats both checks before doing any work.
        if(Looper.getMainLooper() != Looper.myLooper()){
            return false;
        }
        if(!isMyQNAPcloudPrivacyEnable(context)){
            return false;
        }
        // QCA_AnalyticsHelper turns the epoch-millisecond start and end into date-time strings and
        // a total-time string before they go into the info object.
        String total_time=QCA_AnalyticsHelper.getTotalTime(start_time,end_time);
        QCA_LoginProcessInfo loginfo=new QCA_LoginProcessInfo();
        loginfo.setStart_time(QCA_AnalyticsHelper.getDateTime(start_time));
        loginfo.setEnd_time(QCA_AnalyticsHelper.getDateTime(end_time));
        loginfo.setConnect_type(connectType);
        loginfo.setTotal_time(total_time);
        loginfo.setResult(result);
        loginfo.setResult_code(result_code);
        loginfo.setQproduct_nas_uuid(qproduct_nas_uuid);
        loginfo.setAutoport(AutoPort);
        loginfo.setQproduct_fw_version(qproduct_fw_version);
        loginfo.setQproduct_model_name(qproduct_model_name.trim());
        loginfo.setLogin_process_type(login_process_type);
        // The region is read from QCL_RegionUtil at call time rather than passed in as a
        // parameter.
        loginfo.setRegion(QCL_RegionUtil.getCurrentRegion(context));
        loginfo.setUserSSL(useSSL);

        return addLoginProcessAnalytics(context,loginfo);
    }
    public static boolean addLoginProcessAnalytics(Context context,long start_time,String connectType, String result, String result_code,
                                                   String qproduct_nas_uuid,boolean AutoPort,String qproduct_fw_version,String qproduct_model_name,String login_process_type,boolean useSSL){
        if(Looper.getMainLooper() != Looper.myLooper()){
            return false;
        }
        if(!isMyQNAPcloudPrivacyEnable(context)){
            return false;
        }
        // Uses the current time as end_time, so this overload fits a call made just as the login
        // finishes.
        return addLoginProcessAnalytics(context,start_time,System.currentTimeMillis(),connectType, result, result_code,qproduct_nas_uuid,AutoPort,qproduct_fw_version,qproduct_model_name,login_process_type,useSSL);
    }
    public static boolean addLoginProcessAnalytics(Context context,QCA_LoginProcessInfo info){
        if(Looper.getMainLooper() != Looper.myLooper()){
            return false;
        }
        if(!isMyQNAPcloudPrivacyEnable(context)){
            return false;
        }
        try {
            // Each record is tagged login_process with the current date-time. Booleans are written
            // as Yes or No strings, ui_time is always empty, and network_info is read from
            // QCA_NetworkCheck when the record is built.
            QCA_RecordDataMap mRecordDataMap = new QCA_RecordDataMap("login_process", QCA_AnalyticsHelper.getDateTimeNow());
            mRecordDataMap.put("start_time", info.getStart_time());
            mRecordDataMap.put("end_time", info.getEnd_time());
            mRecordDataMap.put("total_time", info.getTotal_time());
            mRecordDataMap.put("result", info.getResult());
            mRecordDataMap.put("result_code", info.getResult_code());
            mRecordDataMap.put("connect_type", info.getConnect_type());
            mRecordDataMap.put("autoport", info.getAutoport() ? "Yes" : "No");
            mRecordDataMap.put("qproduct_model_name", info.getQproduct_model_name());
            mRecordDataMap.put("qproduct_fw_version", info.getQproduct_fw_version());
            mRecordDataMap.put("station_version",info.getStation_version());
            mRecordDataMap.put("region", info.getRegion());
            mRecordDataMap.put("login_process_type", info.getLogin_process_type());
            mRecordDataMap.put("qproduct_nas_uuid", info.getQproduct_nas_uuid());
            mRecordDataMap.put("network_info",QCA_NetworkCheck.getNetWorkStatus(context));
            mRecordDataMap.put("ui_time", "");
            mRecordDataMap.put("use_ssl", info.isUserSSL()?"Yes":"No");

            // The record is only queued here; sending it is left to the analytics manager.
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(mRecordDataMap);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // A true result means both checks passed, not that the record was queued, because an
        // exception while building or queuing is printed and swallowed.
        return true;
    }

    /*********************************************CGI Information************************************************************************/
    public static boolean addCgiAnalytics(Context context,String cgi_provider,String cgi_type,long start_time, String connect_type,
                                          String result, String result_code,String qproduct_nas_uuid) {
        // Fills end_time with the current time; the main-thread check happens in the overload it
        // calls.
        if(!isMyQNAPcloudPrivacyEnable(context)){
            return false;
        }
        return addCgiAnalytics(context,cgi_provider,cgi_type,start_time,System.currentTimeMillis(),connect_type,result,result_code,qproduct_nas_uuid);
    }

    public static boolean addCgiAnalytics(Context context,String cgi_provider,String cgi_type,long start_time,long end_time,String connect_type,
                                          String result, String result_code,String qproduct_nas_uuid) {
        if(Looper.getMainLooper() != Looper.myLooper()){
            return false;
        }
        if(!isMyQNAPcloudPrivacyEnable(context)){
            return false;
        }
        String total_time=QCA_AnalyticsHelper.getTotalTime(start_time,end_time);
        QCA_CgiInformation cgiInfo=new QCA_CgiInformation();
        cgiInfo.setCgi_provider(cgi_provider);
        cgiInfo.setCgi_type(cgi_type);
        cgiInfo.setConnect_type(connect_type);
        cgiInfo.setStart_time(QCA_AnalyticsHelper.getDateTime(start_time));
        cgiInfo.setEnd_time(QCA_AnalyticsHelper.getDateTime(end_time));
        cgiInfo.setTotal_time(total_time);
        cgiInfo.setResult(result);
        cgiInfo.setResult_code(result_code);
        cgiInfo.setQproduct_nas_uuid(qproduct_nas_uuid);
        // The info overload's result is not used, and this method returns true once both checks
        // have passed.
        addCgiAnalytics(context,cgiInfo);
        return true;
    }
    /**
     * This overload checks neither the thread nor the cloud option itself; the nine-argument
     * overload performs both checks before calling it. It returns true even when an exception is
     * printed and swallowed.
     */
    public static boolean addCgiAnalytics(Context context,QCA_CgiInformation info){
        try {
            QCA_RecordDataMap mRecordDataMap = new QCA_RecordDataMap("cgi_information",QCA_AnalyticsHelper.getDateTimeNow());
            mRecordDataMap.put("cgi_provider", info.getCgi_provider());
            mRecordDataMap.put("cgi_type", info.getCgi_type());
            mRecordDataMap.put("connect_type", info.getConnect_type());
            mRecordDataMap.put("start_time", info.getStart_time());
            mRecordDataMap.put("end_time", info.getEnd_time());
            mRecordDataMap.put("total_time", info.getTotal_time());
            mRecordDataMap.put("result", info.getResult());
            mRecordDataMap.put("result_code", info.getResult_code());
            mRecordDataMap.put("qproduct_nas_uuid", info.getQproduct_nas_uuid());
            mRecordDataMap.put("network_info",QCA_NetworkCheck.getNetWorkStatus(context));
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(mRecordDataMap);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * Matches, case-sensitively, exactly the four labels that getTutkConnectType produces for its
     * known types. Null or any other string gives false.
     */
    public static boolean isCloudlinkConnect(String connect_type){
        boolean result=false;
        if(connect_type!=null&&(connect_type.equals("Cloudlink P2P")||
                connect_type.equals("Cloudlink Relay")||
                connect_type.equals("Cloudlink Lan")||
                connect_type.equals("Cloudlink None"))){
            result=true;
        }
        return result;
    }
    // connect types: 1 lan, 2 wan, 3 myQNAPcloud, 4 p2p, 7 ddns
    public static int getIPConnectType(String input) {
        // Null input falls back to 1. The checks run in order, so a host that passes the
        // cloud-name check returns 3 even if it would also pass the LAN-IP or DDNS check. The
        // loopback substring is tested only after those three checks.
        int result=1;
        if(input==null){
            return result;
        }
        if (QCL_QNAPCommonResource.checkHasQNAPcloudName(input) ) {
            result= 3;
        } else if (QCL_QNAPCommonResource.checkIsLanIP(input)) {
            result= 1;
        } else if (QCL_QNAPCommonResource.checkIsDDNS(input)) {
            result= 7;
        }else if (input.contains("127.0.0.1")) {
            result= 4;
        }else{
            result= 2;
        }
        return result;
    }
    public static String getConnectType(int connecttype,String hostname){
        String result=getConnectType(connecttype);
        try {
            // Only an Unknown label, from a code outside 1 to 7, triggers the fallback that
            // classifies the host name instead. For example, getConnectType(0, host) becomes the
            // label for getIPConnectType(host), and since every value that method returns is
            // mapped, the fallback never yields Unknown.
            if(result!=null && hostname != null && (!hostname.isEmpty()) && result.equals("Unknown")){
                result=getConnectType(getIPConnectType(hostname));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Codes 4 and 5 both map to the same P2P label. Any other code outside 1 to 7 yields Unknown,
     * which the two-argument overload uses as its cue to look at the host name.
     */
    public static String getConnectType(int connectType){
        String result="Unknown";
        if (connectType == 1) {
            result="Lan";
        } else if (connectType == 2) {
            result="Wan";
        } else if (connectType == 7) {
            result="DDNS";
        }else if(connectType == 3){
            result="myQNAPcloud";
        }else if (connectType == 4 || connectType == 5) {
            result="Cloudlink P2P";
        }else if(connectType == 6){
            result="Cloudlink Relay";
        }
        return result;
    }
    /**
     * Any code not listed below keeps the generic Login Error label.
     */
    public static String getLoginErrorResultString(int errorCode){
        String result_string="Login Error";
        switch (errorCode){
            case 1:
                result_string="No Network";
                break;
            case 11:
            case 73:
                result_string="FW Error";
                break;
            case 3:
            case 53:
                result_string="Username Pwd Error";
                break;
            case 49:
            case 86:
                result_string="Two Step Error";
                break;
            case 15:
            case 16:
            case 19:
            case 22:
            case 34:
            case 39:
            case 40:
            case 42:
            case 114:
                result_string="Permission Deny";
                break;
            case 63:
            case 87:
            case 88:
            case 89:
            case 97:
            case 98:
            case 99:
                result_string="Station Is Installing";
                break;
            case 58:
            case 129:
                result_string="SSL Redirect";
                break;
            case 13:
            case 14:
            case 17:
            case 18:
            case 20:
            case 21:
            case 23:
            case 24:
            case 32:
            case 33:
            case 51:
            case 72:
            case 82:
            case 83:
            case 84:
            case 85:
            case 101:
            case 112:
            case 113:
                result_string="Station No Enable";
                break;
            case 52:
                result_string="Not Qsync User";
                break;
            case 54:
                result_string="Qsync Init Fail";
                break;
            case 55:
                result_string="Home Folder Disable";
                break;
            case 56:
                result_string="Qsync Device Blocked";
                break;
            case 57:
                result_string="Qsync Device Wiped";
                break;
            case 130:
                result_string="Volume Read Deletable";
                break;
            case 25:
            case 59:
            case 61:
                result_string="APP Version Error";
                break;
            case 35:
            case 36:
            case 37:
            case 43:
            case 81:
            case 100:
            case 115:
                result_string="Station No Install";
                break;
            case 41:
                result_string="Certificate Error";
                break;
        }
        return result_string;
    }
    /**
     * Types other than 0, 1, 2 and -1 return an empty string, which isCloudlinkConnect does not
     * match.
     */
    public static String getTutkConnectType(int type){
        String result="";
        switch (type){
            case 0:
                result="Cloudlink P2P";
                break;
            case 1:
                result="Cloudlink Relay";
                break;
            case 2:
                result="Cloudlink Lan";
                break;
            case -1:
                result="Cloudlink None";
                break;
        }
        return result;
    }
}
