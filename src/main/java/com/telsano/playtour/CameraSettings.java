package com.telsano.playtour;

/**
 * Settings of the hidden photo camera (CameraManager). Flash mode: 0 auto, 1 on, 2 off.
 */
public class CameraSettings {

    private static CameraSettings instance;

    private int flashMode = 0;

    public static synchronized CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    public int getFlashMode() {
        return flashMode;
    }
}
