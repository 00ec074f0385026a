package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.check.IntPairChecker;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterDR;

/**
 * T2: the share composer shows its stickers, merges its page into one image and sends it; its
 * share list keeps each caption with its picture, and its snapshot slots stop loading.
 */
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

        // The route and stats snapshots go to the share list. The user drags the second row onto
        // the first and gives it a caption, adds a picture, drags again and deletes the row held,
        // deletes a row while typing the caption of the next, then turns the phone: each caption
        // stays with its picture.
        ActivityController<ActivityTuCao> screen = Robolectric.buildActivity(ActivityTuCao.class, intent).setup();
        AppStart.idle();
        tapSlot(screen.get(), 1);
        tapSlot(screen.get(), 2);
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        drag(list, 2, 1);
        EditText caption = row(list, 1).findViewById(R.id.ev_sharetext);
        caption.requestFocus();
        caption.setText("stats");
        caption.clearFocus();
        tapSlot(screen.get(), 1);
        assertEquals("stats", caption(list, 1));
        assertEquals("", caption(list, 2));
        assertEquals("", caption(list, 3));
        drag(list, 2, 1);
        delete(row(list, 1));
        assertEquals("stats", caption(list, 1));
        EditText editing = row(list, 2).findViewById(R.id.ev_sharetext);
        editing.requestFocus();
        editing.setText("route");
        delete(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("route", caption(list, 1));
        screen.recreate();
        AppStart.idle();
        list = screen.get().findViewById(R.id.rv_list);
        assertEquals("route", caption(list, 1));

        // Snapshots of a running tour whose state can't be read, then of the tour just driven,
        // which today's tour list doesn't hold yet: the slots stop loading. VehicleManager's
        // statics are set as its vehicle listener sets them when a tour begins and finishes.
        app.registerAndLogIn("share@example.com", "secret1");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        ctrl.mMgrUser.AddVehicle(new OLVehicleInfo());
        AppStart.waitFor("the vehicle on the server", () -> !ObdLogic.requestsPending());
        VehicleManager.touring = true;
        ActivityTuCao touring = app.open(ActivityTuCao.class);
        AppStart.waitFor("the snapshots taken", () -> !loading(touring, 1) && !loading(touring, 2));
        OLTourSample driven = new OLTourSample();
        driven.tourId = ctrl.GetUuidFromString(ctrl.CreateUuid());
        long t0 = driven.beginTime.getTime();
        ShadowAdapterDR.record(driven, new long[] {t0, t0 + 1000}, new int[][] {{11640000, 3990000}, {11640100, 3990000}},
                new HashMap<Integer, double[]>());
        VehicleManager.touring = false;
        VehicleManager.touringVehicleUuid = ctrl.GetUuidToString(ctrl.mMgrUser.GetCurSelVehicle());
        VehicleManager.currentSample = driven;
        ActivityTuCao done = app.open(ActivityTuCao.class);
        // The stats are taken 3 s after the tour's figures are shown.
        AppStart.waitFor("the tour's figures", () -> ((TextView) done.findViewById(R.id.tv_RouteMileage)).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading(done, 2));
    }

    private static void tapSlot(ActivityTuCao composer, int slot) {
        RecyclerView strip = composer.findViewById(R.id.id_recyclerview_horizontal);
        strip.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.iv_sharepic).performClick();
        AppStart.idle();
    }

    private static boolean loading(ActivityTuCao composer, int slot) {
        RecyclerView strip = composer.findViewById(R.id.id_recyclerview_horizontal);
        return strip.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.LoadingPg).getVisibility() == View.VISIBLE;
    }

    /**
     * The row scrolled to halfway down the list, below the end of the row before it, which the
     * user then holds and moves onto that row: the list's drag reports the move.
     */
    private static void drag(RecyclerView list, int from, int to) {
        row(list, from);
        ((IntPairChecker) list.getAdapter()).check(from, to);
        AppStart.idle();
    }

    /** The row, scrolled to halfway down the list. */
    private static View row(RecyclerView list, int row) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, list.getHeight() / 2);
        AppStart.idle();
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The user taps the row, its delete button and the dialog's confirm button. */
    private static void delete(View row) {
        row.findViewById(R.id.ry_PageCheck_photo).performClick();
        row.findViewById(R.id.IV_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppStart.idle();
    }

    private static String caption(RecyclerView list, int row) {
        return ((EditText) row(list, row).findViewById(R.id.ev_sharetext)).getText().toString();
    }
}
