/*
 * Adds a second vehicle through ActivityVehicleReg opened with ReqParamIsAddVehicle. The type
 * picker's first type, row 9 of the gear box menu and row 4 of the fuel menu are chosen, the
 * engine size and distance are typed, and the form is saved. The new vehicle at index 1 must carry
 * the picked type, gear box kind 255, fuel kind 97 and engine size 2.0. A second part checks that
 * a destroyed form's price field keeps its typed value, while an open form receives the fuel price
 * once the phone's location is reported.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** H2: add a vehicle with the type picker (the SDK's catalogue) and the menu pickers. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleRegTest {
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
    public void addsAVehicleOfThePickedType() throws Exception {
        app.registerAndLogIn("adder", "secret1");
        ActivityVehicleReg reg = app.open(ActivityVehicleReg.class,
                new Intent().putExtra("ReqParamIsAddVehicle", true));

        reg.findViewById(R.id.btn_vehicletype).performClick();
        ActivityVehicleType picker = app.next(reg);
        ListView list = (ListView) picker.findViewById(R.id.list_vehicle_type);
        list.performItemClick(null, 1, 1);          // the first brand, below its letter
        int row = 0;
        while (picker.typeAdapter.getItemViewType(row) != 1) {
            row++;                                  // past the group rows to the first type
        }
        list.performItemClick(null, row, row);
        AppStart.giveBack(reg, picker);
        // Reads the type id the picker returned; 0 is the default when the extra is missing, which
        // the check below rules out.
        int picked = shadowOf(picker).getResultIntent().getIntExtra("vehicleType", 0);

        reg.findViewById(R.id.btn_gearboxtype).performClick();
        // Opens the gear box menu; its row 9 is expected to be stored as kind 255.
        ActivityMenu menu = app.next(reg);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 9, 9);
        AppStart.giveBack(reg, menu);
        reg.findViewById(R.id.btn_fueltype).performClick();
        // Opens the fuel menu; its row 4 is expected to be stored as fuel kind 97.
        menu = app.next(reg);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
        AppStart.giveBack(reg, menu);
        ((EditText) reg.findViewById(R.id.et_ed)).setText("2.0");
        ((EditText) reg.findViewById(R.id.et_distance)).setText("3");
        shadowOf(reg).clickMenuItem(R.id.action_done_black);

        assertEquals(2, OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount());
        OLVehicleInfo added = new OLVehicleInfo();
        // Index 1, because the vehicle from registration stays at index 0.
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(1, added);
        assertNotEquals(0, picked);
        assertEquals(picked, added.baseInfo.vehicleType);
        assertEquals(255, added.baseInfo.gearBoxKind);
        assertEquals(97, added.baseInfo.gasKind);
        assertEquals(2.0f, added.baseInfo.vehicleED, 0.001f);

        // a screen that was closed no longer takes the fuel price when the prices come in
        ActivityController<ActivityVehicleReg> closed = Robolectric.buildActivity(ActivityVehicleReg.class,
                new Intent(app.main.get(), ActivityVehicleReg.class)).setup();
        EditText closedPrice = (EditText) closed.get().findViewById(R.id.et_fuelprice);
        // Takes the first form through pause, stop and destroy, so its price field belongs to a
        // closed screen when the price arrives.
        closed.pause().stop().destroy();
        // A value of its own makes any overwrite by the incoming price visible in the final check.
        closedPrice.setText("7.00");
        EditText price = (EditText) app.open(ActivityVehicleReg.class).findViewById(R.id.et_fuelprice);
        app.locateAt(31.2304, 121.4737, "上海市");   // Shanghai's price of fuel 93 comes in
        // The open form shows 6.93 once the price arrives, while the closed form's field must
        // still hold 7.00.
        AppStart.waitFor("the fuel price", () -> price.getText().toString().equals("6.93"));
        assertEquals("7.00", closedPrice.getText().toString());
    }
}
