// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the process-wide component that must be
// created with "appid=..." before any engine; engines created without it report
// ErrorCode.ERROR_COMPONENT_NOT_INSTALLED to their InitListener.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null && params != null && params.contains(SpeechConstant.APPID + "=")) {
            utility = new SpeechUtility(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, params);
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean destroy() {
        synchronized (SpeechUtility.class) {
            if (utility == this) {
                utility = null;
            }
        }
        return true;
    }

    Context getContext() {
        return context;
    }

    String getParameter(String key) {
        for (String kv : params.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).trim().equals(key)) {
                return kv.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
