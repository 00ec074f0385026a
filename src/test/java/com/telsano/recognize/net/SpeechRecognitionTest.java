/*
 * Tests that SpeechRecognitionManager turns sentences into three kinds of result: a command from
 * the app's cmd.json, a phone call to a contact, and a navigation target after a prefix. Contacts
 * answers the address book queries with one contact. The commands are loaded from the asset the
 * way the app reads them. hear drives one sentence through the understander and returns the newest
 * result collected by the callback. The test runs on a plain Application, and tearDown releases
 * XunfeiHelper after each test.
 */
package com.telsano.recognize.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.SparseArray;

import com.iflytek.cloud.SpeechUnderstander;
import com.telsano.model.RecognizeResult;
import com.telsano.speech.XunfeiHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** V1: a spoken sentence becomes an app command, a call to a contact or a navigation target. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SpeechRecognitionTest {

    /** The address book: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * For a two-column projection it gives the name and the number, and otherwise the name
         * alone. The row is returned when there are no selection args or when the first arg is the
         * LIKE pattern around the name. Any other first arg gives an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args == null || "%张三%".equals(args[0])) {
                cursor.addRow(projection.length == 2 ? new Object[]{"张三", "13800000000"} : new Object[]{"张三"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Collects every result delivered to onResult2, in arrival order.
     */
    private final List<RecognizeResult> results = new ArrayList<RecognizeResult>();
    private final SpeechRecognitionManager.SpeechCallback callback = new SpeechRecognitionManager.SpeechCallback() {
        public void onVolumeChanged2(int volume) { }
        public void onResult2(RecognizeResult result) { results.add(result); }
        public void onError2(String errorMessage, int errorCode) { }
        public void onSpeechBegin() { }
        public void onSpeechEnd() { }
    };

    @After
    public void tearDown() {
        XunfeiHelper.release();
    }

    /**
     * Starts understanding, feeds the sentence, and idles the main looper so the result callback
     * runs before the last collected result is read. If no new result arrives, it returns the
     * previous one, or throws when the list is empty.
     */
    private RecognizeResult hear(String words) {
        assertTrue(SpeechRecognitionManager.getInstance().startUnderstanding());
        assertTrue(SpeechUnderstander.say(words));
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void sentencesBecomeCommandCallAndNavigation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under ContactsContract.AUTHORITY routes contact queries made through the
        // content resolver to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // the app's own command list (assets/cmd.json), as SpeechManager.loadCommands reads it
        InputStream in = app.getAssets().open("cmd.json");
        // A Scanner with delimiter \\A reads the whole asset as one string before it is parsed.
        JSONArray cmd = new JSONObject(new Scanner(in, "utf-8").useDelimiter("\\A").next()).getJSONArray("cmd");
        List<IntentDefinition> commands = new ArrayList<IntentDefinition>();
        for (int i = 0; i < cmd.length(); i++) {
            JSONObject o = cmd.getJSONObject(i);
            // Each command keeps the id, pattern and title it has in the asset.
            commands.add(new IntentDefinition(o.getInt("id"), o.getString("pattern"), o.getString("title")));
        }
        XunfeiHelper.init(app, "test", 0, 3, commands, "", new SparseArray<Integer>());
        XunfeiHelper.setNaviPrefix("导航到");
        SpeechRecognitionManager.getInstance().addCallback(callback);
        // Idling runs any initialization work posted to the main looper before the first sentence.
        shadowOf(Looper.getMainLooper()).idle();

        RecognizeResult r = hear("去附近的加油站");
        // Action 1 goes with getCmdInfo, and cmdId 6 is the entry the sentence must match in
        // cmd.json.
        assertEquals(1, r.action);
        assertEquals(6, r.getCmdInfo().cmdId);

        r = hear("给张三打电话");
        // Action 2 goes with getPhoneInfo, which must carry the number from the Contacts row.
        assertEquals(2, r.action);
        assertEquals("13800000000", r.getPhoneInfo().number);

        r = hear("导航到天安门");
        // Action 3 goes with getNaviInfo, whose end position is the text after the prefix set
        // above.
        assertEquals(3, r.action);
        assertEquals("天安门", r.getNaviInfo().endPos);
    }
}
