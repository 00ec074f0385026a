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
import org.robolectric.RobolectricTestRunner;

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
        int picked = shadowOf(picker).getResultIntent().getIntExtra("vehicleType", 0);

        reg.findViewById(R.id.btn_gearboxtype).performClick();
        ActivityMenu menu = app.next(reg);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 9, 9);
        AppStart.giveBack(reg, menu);
        reg.findViewById(R.id.btn_fueltype).performClick();
        menu = app.next(reg);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
        AppStart.giveBack(reg, menu);
        ((EditText) reg.findViewById(R.id.et_ed)).setText("2.0");
        ((EditText) reg.findViewById(R.id.et_distance)).setText("3");
        shadowOf(reg).clickMenuItem(R.id.action_done_black);

        assertEquals(2, OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount());
        OLVehicleInfo added = new OLVehicleInfo();
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(1, added);
        assertNotEquals(0, picked);
        assertEquals(picked, added.baseInfo.vehicleType);
        assertEquals(255, added.baseInfo.gearBoxKind);
        assertEquals(97, added.baseInfo.gasKind);
        assertEquals(2.0f, added.baseInfo.vehicleED, 0.001f);
    }
}
