/*
 * Edits an existing vehicle through ActivityVehicleEdit. After registration, the account's first
 * vehicle is given the first type of the catalogue's first brand and group, and the screen is
 * opened with kind 2 and the vehicle's uuid. The gear box and fuel menus are answered with row 0,
 * and the buy date is set through its dialog. The distance, price and maintenance fields are then
 * typed, and saving from the toolbar must store converted values and finish the screen.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** H3: edit a vehicle: gear box and fuel, buy date, maintenance. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleEditTest {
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
    public void savesTheEditedVehicle() throws Exception {
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        app.registerAndLogIn("keeper", "secret1");
        OLVehicleInfo vehicle = new OLVehicleInfo();
        // Index 0 is the vehicle the account already has after registration.
        ctrl.mMgrUser.GetVehicleInfoByIdx(0, vehicle);
        OLVehicleType brand = new OLVehicleType(), group = new OLVehicleType(), type = new OLVehicleType();
        // Walks the catalogue in order: brand, then group, then type, each at index 0, with each
        // lookup using the typeID found by the one before.
        ctrl.GetVehicleTypeBrandByIdx(0, brand);
        ctrl.GetVehicleTypeGroupByBrandIdAndGroupIdx(brand.typeID, 0, group);
        ctrl.GetVehicleTypeByGroupIdAndTypeIdx(group.typeID, 0, type);
        vehicle.baseInfo.vehicleType = type.typeID;
        // The type is saved through the SDK before the screen opens, so the form loads a vehicle
        // that already has a type.
        ctrl.mMgrUser.ModifyVehicleBaseInfo(vehicle.uuid, vehicle.baseInfo);

        // The extras ReqKeyKind 2 and ReqKeyVehicleUuid tell the form which vehicle to edit.
        ActivityVehicleEdit edit = app.open(ActivityVehicleEdit.class,
                new Intent().putExtra("ReqKeyKind", 2).putExtra("ReqKeyVehicleUuid", vehicle.uuid));
        edit.findViewById(R.id.btn_gearboxtype).performClick();
        ActivityMenu menu = app.next(edit);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
        AppStart.giveBack(edit, menu);
        edit.findViewById(R.id.btn_fueltype).performClick();
        menu = app.next(edit);
        ((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
        AppStart.giveBack(edit, menu);
        edit.findViewById(R.id.btn_buydate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so 5 is June; only the year is checked below.
        date.updateDate(2015, 5, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date dialog's callback reaches the form before it is saved.
        AppStart.idle();
        ((EditText) edit.findViewById(R.id.et_ed)).setText("1.8");
        ((EditText) edit.findViewById(R.id.et_fuelprice)).setText("6.5");
        ((EditText) edit.findViewById(R.id.et_curdist)).setText("5000");
        ((EditText) edit.findViewById(R.id.et_lastmaintaindist)).setText("4000");
        ((EditText) edit.findViewById(R.id.et_maintaintimespan)).setText("6");
        ((EditText) edit.findViewById(R.id.et_maintaindistspan)).setText("7500");
        shadowOf(edit).clickMenuItem(R.id.action_done_black);

        OLVehicleInfo saved = new OLVehicleInfo();
        ctrl.mMgrUser.GetVehicleInfoById(vehicle.uuid, saved);
        // Row 0 of the gear box menu is stored as kind 1, and row 0 of the fuel menu as kind 0.
        assertEquals(1, saved.baseInfo.gearBoxKind);
        assertEquals(0, saved.baseInfo.gasKind);              // diesel
        assertEquals(6.5f, saved.baseInfo.gasPrice, 0.001f);
        Calendar bought = Calendar.getInstance();
        bought.setTime(saved.baseInfo.buyDate);
        assertEquals(2015, bought.get(Calendar.YEAR));
        // The 5000 and 4000 typed are stored as 5000000 and 4000000, a factor of 1000.
        assertEquals(5000000, saved.dynaInfo.totalDist);
        assertEquals(4000000, saved.maintainInfo.lastDist);
        // The 6 typed is counted as 30-day months: 6 × 30 × 86400 = 15552000 seconds.
        assertEquals(6 * 30 * 24 * 3600, saved.maintainInfo.timeSpan);   // months, in seconds
        assertEquals(true, edit.isFinishing());
    }
}
