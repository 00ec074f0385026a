/*
 * Tests that a crash on a worker thread is dumped and later uploaded. While the thread dies, a
 * temporary SecurityManager turns process exit into an exception, and afterwards exactly one
 * .javadmp file must sit in the crash folder. Restarting the crash manager with Uninit then Init
 * must empty that folder. It must also leave one zip in the FTP home's mobd_crash/android folder
 * whose entries contain the exception message.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertTrue;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.PlayTourApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X5: an uncaught exception is written to the crash folder, and the crash manager uploads it by FTP. */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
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
    public void aCrashOnAThreadIsSavedAndUploadedOnTheNextStart() throws Exception {
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns any System.exit into a SecurityException,
        // so a crash handler that ends the process cannot stop the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app ended its process");
            }
        });
        try {
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom on a worker"); });
            crashing.start();
            // The uncaught-exception handler runs on the dying thread before it terminates, so
            // join returns only after the handler has finished.
            crashing.join();
        } finally {
            // Restoring in finally puts the previous manager back even if starting or joining the
            // thread throws.
            System.setSecurityManager(before);
        }
        File crashDir = new File(StaticUtil.GetWorkCrashPath(PlayTourApp.instance));
        // After the single crash, exactly one file with the .javadmp suffix must exist.
        assertTrue(crashDir.list((d, n) -> n.endsWith(".javadmp")).length == 1);

        // the next start of the SDK starts the crash manager again, which sends what it finds
        OLMgrCtrl.GetCtrl().mMgrCrash.Uninit();
        OLMgrCtrl.GetCtrl().mMgrCrash.Init(PlayTourApp.instance);
        File uploads = new File(app.backend.ftpHome(), "mobd_crash/android");
        // the crash manager deletes its zip once the upload has ended
        AppStart.waitFor("the crash folder emptied", () -> crashDir.list().length == 0);
        // The zip's name is not checked, only that exactly one file arrived.
        assertTrue(uploads.list().length == 1);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(uploads.listFiles()[0]))) {
            String all = "";
            while (zip.getNextEntry() != null) {
                // A Scanner with delimiter \\A reads up to the end of the current entry, because
                // ZipInputStream reports end of stream there. The Scanner is left open because
                // closing it would close the zip stream before the next entry.
                all += new Scanner(zip).useDelimiter("\\A").next();
            }
            assertTrue(all.contains("boom on a worker"));
        }
    }
}
