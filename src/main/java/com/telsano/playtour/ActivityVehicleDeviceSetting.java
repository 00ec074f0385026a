/*
 * Manages the device bound to one vehicle, whose UUID comes from the launching intent or, after
 * recreation, from saved state. Each row's tap handler checks that vehicle's selection, connection
 * status, device Bluetooth name or firmware version through the OLMgrCtrl user manager before it
 * opens another screen, starts a self check or shows a toast. Delete, connect and disconnect run
 * on a background ActionThread while one shared, non-cancelable progress dialog shows. The thread
 * posts a done code to SettingHandler, which hides the dialog on the main thread and, for delete,
 * finishes the screen. Back navigation is ignored while the dialog is showing.
 */
package com.telsano.playtour;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.lang.ref.WeakReference;

public class ActivityVehicleDeviceSetting extends ActivityChildBase {

    RippleView deleteView;
    RippleView infoView;
    RippleView recognizeView;
    RippleView updateView;
    RippleView gpsWatchView;
    RippleView debugTestView;

    /**
     * Set from the vehicle's live connection state in onCreate; flipping it starts a connect or
     * disconnect thread.
     */
    ControlSlidButton connectSwitch;

    /**
     * Created once in onCreate and reused for all three background actions, with the title and
     * message swapped before each show; hidden by SettingHandler, dismissed in onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * The vehicle every handler and ActionThread works on; written to and read from the bundle
     * under the same key as the intent extra.
     */
    OLUuid vehicleUuid;

    /**
     * Codes that ActionThread posts when it finishes: action 0 (delete) posts 1, action 1
     * (connect) posts 2, action 2 (disconnect) posts 3.
     */
    static final int DealMsgWhatDelVehicleDone = 1;
    static final int DealMsgWhatConnectVehicleDone = 2;
    static final int DealMsgWhatDisConnectVehicleDone = 3;

    /**
     * Static with a weak reference so that a queued message does not keep a closed activity
     * reachable; if the activity has already been collected, the message is dropped.
     */
    static class SettingHandler extends Handler {

        WeakReference<ActivityVehicleDeviceSetting> activityRef;

        SettingHandler(ActivityVehicleDeviceSetting activity) {
            activityRef = new WeakReference<ActivityVehicleDeviceSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityVehicleDeviceSetting activity = activityRef.get();
            if (activity != null) {

                switch (msg.what) {
                    case DealMsgWhatDelVehicleDone: {
                        // The dialog is hidden rather than dismissed, so it can be shown again;
                        // after a delete the screen closes, returning result -1 through finish().
                        activity.progressDialog.hide();
                        activity.finish();
                    }
                    break;

                    // Connect and disconnect only hide the dialog; the switch keeps whatever
                    // position the user set.
                    case DealMsgWhatConnectVehicleDone: {
                        activity.progressDialog.hide();
                    }
                    break;

                    case DealMsgWhatDisConnectVehicleDone: {
                        activity.progressDialog.hide();
                    }
                    break;

                    default:
                        break;
                }
            }
        }
    }

    ;

