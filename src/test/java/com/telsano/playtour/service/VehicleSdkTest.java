/*
 * Tests two SDK behaviours after a registered login with one vehicle added and selected. A unit
 * whose warning guide is turned off through SettingSetWarnUnitGuide must stay silent, while a
 * warning for another unit is spoken. A push message inserted as unread must raise getReadcount to
 * 1. Marking the queried copy read and updating it must drop the count to 0.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.tts.client.SpeechSynthesizer;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLPushMessageInfo;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.playtour.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ObdLogic;

/** X7: the SDK's calls as the app makes them: a warning unit turned off in the settings stays silent; push messages are kept and counted unread. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSdkTest {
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
     * Posts a global message with msgKind 11 and warnKind 2 for the given vehicle and unit ids,
     * building a new message object on each call.
     */
    private static void warn(OLUuid vehicle, OLUuid unit, String text) {
        OLDelegateGlobalMsg warn = new OLDelegateGlobalMsg();
        warn.msgKind = 11;
        warn.warnKind = 2;
        warn.vehicleUuid = vehicle;
        warn.unitUuid = unit;
        warn.statusContent = text;
        ObdLogic.postGlobal(warn);
    }

    @Test
    public void turnedOffWarningUnitIsSilentAndPushMessagesCountUnread() throws Exception {
        app.registerAndLogIn("fred", "secret8");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        OLVehicleInfo vehicle = new OLVehicleInfo();
        ctrl.mMgrUser.AddVehicle(vehicle);
        ctrl.mMgrUser.SelCurVehicle(vehicle.uuid);
        OLUuid off = new OLUuid();
        // Copying the vehicle's id and flipping the lowest bit of data1 yields a different unit
        // id, so only that unit is turned off.
        vehicle.uuid.CopyTo(off);
        off.data1 ^= 1;
        ctrl.SettingSetWarnUnitGuide(off, false);   // as ActivitySetting's switch does
        warn(vehicle.uuid, off, "胎压低");
        // The warning for the disabled unit is posted first, and then one for the vehicle's own
        // id, which stays enabled.
        warn(vehicle.uuid, vehicle.uuid, "电压低");
        AppStart.waitFor("the warning", () -> SpeechSynthesizer.getSpokenTexts().contains("电压低"));
        // Silence of the disabled unit is checked only after the later warning has been spoken.
        assertFalse(SpeechSynthesizer.getSpokenTexts().contains("胎压低"));

        OLPushMessageInfo msg = new OLPushMessageInfo();
        msg.mIsRead = 0L;
        msg.mMsgTime = System.currentTimeMillis();
        msg.mType = 1L;
        msg.mMsgTittle = "保养提醒";
        // The test expects insert to report 1, and the unread count then to be 1 because mIsRead
        // is 0.
        assertEquals(1, ctrl.mMgrPushMessage.insert(msg));
        assertEquals(1, ctrl.getReadcount());
        OLPushMessageInfo kept = ctrl.mMgrPushMessage.query(null).get(0);
        assertEquals("保养提醒", kept.mMsgTittle);
        kept.mIsRead = 1L;
        ctrl.mMgrPushMessage.update(kept);
        // Marking the kept row read and updating it brings the unread count back to 0.
        assertEquals(0, ctrl.getReadcount());
    }
}
