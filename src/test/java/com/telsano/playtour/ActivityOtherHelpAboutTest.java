/*
 * Walks the help-and-about screen in order: the help page loads, the version shows, the website
 * row starts a view intent, the update row brings up a prompt with its release notes, and five
 * taps on the developer button flip developer mode.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E6: help and about: the help page, version, website, the update check the user asks for, developer mode. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherHelpAboutTest {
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
    public void aboutPageShowsVersionOpensSiteChecksUpdateAndTogglesDevMode() throws Exception {
        ActivityOtherHelpAbout screen = app.open(ActivityOtherHelpAbout.class);
        WebView help = (WebView) screen.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/help.htm", shadowOf(help).getLastLoadedUrl());
        // Opening the asset throws if help.htm is not there, so this checks the file the page
        // points at exists, not only its URL.
        screen.getAssets().open("help.htm").close();
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());

        screen.findViewById(R.id.tv_website).performClick();
        Intent site = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://" + screen.getString(R.string.MobdWebSiteURL), site.getDataString());

        screen.findViewById(R.id.tv_updateVersion).performClick();
        // The prompt appears only after the check has run, so the test polls for it before reading
        // its text.
        AppStart.waitFor("the update prompt", () -> ShownDialogs.updatePrompt(true) != null);
        Dialog prompt = ShownDialogs.updatePrompt(true);
        assertEquals("1. 修复已知问题\n2. 优化行程统计", ((TextView) prompt.findViewById(R.id.content)).getText().toString());

        boolean dev = OLMgrCtrl.GetCtrl().SettingIsOpenDevMode();
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.btn_dev).performClick();
        }
        // Comparing with the value read before the taps lets the test pass from either starting
        // state.
        assertTrue(dev != OLMgrCtrl.GetCtrl().SettingIsOpenDevMode());
    }
}
