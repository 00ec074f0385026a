/*
 * Tests that the app, once its own process is listed at cached importance, puts the SDK in
 * background run. Robolectric's ActivityManager is made to list only this process. Eleven seconds
 * of main looper time are idled, and the SDK's background flag is then polled until it is set.
 */
package com.telsano.playtour.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.telsano.playtour.AppStart;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X2: ServiceSystemListner sees the app leave the foreground, and the SDK goes on in the background. */
@RunWith(RobolectricTestRunner.class)
public class SystemListenerTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void theAppGoingToTheBackgroundPutsTheSdkInBackgroundRun() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The process entry uses this package name and pid with cached importance, so the app does
        // not appear to be in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                ctx.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list holds only this one process, so no entry reports foreground importance for the
        // app.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // the watch looks every 10 s of the phone's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The flag is read from the SDK's global adapter and polled, because the switch may happen
        // after the idled time.
        AppStart.waitFor("background run", () -> JniCtrlLayer.Create().mAdapterGlobal.OBDLogic_Global_IsBackground());
    }
}
