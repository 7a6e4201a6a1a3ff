/*
 * Holds request parameter names, a CGI command format, service IDs and state codes for Qmediacs
 * calls. It also has a helper that turns the global_info JSON object of a reply into a GlobalInfo.
 */
package com.zendavel.qdk.qtshttp.system.qmediacs;

import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.debugtools.DebugLog;

public class QmediacsCommon {
    public static final String PARAMS_OP = "op";
    public static final String PARAMS_ID = "id";
    public static final String PARAMS_FUNC = "func";
    public static final String PARAMS_ADD_LIST = "add_list";
    public static final String PARAMS_APPLY = "apply";

    /**
     * Format string whose %s receives the sid value through String.format.
     */
    public static final String COMMAND_QMEDIACS_ML_CONSOLE = "cgi-bin/apps/Qmediacs/ml_console.cgi?sid=%s";

    public static final String ID_PS = "1";
    public static final String ID_VS = "2";
    public static final String ID_MS = "3";

    public static final int MC_UNINSTALL = -1;
    public static final int MC_DISABLE = 0;
    public static final int MC_ENABLE = 1;
    public static final int HTTP_STATUS_CODE_ERROR_NOT_FOUND = 404;

    /**
     * Returns null when the parser is null, when the reply has no global_info tag, or when any
     * call throws, in which case the exception is logged. Otherwise it reads the tag's value as a
     * new JSON object and copies build, version, hf_optional and hf_enable where present. Every
     * other field keeps its default.
     */
    public static GlobalInfo globalInfoParser(QCL_JsonParser jasonParser) {
        if (jasonParser == null) return null;
        GlobalInfo globalInfo = new GlobalInfo();
        try {
            if (jasonParser.hasTagValue("global_info")) {
                QCL_JsonParser globalInfoParser = new QCL_JsonParser(jasonParser.getTagValue("global_info"));
                if (globalInfoParser.hasTagValue("build")) {
                    globalInfo.setBuild(globalInfoParser.getTagValue("build"));
                }

                if (globalInfoParser.hasTagValue("version")) {
                    globalInfo.setVersion(globalInfoParser.getTagValue("version"));
                }

                if (globalInfoParser.hasTagValue("hf_optional")) {
                    globalInfo.setHf_optional(globalInfoParser.getTagIntegerValue("hf_optional"));
                }

                if (globalInfoParser.hasTagValue("hf_enable")) {
                    globalInfo.setHf_enable(globalInfoParser.getTagIntegerValue("hf_enable"));
                }
                return globalInfo;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return null;
    }
}
