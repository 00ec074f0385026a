/*
 * Tests emulated navigation. NaviManager plans drive routes to a fixed point and ActivityNaviView
 * is opened. After five seconds of main looper time, the manager must report its navigating status
 * with less distance left than the selected route's length. The main activity's visible guidance
 * strip must then show the manager's next road name, found by a recursive search of its view tree.
 * Each test runs between AppStart.begin and end, with the phone placed in Beijing.
 */
package com.telsano.playtour.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.telsano.diag.net.NaviManager;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N4: emulated navigation drives along the planned route and the main screen's strip shows its guidance. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNaviViewTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
        app.locateAt(39.9087, 116.3975, "北京市");
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void emulatedNavigationMovesAndShowsOnTheMainScreen() throws Exception {
        NaviManager navi = NaviManager.getInstance();
        assertTrue(navi.calculateDriveRoute(new NaviLatLng(39.902870, 116.427080), 13));
        // Route calculation completes asynchronously. The test waits for three paths and records
        // the selected path's total length as the baseline for movement.
        AppStart.waitFor("the routes", () -> navi.getNaviPaths().size() == 3);
        int length = navi.getNaviPath().getAllLength();

        app.open(ActivityNaviView.class, new Intent().putExtra("name", "name"));
        // Advancing the main looper's clock by 5 s lets the emulated drive progress without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(navi.statusNaving, navi.getNaviStatus());
        // A remaining distance below the full route length shows that the emulation moved along
        // the route.
        assertTrue(navi.getNaviInfo().getPathRetainDistance() < length);

        // The whole view tree of the main activity is searched, since the guidance strip is
        // expected there rather than in the navigation activity.
        View strip = visible(app.main.get().getWindow().getDecorView());
        assertEquals(navi.getNaviInfo().getNextRoadName(),
                ((TextView) strip.findViewById(R.id.tv_NextRoad)).getText().toString());
    }

    /**
     * Depth-first search that returns the first view with id navi_guide_view whose own visibility
     * is VISIBLE; the visibility of its ancestors is not checked. It returns null when nothing
     * matches, and the caller's findViewById then throws.
     */
    private static View visible(View view) {
        if (view.getId() == R.id.navi_guide_view && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