    /**
     * Built during activity construction, so the no-argument Handler constructor binds it to the
     * Looper of the constructing thread.
     */
    SettingHandler handler = new SettingHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_device_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleDeviceMgrController);
        setupToolbar(toolbar);

        // A null bundle means a first launch, so the UUID comes from the intent; otherwise it
        // comes from the copy stored by onSaveInstanceState.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            vehicleUuid = intent.getParcelableExtra("ReqParamVehicleUuidKey");
        } else {
            vehicleUuid = savedInstanceState.getParcelable("ReqParamVehicleUuidKey");
        }

        connectSwitch = (ControlSlidButton) findViewById(R.id.switch_connect);

        infoView = (RippleView) findViewById(R.id.rv_info);
        recognizeView = (RippleView) findViewById(R.id.rv_recognize);
        deleteView = (RippleView) findViewById(R.id.rv_delete);
        updateView = (RippleView) findViewById(R.id.device_update);
        gpsWatchView = (RippleView) findViewById(R.id.device_gps_watch);
        debugTestView = (RippleView) findViewById(R.id.device_debug_test);
        // 设置现在使用的是否连接上
        if (OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle(vehicleUuid)) {
            connectSwitch.setOn();
        } else {
            connectSwitch.setOff();
        }

        // 初始化提示框
        progressDialog = new ProgressDialog(ActivityVehicleDeviceSetting.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.hide();

        // infoView
        infoView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {


                // Only status 3 can open the info screen, and only for a vehicle that is not
                // limited and is MOBD; otherwise a buy dialog appears. Status 0 and every other
                // value show different toasts. The info screen reads the currently selected
                // vehicle itself, so no extra is passed.
                int vehicleStatus = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(vehicleUuid);
                // 3: 已连接, 0: 未选择车辆
                switch (vehicleStatus) {
                    case 3: {
                        if (!OLMgrCtrl.GetCtrl().mMgrUser.IsVehicleLimited(vehicleUuid)) {
                            if (!OLMgrCtrl.GetCtrl().mMgrUser.IsVehicleMOBD(vehicleUuid)){
                                ToastUtil.showBuyDialog(ActivityVehicleDeviceSetting.this,R.string.VMVehicleDeviceNoMyMOBDTishi1);
                            }
                            else {
                                Intent intent = new Intent();
                                intent.setClass(ActivityVehicleDeviceSetting.this, ActivityVehicleDeviceSoftwareInfo.class);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtil.showBuyDialog(ActivityVehicleDeviceSetting.this,R.string.VMVehicleDeviceNoMyDeviceTishi2);
                        }
                    }
                    break;

                    case 0: {
                        ToastUtil.showToastResId(R.string.VMVehicleDeviceNoSeledNoVersionCheck, Toast.LENGTH_LONG);
                    }
                    break;

                    default: {
                        ToastUtil.showToastResId(R.string.VMVehicleDeviceNoConnectedNoVersionCheck, Toast.LENGTH_LONG);
                    }
                    break;
                }
            }
        });

        // rbRecognize
        recognizeView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {

                // GetVehicleInfoById fills the passed object; the self check runs only when the
                // device's Bluetooth name passes isMyDevice.
                OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);

                if (!ActivityVehicleDeviceSearch.isMyDevice(vehicleInfo.deviceInfo.btName)) {
                    ToastUtil.showToastResId(R.string.Distinguish_isNotOfficialEquipment, Toast.LENGTH_LONG);
                } else {
                    OLMgrCtrl.GetCtrl().mMgrUser.DeviceSelfCheck(vehicleInfo.deviceInfo);
                }
            }
        });

        // 固件升级
        updateView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                // 如果不是当前车辆，直接弹窗警告
                if (!OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle().IsEqual(vehicleUuid)) {
                    ToastUtil.showToastText(getString(R.string.no_sel_cur_vehicle), Toast.LENGTH_LONG);
                    return;
                }

                OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);

                if (!ActivityVehicleDeviceSearch.isMyDevice(vehicleInfo.deviceInfo.btName)) {
                    ToastUtil.showToastResId(R.string.Distinguish_isNotOfficialEquipment, Toast.LENGTH_LONG);
                    return;
                }

                // When the status is anything but 3, the update screen opens only after the user
                // confirms; Cancel just closes the dialog.
                if (!(OLMgrCtrl.GetCtrl().mMgrUser.GetCurVehicleConnectStatus() == 3)) {
                    new android.support.v7.app.AlertDialog.Builder(ActivityVehicleDeviceSetting.this)
                            .setTitle(R.string.alert_title)
                            .setIcon(R.drawable.ic_launcher)
                            .setMessage(getString(R.string.firmware_update_enter_message))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    intent.setClass(ActivityVehicleDeviceSetting.this, ActivityVehicleDeviceUpdate.class);
                                    startActivity(intent);

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            })
                            .show();
                } else {
                    // When the status is 3, the version string must contain "B": for example
                    // "XB12" continues to the update screen, while "X12" shows a toast and stops.
                    String version = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(vehicleInfo.deviceInfo);
                    if (!version.contains("B")) {
                        ToastUtil.showToastText(String.format("当前升级及适用与MOBD二代设备"), Toast.LENGTH_LONG);
                        return;
                    }

                    // 进入升级界面
                    Intent intent = new Intent();
                    intent.setClass(ActivityVehicleDeviceSetting.this, ActivityVehicleDeviceUpdate.class);
                    startActivity(intent);
                }
            }
        });

        // deleteView
        deleteView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {

                // Delete needs a confirmation; OK then shows the progress dialog and runs
                // ActionThread(0), which closes this screen when it is done.
                new AlertDialog.Builder(ActivityVehicleDeviceSetting.this)
                        .setTitle(R.string.app_name)
                        .setMessage(getResources().getString(R.string.VehicleDeviceDelTishi))
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                progressDialog.setTitle(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceDelProgressTitle));
                                progressDialog.setMessage(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceDelProgressContent));
                                progressDialog.show();
                                new ActionThread(0).start();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        // gpsWatchView
        gpsWatchView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                // GPS watch needs this vehicle to be the current selection with status 3, a device
                // name passing isMyDevice and a version containing "B"; each failed check shows a
                // toast instead.
                if ((OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle().IsEqual(vehicleUuid)) && (OLMgrCtrl.GetCtrl().mMgrUser.GetCurVehicleConnectStatus() == 3)) {
                    OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                    OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);

                    if (!ActivityVehicleDeviceSearch.isMyDevice(vehicleInfo.deviceInfo.btName)) {
                        ToastUtil.showToastText("该功能仅支持MOBD2代带GPS的版本", Toast.LENGTH_LONG);
                    } else if (OLMgrCtrl.GetCtrl().mMgrUser.GetCurVehicleConnectStatus() == 3) {

                        String version = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(vehicleInfo.deviceInfo);
                        if (version.contains("B")) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityVehicleDeviceSetting.this, ActivityVehicleDeviceGpsWatch.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToastText("该功能仅支持MOBD2代带GPS的版本", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastUtil.showToastText("您还没有连接该设备，不能进行GPS监控", Toast.LENGTH_LONG);
                }
            }
        });

        // Debug test needs this vehicle to be the current selection and a name that passes isMobd;
        // unlike update and GPS watch, it does not check the connection status.
        debugTestView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                // 如果不是当前车辆，直接弹窗警告
                if (!OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle().IsEqual(vehicleUuid)) {
                    ToastUtil.showToastText(getString(R.string.no_sel_cur_vehicle), Toast.LENGTH_LONG);
                    return;
                }

                OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);

                //当为mobd的设备时跳转，否则提示此功能仅支持mobd
                if (ActivityVehicleDeviceSearch.isMobd(vehicleInfo.deviceInfo.btName)) {
                    Intent intent = new Intent(ActivityVehicleDeviceSetting.this, ActivityVehicleDeviceDebugTest.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToastText(getString(R.string.this_func_only_mobd), Toast.LENGTH_LONG);
                }
            }
        });

        // connect state switch
        connectSwitch.setOnStateChangedListener(new ControlSlidButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean checkState) {
                // true starts ActionThread(1) (connect) and false starts ActionThread(2)
                // (disconnect), each after its own progress text is shown.
                if (checkState) {
                    progressDialog.setTitle(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceConnectProgressTitle));
                    progressDialog.setMessage(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceConnectProgressContent));
                    progressDialog.show();
                    new ActionThread(1).start();
                } else {
                    progressDialog.setTitle(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceDisConnectProgressTitle));
                    progressDialog.setMessage(ToastUtil.getStringRes(ActivityVehicleDeviceSetting.this, R.string.VehicleDeviceDisConnectProgressContent));
                    progressDialog.show();
                    new ActionThread(2).start();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_diag, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the dialog window so it does not stay attached to a destroyed activity.
        progressDialog.dismiss();
    }

    /**
     * Runs one manager action off the main thread, selected by the code given to the constructor
     * (0 delete, 1 connect, 2 disconnect). It then posts the matching done code to handler,
     * because the dialog can only be touched on the main thread.
     */
    final class ActionThread extends Thread {
        int action;

        ActionThread(int _actisn) {
            action = _actisn;
        }

        @Override
        public void run() {
            super.run();

            // Gives this worker thread a Looper, so any code it calls that creates a Handler on
            // the current thread has one to bind to.
            Looper.prepare();

            switch (action) {
                case 0: // do del sel action
                {
                    // The connection is dropped only when the vehicle being unbound is the current
                    // one; other connections are left alone.
                    if (OLMgrCtrl.GetCtrl().mMgrUser.IsCurVehicle(vehicleUuid)) {
                        // 断开连接
                        OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
                    }

                    // 清空绑定
                    OLVehicleDeviceInfo vehicleDeviceInfo = new OLVehicleDeviceInfo();
                    // Overwriting the device info with a fresh, empty OLVehicleDeviceInfo is what
                    // clears the binding.
                    OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(vehicleUuid, vehicleDeviceInfo);

                    handler.obtainMessage(DealMsgWhatDelVehicleDone, null).sendToTarget();
                }
                break;

                case 1: // do connect action
                {
                    // Any existing connection is dropped first. The vehicle is then selected
                    // before ConnectVehicle, which takes no argument and acts on the current
                    // selection.
                    OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();

                    // 选择当前车辆
                    OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleUuid);
                    // 开始连接
                    OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();

                    // Posted after ConnectVehicle returns, so the dialog stays up for the length
                    // of that call.
                    handler.obtainMessage(DealMsgWhatConnectVehicleDone, null).sendToTarget();
                }
                break;

                case 2: // do disconnect action
                {
                    // 断开连接
                    OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();

                    handler.obtainMessage(DealMsgWhatDisConnectVehicleDone, null).sendToTarget();
                }
                break;

                default:
                    break;
            }
        }

        ;
    }

    ;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back, so a recreated screen keeps the same vehicle.
        outState.putParcelable("ReqParamVehicleUuidKey", vehicleUuid);
    }

    @Override
    public void goBack() {

        // While the dialog is showing, back does nothing, so the user cannot leave in the middle
        // of a background action.
        if (!progressDialog.isShowing())
            super.goBack();
    }

    @Override
    public void finish() {

        // Every close path, including back, reports -1 (Activity.RESULT_OK) with no data.
        setResult(-1, null);
        super.finish();
    }
}
