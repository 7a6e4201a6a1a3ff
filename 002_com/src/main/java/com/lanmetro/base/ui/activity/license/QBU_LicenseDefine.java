package com.lanmetro.base.ui.activity.license;

public class QBU_LicenseDefine {
    // Internal Developed Module
    public final static int QBU_COMMONMODULE_IMAGEZOOM = 1000;
    public final static int QBU_COMMONMODULE_PAGERSLEDINGTABSTRIP = 1001;
    public final static int QBU_COMMONMODULE_QNAPBASEUI = 1002;
    public final static int QBU_COMMONMODULE_QNAPBASEWRAPPER = 1003;
    public final static int QBU_COMMONMODULE_QNAPCHROMECASTLIB = 1004;
    public final static int QBU_COMMONMODULE_QNAPCLOUDANALYTICSLIB = 1005;
    public final static int QBU_COMMONMODULE_QNAPCOMMONLIB = 1006;
    public final static int QBU_COMMONMODULE_QNAPCUSTOMERPORTALLIB = 1007;
    public final static int QBU_COMMONMODULE_QNAPDEBUGTOOLSLIB = 1008;
    public final static int QBU_COMMONMODULE_QNAPDEVICEICONLIB = 1009;
    public final static int QBU_COMMONMODULE_QNAPMEDIAPLAYER = 1010;
    public final static int QBU_COMMONMODULE_QNAPPROJECTIONTYPECHECKER = 1011;
    public final static int QBU_COMMONMODULE_QNAPSHARESERVERINFOMGR = 1012;
    public final static int QBU_COMMONMODULE_QNAPSSLCERTIFICATEMGR = 1013;
    public final static int QBU_COMMONMODULE_QNAPSWIPEVIEW = 1014;
    public final static int QBU_COMMONMODULE_QNAPTRANSFERHTTPSERVERLIB = 1015;
    public final static int QBU_COMMONMODULE_QNAPTUTKCONTROLLIB = 1016;
    public final static int QBU_COMMONMODULE_QNAPVRVIEW = 1017;
    public final static int QBU_COMMONMODULE_QTSHTTP = 1018;
    public final static int QBU_COMMONMODULE_QTSUDP = 1019;
    public final static int QBU_COMMONMODULE_VLCLIB = 1020;
    /**
     * Ids 1000 to 1021 appear in no case label of either method, so for each of them
     * getDisplayString returns an empty string and getLicenseUrl returns its default asset.
     * QBU_COMMONMODULE_IMAGEZOOM (1000) and QBU_THIRDPARTY_IMAGEZOOM (3040) are separate ids, and
     * only 3040 is mapped.
     */
    public final static int QBU_COMMONMODULE_SHOWCASE = 1021;

    // Third Party Developed Module
    public final static int QBU_THIRDPARTY_ANDROIDX_APPCOMPAT = 3000;
    /**
     * The androidx ids run from 3000 to 3016 without gaps. The androidx exifinterface label
     * belongs to QBU_THIRDPARTY_EXIF_INTERFACE at 3068, not to this run.
     */
    public final static int QBU_THIRDPARTY_ANDROIDX_ARCH_CORE = 3001;
    public final static int QBU_THIRDPARTY_ANDROIDX_BIOMETRIC = 3002;
    public final static int QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT = 3003;
    public final static int QBU_THIRDPARTY_ANDROIDX_CARDVIEW = 3004;
    public final static int QBU_THIRDPARTY_ANDROIDX_LEGACY = 3005;
    public final static int QBU_THIRDPARTY_ANDROIDX_LIFECYCLE = 3006;
    public final static int QBU_THIRDPARTY_ANDROIDX_MULTIDEX = 3007;
    public final static int QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER = 3008;
    public final static int QBU_THIRDPARTY_ANDROIDX_PREFERENCE = 3009;
    public final static int QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW = 3010;
    public final static int QBU_THIRDPARTY_ANDROIDX_TEST = 3011;
    public final static int QBU_THIRDPARTY_ANDROIDX_GRIDLAYOUT = 3012;
    public final static int QBU_THIRDPARTY_ANDROIDX_LEANBACK = 3013;
    public final static int QBU_THIRDPARTY_ANDROIDX_TVPROVIDER = 3014;
    public final static int QBU_THIRDPARTY_ANDROIDX_ANNOTATION = 3015;
    public final static int QBU_THIRDPARTY_ANDROIDX_VECTORDRAWABLE = 3016;

