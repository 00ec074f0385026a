package com.telsano.speech;

import com.iflytek.cloud.SpeechUtility;

/**
 * Tells whether the iFlytek local TTS engine can be used: the iFlytek component must have been
 * created (XunfeiHelper.init) and the iFlytek app that carries the local engine must be installed.
 */
public class SpeechSupport {

    public static boolean isTtsAvailable() {
        return SpeechUtility.getUtility() != null && XunfeiHelper.isInstalled();
    }
}
