package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S5: a start-up fetches the advert set; the next start-up shows its first advert, and a tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainAdvertTest {

    @Test
    public void nextStartShowsTheFetchedAdvertAndATapOpensIt() throws Exception {
        AppStart app = AppStart.begin();
        String action = app.backend.baseUrl() + "/adv/ad1.html";
        AdCache cache = AdCache.get(app.main.get(), "adv");
        AppStart.waitFor("the advert images", () -> cache.getAsBitmap("img1") != null);
        assertEquals(action, cache.getAsString("url_action0"));
        app.end();

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        again.findViewById(R.id.iv_startup).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(action, open.getDataString());
    }
}
