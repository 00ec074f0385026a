/*
 * Turns a fixed OBD protocol on, picks the ISO 15765-4 CAN 11-bit 500 kbaud row, confirms through
 * the done item and its dialog, then checks the stored setting and that a new visit marks the same
 * row.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** E5: a fixed OBD protocol chosen and confirmed is stored; the screen opens on it again. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOtherOBDProtocolTest {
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
    public void chosenProtocolIsSavedOnConfirm() {
        ActivityOtherOBDProtocol screen = app.open(ActivityOtherOBDProtocol.class);
        Slide.to((ControlSlidButton) screen.findViewById(R.id.switch_id), true);
        screen.findViewById(R.id.ll_item_ISO_15765_4_CAN_11_BIT_ID_500KBAUD).performClick();
        // The done item brings up a confirm dialog, whose confirm button is pressed next.
        shadowOf(screen).clickMenuItem(R.id.action_done_black);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the work the confirm posts to the main looper before the setting is read.
        AppStart.idle();

        assertTrue(OLMgrCtrl.GetCtrl().SettingIsEnableObdDeviceTheProtocol());
        // The chosen row is stored as protocol 6.
        assertEquals(6, OLMgrCtrl.GetCtrl().SettingGetEnabledObdDeviceTheProtocol());
        // Confirming also closes the screen.
        assertTrue(screen.isFinishing());
        ActivityOtherOBDProtocol again = app.open(ActivityOtherOBDProtocol.class);
        assertEquals(android.view.View.VISIBLE,
                again.findViewById(R.id.tv_seled_ISO_15765_4_CAN_11_BIT_ID_500KBAUD).getVisibility());
    }
}