    /**
     * Values 3017 to 3020 are unassigned, as are 3028 to 3029 and 3034 to 3039 further down, so
     * those ints reach the default branch of both switches.
     */
    public final static int QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL = 3021;
    /**
     * QBU_THIRDPARTY_GOOGLE_ANDROID_GMS (3022) and QBU_THIRDPARTY_GOOGLE_GMS (3026) are distinct
     * ids with different labels and different assets. 3022 shares its asset with
     * QBU_THIRDPARTY_GOOGLE_FIREBASE (3025).
     */
    public final static int QBU_THIRDPARTY_GOOGLE_ANDROID_GMS = 3022;
    public final static int QBU_THIRDPARTY_GOOGLE_CODE_GSON = 3023;
    public final static int QBU_THIRDPARTY_GOOGLE_VR = 3024;
    public final static int QBU_THIRDPARTY_GOOGLE_FIREBASE = 3025;
    public final static int QBU_THIRDPARTY_GOOGLE_GMS = 3026;
    public final static int QBU_THIRDPARTY_GOOGLE_GUAVA = 3027;

    /**
     * All four ids from 3030 to 3033 have labels, but only 3030, 3032 and 3033 have their own
     * asset case; 3031 gets the default URL.
     */
    public final static int QBU_THIRDPARTY_KOTLIN = 3030;
    public final static int QBU_THIRDPARTY_GOOGLECODE_MP4PARSER = 3031;
    public final static int QBU_THIRDPARTY_JUNIT = 3032;
    public final static int QBU_THIRDPARTY_EASYPERMISSIONS = 3033;

    /**
     * From here to 3055 the labels are readable library names rather than package names, for
     * example 3041 gives AndroidSVG.
     */
    public final static int QBU_THIRDPARTY_IMAGEZOOM = 3040;
    public final static int QBU_THIRDPARTY_CAVEROCK_SVG = 3041;
    public final static int QBU_THIRDPARTY_JACKSON = 3042;
    public final static int QBU_THIRDPARTY_COMMONS_CODEC_JAR = 3043;
    public final static int QBU_THIRDPARTY_COMMONS_IO_JAR = 3044;
    public final static int QBU_THIRDPARTY_EVENTBUS_JAR = 3045;
    public final static int QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR = 3046;
    /**
     * QBU_THIRDPARTY_MICROLOG4ANDROID (3047) and QBU_THIRDPARTY_ORG_TESTNG (3050) have labels but
     * no asset case, so getLicenseUrl returns its default for both.
     */
    public final static int QBU_THIRDPARTY_MICROLOG4ANDROID = 3047;
    public final static int QBU_THIRDPARTY_BCPROV_JDK_JAR = 3048;
    public final static int QBU_THIRDPARTY_NINEOLDANDROIDS_JAR = 3049;
    public final static int QBU_THIRDPARTY_ORG_TESTNG = 3050;
    public final static int QBU_THIRDPARTY_CLINK_JAR = 3051;
    public final static int QBU_THIRDPARTY_LIBVLC = 3052;
    public final static int QBU_THIRDPARTY_HTTPMIME_JAR = 3053;
    public final static int QBU_THIRDPARTY_JACKRABBIT_WEBDAV_JAR = 3054;
    public final static int QBU_THIRDPARTY_JSOUP_JAR = 3055;

    /**
     * 3056 to 3059 are labelled with dotted package names and 3060 with a plain name; all five
     * have their own assets.
     */
    public final static int QBU_THIRDPARTY_SQUAREUP_LEAKCANARY = 3056;
    public final static int QBU_THIRDPARTY_BUMPTECH_GLIDE = 3057;
    public final static int QBU_THIRDPARTY_SQUAREUP_PICASSO = 3058;
    public final static int QBU_THIRDPARTY_SQUAREUP_OKHTTP = 3059;
    public final static int QBU_THIRDPARTY_STICKYLISTHEADERS = 3060;

