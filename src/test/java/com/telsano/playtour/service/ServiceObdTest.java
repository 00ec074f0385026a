/*
 * Tests ServiceObd through its notification and the list of spoken texts. The notification must
 * first read idle, then connected once a vehicle with a Bluetooth address is added, selected and
 * connected. A tour recorded on that address must produce the spoken summary. Warnings posted to
 * the SDK must be spoken and toasted with trailing decimal zeros removed from their numbers.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.playtour.AppStart;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterUser;

/** X1: ServiceObd shows the vehicle status in its notification, speaks the summary of a tour the dongle pauses, and warnings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceObdTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    /**
     * Reads notification id 1. It returns null when that notification is absent, and the text
     * "null" when it has no EXTRA_TEXT.
     */
    private static String notificationText(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void statusNotificationTourSummaryAndWarning() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification asynchronously, so the text is polled.
        AppStart.waitFor("the idle notification", () -> "车辆空闲".equals(notificationText(nm)));
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "OBDII";
        vehicle.deviceInfo.btAddr = "00:11:22:33:44:55";
        ctrl.mMgrUser.AddVehicle(vehicle);
        ctrl.mMgrUser.SelCurVehicle(vehicle.uuid);
        // The vehicle is added and selected before ConnectVehicle. Its Bluetooth address is the
        // one recordOnDevice targets later.
        ctrl.mMgrUser.ConnectVehicle();
        AppStart.waitFor("connected", () -> ctrl.mMgrUser.IsConnectVehicle());
        AppStart.waitFor("the connected notification", () -> "车辆已连接".equals(notificationText(nm)));

        OLTourSample drive = new OLTourSample();
        drive.driveDistance = 12400;
        drive.driveTime = 1500;
        drive.idlingTime = 300;
        drive.driveFuel = 1.0f;
        drive.fuelPrice = 7.5f;
        drive.urgentAcceCnt = 2;
        // The recorded time span starts at the sample's own begin time and lasts 1800000 ms.
        long t0 = drive.beginTime.getTime();
        Map<Integer, double[]> items = new HashMap<>();
        items.put(1052, new double[] {50, 0});
        ShadowAdapterUser.recordOnDevice("00:11:22:33:44:55", drive, new long[] {t0, t0 + 1800000},
                new int[][] {{11640000, 3990000}, {11652400, 3990000}}, items);
        // The expected figures line up with the sample. 12400 m appears as 12 km. 30 minutes
        // equals both the 1800000 ms span and driveTime plus idlingTime (1500 + 300 s). A fuel
        // amount of 1.0 at a price of 7.5 gives 7.5, and urgentAcceCnt gives 2.
        AppStart.waitFor("the tour summary", () -> SpeechSynthesizer.getSpokenTexts()
                .contains("本次行程12公里，用时30分钟，花费7.5元，急加速2次"));

        OLDelegateGlobalMsg warn = new OLDelegateGlobalMsg();
        warn.msgKind = 11;
        warn.warnKind = 1;
        warn.vehicleUuid = vehicle.uuid;
        warn.unitUuid = vehicle.uuid;
        warn.statusContent = "水温过高 105.50度";
        ObdLogic.postGlobal(warn);
        // The spoken text differs from statusContent: 105.50 becomes 105.5, and the toast must
        // carry the same trimmed text.
        AppStart.waitFor("the warning", () -> SpeechSynthesizer.getSpokenTexts().contains("水温过高 105.5度"));
        assertTrue(ShadowToast.showedToast("水温过高 105.5度"));

        // The same message object is posted again with new content.
        warn.statusContent = "电压 12.0伏，低于 12.05伏";
        ObdLogic.postGlobal(warn);
        // 12.0 becomes 12 while 12.05 stays as it is, so only trailing zeros are dropped.
        AppStart.waitFor("the second warning, its other number kept", () -> ShadowToast.showedToast("电压 12伏，低于 12.05伏"));
    }
}
