/*
 * Waits for the start-up screen to fill the "adv" AdCache, polling until the img1 bitmap is
 * present. It then checks the cached set's uuid, its index of 0, and an action URL built from the
 * test back end's base URL.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S5: the start-up screen fetches the back end's advert set into the advert cache for the next start. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainAdvertTest {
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
    public void startUpCachesTheAdvertSetWithItsImages() throws Exception {
        AdCache cache = AdCache.get(app.main.get(), "adv");
        // The image is the condition polled for; the string and object entries are checked only
        // after it has appeared.
        AppStart.waitFor("the advert images", () -> cache.getAsBitmap("img1") != null);
        assertEquals("adv-2026-12-a", cache.getAsString("uuid"));
        assertEquals(0, cache.getAsObject("idx"));
        // The cached action URL is the back end's base URL followed by the advert page path.
        assertEquals(app.backend.baseUrl() + "/adv/ad2.html", cache.getAsString("url_action1"));
    }
}
