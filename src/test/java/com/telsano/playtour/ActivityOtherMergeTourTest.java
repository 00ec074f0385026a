/*
 * Slides the merge-tour interval to 25 and checks it is stored at once, then opens the screen
 * again to see the seek bar and its label restored from the stored value.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E4: the merge-tour interval the user slides to is kept, and shown again on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherMergeTourTest {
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
    public void slidIntervalIsStoredAndShownAgain() {
        ActivityOtherMergeTour screen = app.open(ActivityOtherMergeTour.class);
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(25);
        // No save button: setting the progress stores the value, read back through ToastUtil.
        assertEquals(25, ToastUtil.getMergeTourIntervalTime(screen));

        ActivityOtherMergeTour again = app.open(ActivityOtherMergeTour.class);
        assertEquals(25, ((SeekBar) again.findViewById(R.id.seekbar)).getProgress());
        // The label is the minutes number followed by the unit_minute string.
        assertEquals("25" + again.getString(R.string.unit_minute),
                ((TextView) again.findViewById(R.id.Timeinterval)).getText().toString());
    }
}