    /**
     * 3061 has its own asset, and 3062 to 3068 all share the asset that also serves as the
     * default.
     */
    public final static int QBU_THIRDPARTY_FFMPEG = 3061;
    public final static int QBU_THIRDPARTY_JMDNS = 3062;
    public final static int QBU_THIRDPARTY_GOOGLE_MAPS = 3063;
    public final static int QBU_THIRDPARTY_WEBSOCKET = 3064;
    public final static int QBU_THIRDPARTY_VIEWPAGER_TRANSFORMERS = 3065;
    public final static int QBU_THIRDPARTY_SCALE_IMAGE_VIEW = 3066;
    public final static int QBU_THIRDPARTY_OTTO = 3067;
    /**
     * Highest id. Its label case sits among the androidx cases in getDisplayString, which is
     * harmless because cases match by value, not by position.
     */
    public final static int QBU_THIRDPARTY_EXIF_INTERFACE = 3068;

    /**
     * Returns the label for an id through a single switch. Each matched case assigns and breaks,
     * so no case runs into another. Example: getDisplayString(3033) matches
     * QBU_THIRDPARTY_EASYPERMISSIONS and returns EasyPermissions, while getDisplayString(1000), or
     * an unassigned int such as 3017, matches nothing and returns the empty string set at the
     * start. Constants used as case labels must keep distinct values, since a duplicate case label
     * is a compile error.
     */
    public static String getDisplayString(int licenseIdx){
        // Result for unmatched ids: an empty string, never null, because every assignment below is
        // a non-null literal.
        String displayUrl = "";

        switch (licenseIdx){
            case QBU_THIRDPARTY_ANDROIDX_APPCOMPAT: {
                displayUrl = "androidx.appcompat";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_ARCH_CORE: {
                displayUrl = "androidx.arch.core";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_BIOMETRIC: {
                displayUrl = "androidx.biometric";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT: {
                displayUrl = "androidx.constraintlayout";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_CARDVIEW: {
                displayUrl = "androidx.cardview";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_LEGACY: {
                displayUrl = "androidx.legacy";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_LIFECYCLE: {
                displayUrl = "androidx.lifecycle";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_MULTIDEX: {
                displayUrl = "androidx.multidex";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER: {
                displayUrl = "androidx.mediarouter";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_PREFERENCE: {
                displayUrl = "androidx.preference";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW: {
                displayUrl = "androidx.recyclerview";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_TEST: {
                displayUrl = "androidx.test";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_GRIDLAYOUT: {
                displayUrl = "androidx.gridlayout";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_LEANBACK: {
                displayUrl = "androidx.leanback";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_TVPROVIDER: {
                displayUrl = "androidx.tvprovider";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_ANNOTATION: {
                displayUrl = "androidx.annotation";
                break;
            }
            // Matched by value, so placing this 3068 case between the androidx cases changes
            // nothing.
            case QBU_THIRDPARTY_EXIF_INTERFACE: {
                displayUrl = "androidx.exifinterface";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_VECTORDRAWABLE: {
                displayUrl = "androidx.vectordrawable";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL: {
                displayUrl = "com.google.android.material";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_ANDROID_GMS: {
                displayUrl = "com.google.android.gms";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_CODE_GSON: {
                displayUrl = "com.google.code.gson";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_VR: {
                displayUrl = "com.google.vr";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_FIREBASE: {
                displayUrl = "com.google.firebase";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_GMS: {
                // This label differs from the one for 3022, although both constant names end in
                // GMS.
                displayUrl = "com.google.gms.google-services";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_GUAVA: {
                displayUrl = "com.google.guava";
                break;
            }
            case QBU_THIRDPARTY_KOTLIN: {
                displayUrl = "kotlin";
                break;
            }
            case QBU_THIRDPARTY_GOOGLECODE_MP4PARSER: {
                displayUrl = "com.googlecode.mp4parser";
                break;
            }
            case QBU_THIRDPARTY_JUNIT: {
                displayUrl = "JUnit";
                break;
            }
            case QBU_THIRDPARTY_EASYPERMISSIONS: {
                displayUrl = "EasyPermissions";
                break;
            }

            case QBU_THIRDPARTY_IMAGEZOOM: {
                displayUrl = "ImageZoom";
                break;
            }
            case QBU_THIRDPARTY_CAVEROCK_SVG: {
                // Labels need not follow the constant name: QBU_THIRDPARTY_CAVEROCK_SVG yields
                // AndroidSVG.
                displayUrl = "AndroidSVG";
                break;
            }
            case QBU_THIRDPARTY_JACKSON: {
                displayUrl = "jackson";
                break;
            }
            case QBU_THIRDPARTY_COMMONS_CODEC_JAR: {
                displayUrl = "Apache Commons Codec library";
                break;
            }
            case QBU_THIRDPARTY_COMMONS_IO_JAR: {
                displayUrl = "Apache Commons IO library";
                break;
            }
            case QBU_THIRDPARTY_EVENTBUS_JAR: {
                displayUrl = "EventBus";
                break;
            }
            case QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR: {
                displayUrl = "Universal Image Loader";
                break;
            }
            case QBU_THIRDPARTY_MICROLOG4ANDROID: {
                displayUrl = "microlog4android";
                break;
            }

            case QBU_THIRDPARTY_BCPROV_JDK_JAR: {
                displayUrl = "Bouncy Castle Cryptography APIs";
                break;
            }
            case QBU_THIRDPARTY_NINEOLDANDROIDS_JAR: {
                displayUrl = "NineOldAndroids";
                break;
            }
            case QBU_THIRDPARTY_ORG_TESTNG: {
                displayUrl = "TestNG";
                break;
            }
            case QBU_THIRDPARTY_CLINK_JAR: {
                displayUrl = "CyberLink for Java UPnP tool";
                break;
            }
            case QBU_THIRDPARTY_LIBVLC: {
                displayUrl = "LibVLC";
                break;
            }
            case QBU_THIRDPARTY_HTTPMIME_JAR: {
                displayUrl = "httpmime";
                break;
            }
            case QBU_THIRDPARTY_JACKRABBIT_WEBDAV_JAR: {
                displayUrl = "Apache Jackrabbit WebDAV";
                break;
            }
            case QBU_THIRDPARTY_JSOUP_JAR: {
                displayUrl = "JSoup Java HTML Parser";
                break;
            }

            case QBU_THIRDPARTY_SQUAREUP_LEAKCANARY: {
                displayUrl = "com.squareup.leakcanary";
                break;
            }
            case QBU_THIRDPARTY_BUMPTECH_GLIDE: {
                displayUrl = "com.github.bumptech.glide";
                break;
            }
            case QBU_THIRDPARTY_SQUAREUP_PICASSO: {
                displayUrl = "com.squareup.picasso";
                break;
            }
            case QBU_THIRDPARTY_SQUAREUP_OKHTTP: {
                displayUrl = "com.squareup.okhttp";
                break;
            }
            case QBU_THIRDPARTY_STICKYLISTHEADERS: {
                displayUrl = "StickyListHeaders";
                break;
            }
            case QBU_THIRDPARTY_FFMPEG: {
                // Unlike the other cases, this label is a whole sentence, so wherever the label is
                // shown the full sentence appears.
                displayUrl = "This software uses libraries from the FFmpeg project under the LGPLv2.1";
                break;
            }
            case QBU_THIRDPARTY_JMDNS: {
                displayUrl = "JmDNS";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_MAPS: {
                displayUrl = "com.google.android.maps";
                break;
            }
            case QBU_THIRDPARTY_WEBSOCKET: {
                // From here to 3067 the labels use a group:artifact form, with a colon between the
                // two parts.
                displayUrl = "com.neovisionaries:nv-websocket-client";
                break;
            }
            case QBU_THIRDPARTY_VIEWPAGER_TRANSFORMERS: {
                displayUrl = "com.eftimoff:android-viewpager-transformers";
                break;
            }
            case QBU_THIRDPARTY_SCALE_IMAGE_VIEW: {
                displayUrl = "com.davemorrissey.labs:subsampling-scale-image-view";
                break;
            }
            case QBU_THIRDPARTY_OTTO: {
                displayUrl = "com.squareup:otto";
                break;
            }
            // Unmatched ids, including every 1000-range id, keep the empty string.
            default:
                break;
        }

        return displayUrl;
    }

    /**
     * Returns the asset URL for an id. It starts from a default and overwrites it in at most one
     * case. Stacked case labels with no body of their own fall through to the next body, so
     * several ids share an asset. Example: getLicenseUrl(3001) matches
     * QBU_THIRDPARTY_ANDROIDX_ARCH_CORE, falls through the labels to the block after
     * QBU_THIRDPARTY_ANDROIDX_ANNOTATION and returns the l_apc_v2.txt asset. getLicenseUrl(3031)
     * has no case and returns the default.
     */
    public static String getLicenseUrl(int licenseIdx){
        // Default for unmatched ids: QBU_THIRDPARTY_GOOGLECODE_MP4PARSER,
        // QBU_THIRDPARTY_MICROLOG4ANDROID, QBU_THIRDPARTY_ORG_TESTNG, unassigned ints and the
        // whole 1000 range.
        String url = "file:///android_asset/l_apc_v2_1.txt";

        switch (licenseIdx){
            case QBU_THIRDPARTY_ANDROIDX_APPCOMPAT: {
                url = "file:///android_asset/l_appcp.txt";
                break;
            }
            // These ten ids share the next body. CONSTRAINTLAYOUT, PREFERENCE, TEST, LEANBACK,
            // TVPROVIDER and VECTORDRAWABLE are in the same id run but get their own assets below.
            case QBU_THIRDPARTY_ANDROIDX_ARCH_CORE:
            case QBU_THIRDPARTY_ANDROIDX_BIOMETRIC:
            case QBU_THIRDPARTY_ANDROIDX_CARDVIEW:
            case QBU_THIRDPARTY_ANDROIDX_LEGACY:
            case QBU_THIRDPARTY_ANDROIDX_LIFECYCLE:
            case QBU_THIRDPARTY_ANDROIDX_MULTIDEX:
            case QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER:
            case QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW:
            case QBU_THIRDPARTY_ANDROIDX_GRIDLAYOUT:
            case QBU_THIRDPARTY_ANDROIDX_ANNOTATION:
            {
                // Same asset as the initial value of displayLiense in QBU_LicenseContent.
                url = "file:///android_asset/l_apc_v2.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT: {
                url = "file:///android_asset/l_conlay.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_PREFERENCE: {
                url = "file:///android_asset/l_pf.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_TEST: {
                url = "file:///android_asset/l_atest.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_LEANBACK: {
                url = "file:///android_asset/l_lb.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_TVPROVIDER: {
                url = "file:///android_asset/l_tvs.txt";
                break;
            }
            case QBU_THIRDPARTY_ANDROIDX_VECTORDRAWABLE: {
                url = "file:///android_asset/l_vd.txt";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_VR: {
                url = "file:///android_asset/l_vr.txt";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL: {
                url = "file:///android_asset/l_mr.txt";
                break;
            }
            // 3022 falls through, so 3022 and 3025 get the same asset; QBU_THIRDPARTY_GOOGLE_GMS
            // (3026) gets a different one below.
            case QBU_THIRDPARTY_GOOGLE_ANDROID_GMS:
            case QBU_THIRDPARTY_GOOGLE_FIREBASE: {
                url = "file:///android_asset/l_asd.txt";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_CODE_GSON: {
                url = "file:///android_asset/l_gs.txt";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_GMS: {
                url = "file:///android_asset/l_psp.txt";
                break;
            }
            case QBU_THIRDPARTY_GOOGLE_GUAVA: {
                url = "file:///android_asset/l_gv.txt";
                break;
            }
            case QBU_THIRDPARTY_KOTLIN: {
                url = "file:///android_asset/l_kl.txt";
                break;
            }
            case QBU_THIRDPARTY_JUNIT: {
                url = "file:///android_asset/l_ju.txt";
                break;
            }
            case QBU_THIRDPARTY_EASYPERMISSIONS: {
                url = "file:///android_asset/l_ep.txt";
                break;
            }
            case QBU_THIRDPARTY_IMAGEZOOM: {
                url = "file:///android_asset/l_iz.txt";
                break;
            }
            case QBU_THIRDPARTY_CAVEROCK_SVG: {
                url = "file:///android_asset/l_asvg.txt";
                break;
            }
            case QBU_THIRDPARTY_JACKSON: {
                url = "file:///android_asset/l_js.txt";
                break;
            }
            case QBU_THIRDPARTY_COMMONS_CODEC_JAR: {
                url = "file:///android_asset/l_cc.txt";
                break;
            }
            case QBU_THIRDPARTY_COMMONS_IO_JAR: {
                url = "file:///android_asset/l_csio.txt";
                break;
            }
            case QBU_THIRDPARTY_EVENTBUS_JAR: {
                url = "file:///android_asset/l_eb.txt";
                break;
            }
            case QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR: {
                url = "file:///android_asset/l_il.txt";
                break;
            }
            case QBU_THIRDPARTY_BCPROV_JDK_JAR: {
                url = "file:///android_asset/l_bc.txt";
                break;
            }
            case QBU_THIRDPARTY_NINEOLDANDROIDS_JAR: {
                url = "file:///android_asset/l_noa.txt";
                break;
            }
            case QBU_THIRDPARTY_CLINK_JAR: {
                url = "file:///android_asset/l_cl.txt";
                break;
            }
            case QBU_THIRDPARTY_LIBVLC: {
                url = "file:///android_asset/l_lv.txt";
                break;
            }
            case QBU_THIRDPARTY_HTTPMIME_JAR: {
                url = "file:///android_asset/l_hm.txt";
                break;
            }
            case QBU_THIRDPARTY_JACKRABBIT_WEBDAV_JAR: {
                url = "file:///android_asset/l_jr.txt";
                break;
            }
            case QBU_THIRDPARTY_JSOUP_JAR: {
                url = "file:///android_asset/l_jso.txt";
                break;
            }
            case QBU_THIRDPARTY_SQUAREUP_LEAKCANARY: {
                url = "file:///android_asset/l_lc.txt";
                break;
            }
            case QBU_THIRDPARTY_BUMPTECH_GLIDE: {
                url = "file:///android_asset/l_btg.txt";
                break;
            }
            case QBU_THIRDPARTY_SQUAREUP_PICASSO: {
                url = "file:///android_asset/l_sp.txt";
                break;
            }
            case QBU_THIRDPARTY_SQUAREUP_OKHTTP: {
                url = "file:///android_asset/l_soh.txt";
                break;
            }
            case QBU_THIRDPARTY_STICKYLISTHEADERS: {
                url = "file:///android_asset/l_slh.txt";
                break;
            }
            case QBU_THIRDPARTY_FFMPEG: {
                // Asset lookups match names exactly, so this mixed-case name must match the
                // packaged file letter for letter.
                url = "file:///android_asset/l_FFmLGPL-2.1.txt";
                break;
            }
            // These seven ids get the same URL as the default at the top of the method, so the
            // explicit case and the default give the same result for them.
            case QBU_THIRDPARTY_JMDNS:
            case QBU_THIRDPARTY_GOOGLE_MAPS:
            case QBU_THIRDPARTY_WEBSOCKET:
            case QBU_THIRDPARTY_VIEWPAGER_TRANSFORMERS:
            case QBU_THIRDPARTY_SCALE_IMAGE_VIEW:
            case QBU_THIRDPARTY_OTTO:
            case QBU_THIRDPARTY_EXIF_INTERFACE:
            {
                url = "file:///android_asset/l_apc_v2_1.txt";
                break;
            }
            // Leaves the default URL in place.
            default:
                break;
        }

        return url;
    }
}
