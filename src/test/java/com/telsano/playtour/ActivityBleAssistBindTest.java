/*
 * Walks the key-fob binding flow across three pages. The bind page starts the search page. The
 * search page lists the scanned fob and opens the confirm page when a row is clicked. The confirm
 * page binds the fob and saves its address. Robolectric only records started intents, so each
 * intent is taken from the page that started it and used to open the next page by hand.
 * AppStart.begin and end bracket every test.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.playtour.BleAssist.ActivityBleAssistBind;
import com.telsano.playtour.BleAssist.ActivityBleAssistBindConfirm;
import com.telsano.playtour.BleAssist.ActivityBleAssistSearch;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** K1: the bind page leads to the BLE search, the picked key fob is connected, made to ring and saved. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBleAssistBindTest {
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
    public void searchesConnectsAndSavesTheKeyFob() throws Exception {
        ActivityBleAssistBind bind = app.open(ActivityBleAssistBind.class);
        bind.findViewById(R.id.rv_bind).performClick();
        // Advancing looper time by two seconds lets delayed work posted by the click run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toSearch = shadowOf(bind).getNextStartedActivity();
        assertEquals(ActivityBleAssistSearch.class.getName(), toSearch.getComponent().getClassName());

        // setup takes the search page through create, start and resume, so its scan callbacks are
        // registered before the fake scan below.
        ActivityController<ActivityBleAssistSearch> searchPage = Robolectric.buildActivity(ActivityBleAssistSearch.class, toSearch).setup();
        ActivityBleAssistSearch search = searchPage.get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice fob = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(fob).setName("BLE_ASSIST-1");
        // Every registered scan callback is given the fob, so it does not matter which callback
        // the page installed.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(fob, -50, new byte[0]);
        }
        AppStart.idle();
        ListView list = (ListView) search.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());
        // the row names the fob it found
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("BLE_ASSIST-1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Clicking position 0 with a null view is enough to start the confirm page with the picked
        // fob.
        list.performItemClick(null, 0, 0);
        Intent toConfirm = shadowOf(search).getNextStartedActivity();

        // the fob offers its key service and the alert service
        ActivityBleAssistBindConfirm confirm = app.open(ActivityBleAssistBindConfirm.class, toConfirm);
        AppStart.fobConnects("00:11:22:33:44:55");
        // waitFor polls until the manager reports the fob ready, and the bind click only happens
        // after that.
        AppStart.waitFor("the fob ready", () -> BleAssistManager.getInstance().isReady());
        // Six seconds of looper time let delayed work posted by the confirm page run before the
        // bind button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        confirm.findViewById(R.id.rv_bind).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A successful bind ends the confirm page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        assertEquals("00:11:22:33:44:55", BleAssistManager.getInstance().getSavedDeviceAddress());
        // the pages before it close with the bind done
        shadowOf(search).receiveResult(toConfirm, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
        // The search page was built here rather than through app.open, so the test destroys it
        // itself.
        searchPage.destroy();
    }
}
