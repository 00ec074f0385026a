/*
 * Checks how SemanticParser fills a RecognizeResult from iFlytek understander JSON: an own command
 * whose pattern matches the text wins over the route slots, and weather, telephone and app-launch
 * answers become typed result items. The telephone test first registers the Contacts provider
 * below. The launch test registers a launcher activity and waits for AppRegistry. So the asserted
 * numbers and package in those tests come only from that setup.
 */
package com.telsano.speech.semantic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.iflytek.cloud.UnderstanderResult;
import com.telsano.model.LaunchAppInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.model.WeatherInfo;
import com.telsano.recognize.net.AppCatalog;
import com.telsano.recognize.net.AppRegistry;
import com.telsano.recognize.net.IntentDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** iFlytek understander JSON turned into recognize results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SemanticParserTest {

    /**
     * The %s is the spoken text, and both route parses share these slots (start at the current
     * POI, end at 北京 天安门), so their results differ only because of the text.
     */
    private static final String ROUTE = "{'rc':0,'service':'map','operation':'ROUTE','semantic':{'slots':{"
            + "'startLoc':{'type':'LOC_POI','city':'CURRENT_CITY','poi':'CURRENT_POI'},"
            + "'endLoc':{'type':'LOC_POI','province':'北京','city':'CURRENT_CITY','poi':'天安门'}}},'text':'%s'}";

    private static RecognizeResult parse(String json, List<IntentDefinition> commands) {
        RecognizeResult result = new RecognizeResult();
        // Single quotes become double quotes so the literals need no escapes, but an apostrophe
        // inside a text value would be swapped too. The given result is filled in place.
        SemanticParser.parse(new UnderstanderResult(json.replace('\'', '"')), result, commands);
        return result;
    }

    @Test
    public void ownCommandComesBeforeTheServiceParser() {
        // 打开导航 matches the alternation (打开|开启)导航 and yields command 7, while 去北京天安门 does not
        // match, so it falls through to the map slots.
        List<IntentDefinition> commands = Arrays.asList(new IntentDefinition(7, "(打开|开启)导航", "open navi"));

        RecognizeResult cmd = parse(String.format(ROUTE, "打开导航"), commands);
        assertTrue(cmd.isOk);
        assertEquals(7, cmd.getCmdInfo().cmdId);

        RecognizeResult route = parse(String.format(ROUTE, "去北京天安门"), commands);
        assertTrue(route.isOk);
        // beginPos is the start slot's poi as given, and endPos is the end slot's province
        // followed by its poi: 北京 + 天安门.
        assertEquals("CURRENT_POI", route.getNaviInfo().beginPos);
        assertEquals("北京天安门", route.getNaviInfo().endPos);
    }

    @Test
    public void weatherQueryGivesItsDays() throws Exception {
        RecognizeResult result = parse("{'service':'weather','operation':'QUERY','text':'明天北京天气',"
                + "'semantic':{'slots':{'location':{'type':'LOC_BASIC','city':'北京'},"
                + "'datetime':{'type':'DT_BASIC','date':'2016-05-11','dateOrig':'明天'}}},"
                + "'data':{'result':[{'city':'北京','date':'2016-05-11','lastUpdateTime':'2016-05-10 08:00:00',"
                + "'weather':'晴','tempRange':'10℃~22℃'}]}}", Collections.<IntentDefinition>emptyList());

        assertTrue(result.isOk);
        assertEquals(4, result.action);
        WeatherInfo info = (WeatherInfo) result.items.get(0);
        assertEquals("北京", info.location);
        assertEquals(RecognizeResult.dateFormat.parse("2016-05-11"), info.timeInfo.point.date);
        assertEquals("晴", info.weathers.get(0).weather);
    }

    @Test
    public void callFindsTheContactsNumbers() {
        // Contacts queries now reach the provider class below, which holds two numbers for 张三 and
        // one for 李四.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppCatalog.getInstance().init(RuntimeEnvironment.getApplication());

        RecognizeResult result = parse("{'service':'telephone','operation':'CALL','text':'打电话给张三',"
                + "'semantic':{'slots':{'name':'张三'}}}", Collections.<IntentDefinition>emptyList());

        // Both 张三 rows match and 李四 does not. So number is the first row's, aliases gets one entry
        // per matching row, and contacts[1] holds the second row's number.
        assertTrue(result.isOk);
        assertEquals("13800000001", result.getPhoneInfo().number);
        assertArrayEquals(new String[] {"张三", "张三"}, result.getPhoneInfo().aliases);
        assertEquals("13800000002", result.getPhoneInfo().contacts.get(1).text);
    }

    @Test
    public void launchFindsTheInstalledApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = "高德地图";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.maps";
        info.activityInfo.name = "com.example.maps.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // The latch waits up to five seconds for AppRegistry's onLoaded and fails the test if
        // loading never finishes before parsing.
        final CountDownLatch loaded = new CountDownLatch(1);
        AppRegistry.getInstance().init(app, new AppRegistry.ContactLoadListener() {
            public void onLoaded() { loaded.countDown(); }
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        RecognizeResult result = parse("{'service':'app','operation':'LAUNCH','text':'打开地图',"
                + "'semantic':{'slots':{'name':'地图'}}}", Collections.<IntentDefinition>emptyList());

        // The slot 地图 is contained in the label 高德地图, and action 5 marks the launch item.
        assertEquals(5, result.action);
        LaunchAppInfo launch = (LaunchAppInfo) result.items.get(0);
        assertEquals("com.example.maps", launch.apps.get(0).packageName);
    }

    /** The address book: phone rows whose name matches the caller's "LIKE %name%" argument. */
    public static class Contacts extends ContentProvider {
        private static final String[][] PHONES = {{"张三", "13800000001"}, {"张三", "13800000002"}, {"李四", "13900000000"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows go in by position, so the projection must be a name column then a number
            // column; a projection of another length makes addRow throw IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] phone : PHONES) {
                // Removing % turns the LIKE argument %张三% into 张三, which is then matched as a
                // substring of each name. Selection and sort are ignored, and a null or empty args
                // would throw.
                if (phone[0].contains(args[0].replace("%", ""))) {
                    cursor.addRow(phone);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
