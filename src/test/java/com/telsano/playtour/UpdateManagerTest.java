/*
 * Checks the two downloads the app starts on launch. The firmware file must land under the work
 * path with the same bytes the back end serves. The app update, once its prompt is accepted, must
 * be saved and handed to the installer. The app calls System.exit after that hand-off, so a
 * temporary security manager turns the exit into an exception the test catches.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E7: on start the app fetches the newest device firmware from the back end's version file, and
 * offers its own update, which the user takes: the package is downloaded and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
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
    @SuppressWarnings("removal")
    public void firmwareIsFetchedAndAppUpdateDownloadedForInstall() throws Exception {
        ActivityMain main = app.main.get();
        File firmware = new File(StaticUtil.GetWorkPath(main), "OBD_V1.25");
        AppStart.waitFor("the firmware", () -> ToastUtil.isFirmwareDownloadSuccess(main));
        assertEquals(firmware.getPath(), ToastUtil.getLastFirmwarePath(main));
        assertArrayEquals(read(app.backend.baseUrl() + "/device2/OBD_V1.25"), Files.readAllBytes(firmware.toPath()));

        // updatePrompt(false) finds the prompt whose reminder row is still visible, the one shown
        // on start rather than after a user's own check.
        AppStart.waitFor("the update prompt", () -> ShownDialogs.updatePrompt(false) != null);
        ShownDialogs.updatePrompt(false).findViewById(R.id.ok).performClick();
        SecurityManager before = System.getSecurityManager();
        // Permission checks pass untouched while exit throws ProcessEnded; the finally block
        // restores the previous manager whatever happens.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkExit(int status) {
                throw new AppStart.ProcessEnded();
            }
        });
        try {
            // The condition is never true, so the test moves on only when the app's exit surfaces
            // as ProcessEnded.
            AppStart.waitFor("the app to leave for the installer", () -> false);
        } catch (AppStart.ProcessEnded ended) {
            // the app ends itself once it has handed the package to the installer
        } finally {
            System.setSecurityManager(before);
        }
        Intent install = null;
        // Drains every started intent and keeps the last one with the package-archive type,
        // because other intents may have been started before it.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                install = i;
            }
        }
        assertArrayEquals(read(app.backend.baseUrl() + "/apk/playtour-2.apk"),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(main.isFinishing());
    }

    private static byte[] read(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
