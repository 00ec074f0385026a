/*
 * Tests the first cell of the repair screen. Its click must start ActivityRepairList. That list,
 * opened with the same intent and laid out at 1080 by 1920, must show the expected shop title at
 * position 0.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telsano.playtour.ActivityRepair;
import com.telsano.playtour.ActivityRepairList;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X6: the car-wash cell of the repair screen opens the shop list, nearest shop first. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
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
    public void carWashOpensTheShopListByDistance() throws Exception {
        ActivityRepair repair = app.open(ActivityRepair.class);
        repair.findViewById(R.id.item0).performClick();
        // Idling 2 s of main looper time lets work posted by the click run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(repair).getNextStartedActivity();
        assertEquals(ActivityRepairList.class.getName(), next.getComponent().getClassName());

        ActivityRepairList list = app.open(ActivityRepairList.class, next);
        RecyclerView shops = (RecyclerView) list.findViewById(R.id.recycler_view);
        // A RecyclerView binds view holders only after measure and layout; without these two calls
        // findViewHolderForAdapterPosition(0) gives null.
        shops.measure(0, 0);
        shops.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = shops.findViewHolderForAdapterPosition(0);
        // Position 0 must hold the expected shop, which checks the order the list is sorted in.
        assertEquals("洁美洗车", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
