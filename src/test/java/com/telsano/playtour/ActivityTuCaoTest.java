package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T2: the share composer shows its stickers, merges its page into one image and sends it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTuCaoTest {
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
    public void sharesOneMergedImage() throws Exception {
        OLTourSample tour = new OLTourSample();
        tour.beginPos = new OLShapePoint();
        tour.endPos = new OLShapePoint();
        Intent intent = new Intent();
        intent.putExtra("ReqParamTourInfo", tour);
        ActivityTuCao composer = app.open(ActivityTuCao.class, intent);
        composer.findViewById(R.id.ry_PageCheck_expression).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Uri sticker = Uri.fromFile(new File(StaticUtil.GetWorkPath(composer) + "/assets/expression01.png"));
        AppStart.waitFor("the stickers decoded", () -> Fresco.getImagePipeline().isInBitmapMemoryCache(sticker));
        shadowOf(composer).clickMenuItem(R.id.action_share);
        Intent[] sent = new Intent[1];
        AppStart.waitFor("the share intent", () -> (sent[0] = shadowOf(composer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        File image = new File(((Uri) sent[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), o);
        assertTrue(o.outWidth > 0 && o.outHeight > 0);
    }
}
