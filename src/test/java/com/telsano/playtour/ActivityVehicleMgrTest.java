/*
 * Checks the vehicle list screen with two vehicles: the one registration leaves plus one added.
 * The RecyclerView shows them followed by an add row. Tapping a vehicle row must start the editor,
 * and pressing the add row must start ActivityVehicleReg flagged as an addition. Pressing a row's
 * delete button and confirming the dialog must remove that vehicle from the SDK and from the list.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** H1: the vehicle list: its rows open the editor and the adder, a swiped row is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleMgrTest {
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
     * Builds an ACTION_DOWN touch at 0,0; the add and delete controls are pressed with it through
     * dispatchTouchEvent instead of performClick.
     */
    private static MotionEvent press() {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
    }

    @Test
    public void listsEditsAddsAndDeletesVehicles() throws Exception {
        app.registerAndLogIn("fleet", "secret1");
        OLMgrCtrl.GetCtrl().mMgrUser.AddVehicle(new OLVehicleInfo());
        ActivityVehicleMgr mgr = app.open(ActivityVehicleMgr.class);
        RecyclerView list = (RecyclerView) mgr.findViewById(R.id.list_vehicle);
        assertEquals(3, list.getAdapter().getItemCount());     // two vehicles and the add row

        ((ActivityVehicleMgr.VehicleHolder) list.findViewHolderForAdapterPosition(0)).itemLayout.performClick();
        assertEquals(ActivityVehicleEdit.class.getName(),
                shadowOf(mgr).getNextStartedActivity().getComponent().getClassName());
        // The add row at position 2 is created straight from the adapter with that position's view
        // type, instead of being looked up among the laid-out holders.
        RecyclerView.ViewHolder addRow = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(2));
        addRow.itemView.findViewById(R.id.addVehicler).dispatchTouchEvent(press());
        Intent add = shadowOf(mgr).getNextStartedActivity();
        assertEquals(ActivityVehicleReg.class.getName(), add.getComponent().getClassName());
        assertEquals(true, add.getBooleanExtra("ReqParamIsAddVehicle", false));

        ((ActivityVehicleMgr.VehicleHolder) list.findViewHolderForAdapterPosition(1)).deleteButton.dispatchTouchEvent(press());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the deletion and the adapter update are done before counting.
        AppStart.idle();
        assertEquals(1, OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount());
        // One vehicle and the add row remain.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
