/*
 * Lets the user manage a paired BLE assist device: connect or disconnect it, toggle two manager
 * settings, pick a double-click action, and delete the saved device. Each setting control writes
 * straight to the BleAssistManager singleton and then calls refreshSwitches, which redraws all
 * controls from what the manager reports. Connect, disconnect and delete are asynchronous. The
 * pending one is kept in action, and the manager's listener callbacks use it to decide whether to
 * close the screen with RESULT_OK. The pending action survives recreation through the saved
 * instance state.
 */
package com.telsano.playtour.BleAssist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.ble.GattUuids;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.ControlSlidButton;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;

public class ActivityBleAssistSetting extends ActivityChildBase implements BleAssistManager.BleAssistListener {
    private ControlSlidButton connectSwitch;
    private ControlSlidButton rejectModeSwitch;
    private ControlSlidButton keyVoiceSwitch;
    private RippleView       findPhoneRipple;
    private RippleView       returnRipple;
    private RippleView       cutScreenRipple;
    private RippleView       takePhotoRipple;
    private RippleView       deleteRipple;
    private TextView         findPhoneLabel;
    private TextView         returnLabel;
    private TextView         cutScreenLabel;
    private TextView         takePhotoLabel;
    private ProgressDialog progressDialog = null;
    /**
     * Pending operation awaited from the manager; it is saved in onSaveInstanceState so a
     * recreated screen can resume waiting. With 0, onDisconnected only refreshes the controls and
     * onConnectStateChanged does nothing.
     */
    private int action = 0; //0:nothing 1:connect 2:disconnect 3:delete

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_assit_mgr);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMActivityBleSetting);
        setupToolbar(toolbar);

        // Registered here and removed in onDestroy, so callbacks reach only a live instance; a
        // callback fired between the two is lost, which the restore step at the end of onCreate
        // covers.
        BleAssistManager.getInstance().addListener(this);
        connectSwitch = (ControlSlidButton) findViewById(R.id.switch_connect);
        rejectModeSwitch = (ControlSlidButton) findViewById(R.id.switch_reject_mode);
        keyVoiceSwitch = (ControlSlidButton) findViewById(R.id.switch_key_voice);

        findPhoneRipple = (RippleView) findViewById(R.id.rv_find_phone);
        returnRipple = (RippleView) findViewById(R.id.rv_return);
        cutScreenRipple = (RippleView) findViewById(R.id.rv_cut_screen);
        takePhotoRipple = (RippleView) findViewById(R.id.rv_take_pic);
        deleteRipple = (RippleView) findViewById(R.id.rv_delete);

        findPhoneLabel = (TextView) findViewById(R.id.tv_yes_find_phone);
        returnLabel = (TextView) findViewById(R.id.tv_yes_return);
        cutScreenLabel = (TextView) findViewById(R.id.tv_yes_cut_screen);
        takePhotoLabel = (TextView) findViewById(R.id.tv_yes_take_pic);


        // Built once and reused for the disconnect and delete waits; it is not cancelable, starts
        // hidden and is dismissed in onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.hide();

        // Each setting handler writes to the manager first and then refreshes, so the controls
        // show the value the manager reports back rather than the raw toggle.
        rejectModeSwitch.setOnStateChangedListener(new ControlSlidButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean checkState) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setAntiLostEnabled(checkState);
                refreshSwitches();
            }
        });
        keyVoiceSwitch.setOnStateChangedListener(new ControlSlidButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean checkState) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setKeyVoiceEnabled(checkState);
                refreshSwitches();
            }
        });
        // The four choices store double-click types 0 to 3 in this order; refreshSwitches maps the
        // same numbers back to the label it shows, so both places must change together.
        findPhoneRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setDoubleClickType(0);
                refreshSwitches();
            }
        });
        returnRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setDoubleClickType(1);
                refreshSwitches();
            }
        });
        cutScreenRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setDoubleClickType(2);
                refreshSwitches();
            }
        });
        takePhotoRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                mgr.setDoubleClickType(3);
                refreshSwitches();
            }
        });

        // The toggle ignores checkState and acts on the manager's current state: when active it
        // disconnects and waits for onDisconnected behind the dialog, otherwise it connects to the
        // saved address and waits for onConnectStateChanged without a dialog.
        connectSwitch.setOnStateChangedListener(new ControlSlidButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean checkState) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                if (mgr.isActive()) {
                    action = 2;
                    progressDialog.setTitle(R.string.BleAssistDisconnecting);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The setting and the app-wide anti-lost flag are cleared before disconnect is
                    // requested, so both are already off when the callback arrives.
                    ToastUtil.setCsbConnectEnabled(ActivityBleAssistSetting.this, false);
                    PlayTourApp.instance.antiLostActive = false;
                    mgr.disconnect();
                }
                else {
                    action = 1;
                    ToastUtil.setCsbConnectEnabled(ActivityBleAssistSetting.this, true);
                    mgr.connect(new GattUuids(), mgr.getSavedDeviceAddress());
                }
            }
        });

        // Deleting asks for confirmation first, and the listener runs when the ripple animation
        // completes rather than on the initial touch.
        deleteRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                new AlertDialog.Builder(ActivityBleAssistSetting.this).setTitle(R.string.app_name)
                    .setMessage(getResources().getString(R.string.BleDeviceDelTishi))
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(getResources().getString(R.string.btn_sure), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                            BleAssistManager mgr = BleAssistManager.getInstance();
                            // A connected device is disconnected before its record is cleared, so
                            // the clearing is deferred to onDisconnected through action 3; an idle
                            // device is cleared and the screen closed at once.
                            if (mgr.isActive()) {
                                progressDialog.setTitle(R.string.BleAssistDeling);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                action = 3;
                                PlayTourApp.instance.antiLostActive = false;
                                mgr.disconnect();
                            }
                            else {
                                // Overwrites the saved device record before closing the screen.
                                mgr.saveDevice("", "");
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    })
                    .show();
            }
        });

        // On recreation the pending action is restored and its dialog shown again; action 1 gets
        // no dialog because connecting never showed one.
        if (savedInstanceState != null) {
            action = savedInstanceState.getInt("mAction");
            switch (action) {
                case 2:
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(R.string.BleAssistDisconnecting);
                    progressDialog.show();
                    break;
                case 3:
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(R.string.BleAssistDeling);
                    progressDialog.show();
                    break;
            }
            // If the disconnect completed while no instance was registered, its callback was
            // missed; calling onDisconnected directly finishes the pending work, including
            // clearing the device for action 3.
            if ((action == 2 || action == 3) && !BleAssistManager.getInstance().isActive()) {
                onDisconnected(BleAssistManager.getInstance());
            }
        }
        refreshSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed, not just hidden, so the dialog window does not outlive the activity.
        progressDialog.dismiss();
        BleAssistManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key that onCreate reads back.
        savedInstanceState.putInt("mAction", action);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDevicesChanged(BleAssistManager mgr) {

    }

    @Override
    public void onConnectStateChanged(BleAssistManager mgr, boolean bConnect) {
        // Finishes on any connect-state change while a connect is pending, whether bConnect is
        // true or false.
        if (action == 1) {
            setResult(RESULT_OK, null);
            progressDialog.hide();
            finish();
        }
    }

    @Override
    public void onDisconnected(BleAssistManager mgr) {
        // Action tells a plain disconnect (2) from a delete (3), which also clears the saved
        // device; any other disconnect, such as one the user did not start here, only refreshes
        // the controls.
        if (action == 2) {
            setResult(RESULT_OK, null);
            progressDialog.hide();
            finish();
        }
        else if (action == 3) {
            setResult(RESULT_OK, null);
            mgr.saveDevice("", "");
            progressDialog.hide();
            finish();
        }
        else {
            refreshSwitches();
        }
    }

    @Override
    public void onSingleClick(BleAssistManager mgr) {
    }

    @Override
    public void onDoubleClick(BleAssistManager mgr) {
    }

    @Override
    public void onSignalUpdated(BleAssistManager mgr) {

    }

    /**
     * Redraws every control from the manager's current values and can be called after any change
     * or callback.
     */
    private void refreshSwitches( ) {
        BleAssistManager mgr = BleAssistManager.getInstance();
        if (mgr.isActive()) {
            connectSwitch.setOn();
        }
        else {
            connectSwitch.setOff();
        }

        if (mgr.isAntiLostEnabled()) {
            rejectModeSwitch.setOn();
        }
        else {
            rejectModeSwitch.setOff();
        }

        if (mgr.isKeyVoiceEnabled()) {
            keyVoiceSwitch.setOn();
        }
        else {
            keyVoiceSwitch.setOff();
        }

        // Exactly one of the four labels is visible for types 0 to 3, for example type 2 shows
        // only the cut-screen label; type 4 and any other value hide all four.
        int type = mgr.getDoubleClickType();
        switch (type) {
            case 0:
                findPhoneLabel.setVisibility(View.VISIBLE);
                returnLabel.setVisibility(View.INVISIBLE);
                cutScreenLabel.setVisibility(View.INVISIBLE);
                takePhotoLabel.setVisibility(View.INVISIBLE);
                break;
            case 1:
                findPhoneLabel.setVisibility(View.INVISIBLE);
                returnLabel.setVisibility(View.VISIBLE);
                cutScreenLabel.setVisibility(View.INVISIBLE);
                takePhotoLabel.setVisibility(View.INVISIBLE);
                break;
            case 2:
                findPhoneLabel.setVisibility(View.INVISIBLE);
                returnLabel.setVisibility(View.INVISIBLE);
                cutScreenLabel.setVisibility(View.VISIBLE);
                takePhotoLabel.setVisibility(View.INVISIBLE);
                break;
            case 3:
                findPhoneLabel.setVisibility(View.INVISIBLE);
                returnLabel.setVisibility(View.INVISIBLE);
                cutScreenLabel.setVisibility(View.INVISIBLE);
                takePhotoLabel.setVisibility(View.VISIBLE);
                break;
            case 4:
                findPhoneLabel.setVisibility(View.INVISIBLE);
                returnLabel.setVisibility(View.INVISIBLE);
                cutScreenLabel.setVisibility(View.INVISIBLE);
                takePhotoLabel.setVisibility(View.INVISIBLE);
                break;
            default:
                findPhoneLabel.setVisibility(View.INVISIBLE);
                returnLabel.setVisibility(View.INVISIBLE);
                cutScreenLabel.setVisibility(View.INVISIBLE);
                takePhotoLabel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void showWaitDialog() {
        // The base wait dialog is shown only when the progress dialog is absent or hidden, so two
        // spinners never overlap.
        if ((progressDialog==null) || (progressDialog.isShowing()==false)) {
            super.showWaitDialog();
        }
    }

    @Override
    protected void showWaitDialog(int nDialogId) {
        // Same guard for the variant that takes a dialog id.
        if ((progressDialog == null) || (progressDialog.isShowing() == false)) {
            super.showWaitDialog(nDialogId);
        }
    }
}
