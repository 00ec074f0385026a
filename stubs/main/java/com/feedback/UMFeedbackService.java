// Stand-in for the Umeng feedback SDK (com.feedback), which no registry serves. Plain stand-in:
// opening the feedback page is only logged.
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
    public static void openUmengFeedbackSDK(Context context) {
        Log.d("UMFeedbackService", "open feedback");
    }
}
