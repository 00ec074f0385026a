package stubs.phone;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Part of the phone that Robolectric (the host here) leaves out: its memory class is that of a
 * 720x1280 phone, 256 MB (Robolectric reports 16 MB), though no more than the heap the JVM gives
 * the run, where the app's bitmaps live; Fresco sizes its bitmap memory cache from it. Registered
 * for every run in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {
    @Implementation
    protected int getMemoryClass() {
        return (int) Math.min(256, Runtime.getRuntime().maxMemory() >> 20);
    }
}
