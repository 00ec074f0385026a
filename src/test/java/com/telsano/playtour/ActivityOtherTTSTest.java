/*
 * Installs the iFlytek voice package, taps the iFlytek row on the speech settings screen, confirms
 * the dialog, and checks that XunfeiHelper is loaded and that the selected mark moved from the
 * system row to the iFlytek row.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.telsano.speech.XunfeiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** V2: choosing the iFlytek voice, once confirmed, loads it as the prompt speaker and marks it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherTTSTest {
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
    public void choosesTheIflytekVoice() throws Exception {
        // the phone has iFlytek's voice app, which the iFlytek speaker needs
        PackageInfo xunfei = new PackageInfo();
        xunfei.packageName = "com.iflytek.vflynote";
        // Installing through the shadow package manager makes the package visible to the app's
        // package checks.
        shadowOf(PlayTourApp.instance.getPackageManager()).installPackage(xunfei);
        ActivityOtherTTS page = app.open(ActivityOtherTTS.class);
        page.findViewById(R.id.ll_item_xf).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Lets the work started by the confirm finish before XunfeiHelper is asked.
        AppStart.idle();
        assertTrue(XunfeiHelper.isLoaded());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_seled_xf).getVisibility());
        // Only one row keeps a mark: the system row's mark is gone.
        assertEquals(View.GONE, page.findViewById(R.id.tv_seled_sys).getVisibility());
    }
}
