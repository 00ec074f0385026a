/*
 * Drives a first registration through the screens a new user sees. The account form logs in and
 * starts the vehicle form. The form's gear box, fuel and type pickers are each opened, answered
 * and their results handed back before the filled form is saved from the toolbar. The test then
 * reads the first vehicle back from the SDK's user manager, checks its stored fields, and checks
 * that registration finished with RESULT_OK.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U2: register on the registration screen, then fill in the first vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserRegTest {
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
    public void registersThenCompletesTheFirstVehicle() throws Exception {
        ActivityUserReg reg = app.open(ActivityUserReg.class);
        ((EditText) reg.findViewById(R.id.et_account)).setText("newdriver");
        ((EditText) reg.findViewById(R.id.et_pw)).setText("secret1");
        ((EditText) reg.findViewById(R.id.et_confpw)).setText("secret1");
        ((EditText) reg.findViewById(R.id.et_TVTel)).setText("13900000002");
        reg.findViewById(R.id.btn_reg).performClick();
        // Both conditions are needed: being logged in does not yet mean the vehicle form has been
        // started, and app.next below reads that started intent.
        AppStart.waitFor("logged in", () -> OLMgrCtrl.GetCtrl().IsOnlineLogined()
                && shadowOf(reg).peekNextStartedActivity() != null);

        ActivityVehicleReg vehicle = app.next(reg);
        vehicle.findViewById(R.id.btn_gearboxtype).performClick();
        ActivityMenu gearBox = app.next(vehicle);
        ListView items = (ListView) gearBox.findViewById(R.id.menu_list);
        // Row 1 of the gear box menu is expected to be stored as gear box kind 2, as checked at
        // the end.
        items.performItemClick(null, 1, 1);
        AppStart.giveBack(vehicle, gearBox);
        vehicle.findViewById(R.id.btn_fueltype).performClick();
        // Opens the fuel menu the button started; its row 1 is expected to be stored as fuel kind
        // 92.
        ActivityMenu fuel = app.next(vehicle);
        ((ListView) fuel.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
        AppStart.giveBack(vehicle, fuel);
        vehicle.findViewById(R.id.btn_vehicletype).performClick();
        ActivityVehicleType type = app.next(vehicle);
        ListView types = (ListView) type.findViewById(R.id.list_vehicle_type);
        types.performItemClick(null, 1, 1);      // the first brand below its letter
        // Scans from row 0 for the first row whose view type is 1, which is the first vehicle type
        // that can be picked.
        int row = 0;
        while (type.typeAdapter.getItemViewType(row) != 1) {
            row++;                               // past the groups to the brand's first type
        }
        types.performItemClick(null, row, row);
        AppStart.giveBack(vehicle, type);
        ((EditText) vehicle.findViewById(R.id.et_ed)).setText("1.6");
        ((EditText) vehicle.findViewById(R.id.et_distance)).setText("12");
        shadowOf(vehicle).clickMenuItem(R.id.action_done_black);
        // The vehicle form's result goes back to the registration screen, whose own result code is
        // checked last.
        AppStart.giveBack(reg, vehicle);

        OLVehicleInfo first = new OLVehicleInfo();
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(0, first);
        assertNotEquals(0, first.baseInfo.vehicleType);
        assertEquals(2, first.baseInfo.gearBoxKind);
        assertEquals(92, first.baseInfo.gasKind);
        // The 12 typed in the distance field is stored as 12000, a factor of 1000 from the entered
        // figure.
        assertEquals(12000, first.dynaInfo.totalDist);
        // A count of exactly one shows that saving the form added the first vehicle once.
        assertEquals(1, OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount());
        assertEquals(ActivityBase.RESULT_OK, shadowOf(reg).getResultCode());
    }
}
