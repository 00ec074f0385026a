// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): what the stand-in engines share, their
// parameters and the main-thread delivery of their callbacks (the real SDK calls back on the
// main thread too).
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<String, String>();
    boolean destroyed = false;

    SpeechEngine(final InitListener listener) {
        final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS
                : ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    int intParameter(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    public boolean destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
