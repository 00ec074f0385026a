/*
 * Drives the statistics header for a freshly registered user. Picking a range from the spinner's
 * popup list must set the vehicle manager's slot and the spinner's label. Opening the detail and
 * then choosing share must answer with the no-data toast, since this account has recorded no
 * tours.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.diag.net.VehicleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S3: the statistics header's range spinner picks months; the detail toggle shows the share menu. */
@RunWith(RobolectricTestRunner.class)
public class TourStatsPanelTest {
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
    public void pickingMonthsSwitchesTheRangeAndDetailOffersSharing() throws Exception {
        app.registerAndLogIn("stats@example.com", "secret1");
        ActivityMain main = app.main.get();
        TextView spinner = (TextView) main.findViewById(R.id.tv_AllChoose);
        spinner.performClick();
        AppStart.idle();
        // The popup's content is searched depth-first for its list; item 2 is expected to be the
        // monthly range, which sets the slot to 30.
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppStart.idle();
        assertEquals(30, VehicleManager.getInstance().defaultSlot);
        assertEquals(main.getString(R.string.monthlyselect), spinner.getText().toString());

        main.findViewById(R.id.rv_center_value).performClick();
        AppStart.idle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppStart.idle();
        assertEquals(main.getString(R.string.TourStatNoDeta), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first ListView in depth-first pre-order under the view, or null when there is
     * none; a view that is not a group ends its own search at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
