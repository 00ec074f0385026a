/*
 * Checks that text queued on SpeakController reaches the selected speech engine in queue order.
 * Each test calls start to initialise XunfeiHelper with a speak mode, queues prompts, and runs the
 * main looper so posted work is carried out. It then reads the engine's own record of what was
 * spoken. tearDown releases XunfeiHelper after every test, so each init made through start is
 * paired with a release.
 */
package com.telsano.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;

import com.baidu.tts.client.SpeechSynthesizer;
import com.telsano.recognize.net.IntentDefinition;
import com.telsano.speech.XunfeiHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** V2: prompts queued on SpeakController are spoken one after the other by the chosen engine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SpeakControllerTest {

    @After
    public void tearDown() {
        XunfeiHelper.release();
    }

    private void start(int speakMode) {
        // Speak mode 0 goes with 3 as the fourth argument and any other mode goes with 0; the
        // remaining arguments are empty lists, an empty string and an empty map.
        XunfeiHelper.init(RuntimeEnvironment.getApplication(), "test", speakMode, speakMode == 0 ? 3 : 0,
                new ArrayList<IntentDefinition>(), "", new SparseArray<Integer>());
    }

    @Test
    public void baiduEngineSpeaksQueueInOrder() {
        start(0);
        // The spoken list may already hold text from earlier calls, so its size is taken first and
        // only the new tail is compared; if before is 2, the check reads subList(2, size).
        int before = SpeechSynthesizer.getSpokenTexts().size();
        SpeakController.getInstance().speakText("前方测速拍照");
        SpeakController.getInstance().speak(12, "请在前方路口右转");
        // Without draining the main looper, the assertion could run before the queued prompts have
        // been passed to the engine.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> spoken = SpeechSynthesizer.getSpokenTexts();
        assertEquals(Arrays.asList("前方测速拍照", "请在前方路口右转"), spoken.subList(before, spoken.size()));
    }

    @Test
    public void iflytekEngineOnlyWithTheIflytekApp() {
        start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        XunfeiHelper.load(activity);
        // With no iflytek app installed, load leaves the helper unloaded and starts an ACTION_VIEW
        // activity instead.
        assertFalse(XunfeiHelper.isLoaded());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.iflytek.vflynote";
        // Installing a package under this name is what lets the second load below report isLoaded
        // as true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        XunfeiHelper.load(activity);
        assertTrue(XunfeiHelper.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        SpeakController.getInstance().speakText("讯飞语音");
        shadowOf(Looper.getMainLooper()).idle();
        // This is the iflytek SpeechSynthesizer, not the Baidu one imported above; only its last
        // entry is checked.
        List<String> spoken = com.iflytek.cloud.SpeechSynthesizer.getSpokenTexts();
        assertEquals("讯飞语音", spoken.get(spoken.size() - 1));
    }

    @Test
    public void systemEngineSpeaksThroughTextToSpeech() {
        // an engine with a US English voice: setLanguage(Locale.US) answers LANG_COUNTRY_AVAILABLE
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "female"));
        start(1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the system engine has bound
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        SpeakController.getInstance().speakText("one");
        SpeakController.getInstance().speakText("two");
        shadowOf(Looper.getMainLooper()).idle();
        // Both prompts reach the single TextToSpeech instance, in the order they were queued.
        assertEquals(Arrays.asList("one", "two"), shadowOf(tts).getSpokenTextList());
    }
}
