/*
 * Lets the user confirm binding a chosen adapter device to a vehicle. The device info and vehicle
 * id come from parcelable intent extras on first launch, and are carried across recreation in the
 * saved-state bundle under the same two keys. The device's Bluetooth name and address are shown.
 * When the ripple on the bind view completes, the device is stored on the vehicle, that vehicle
 * becomes the current one, a connection is requested, and the activity closes with result code
 * 100.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;

public class ActivityVehicleDeviceBind extends ActivityChildBase {
    RippleView rippleView;
    TextView nameText;
    TextView addrText;
    OLVehicleDeviceInfo deviceInfo;
    OLUuid vehicleUuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_bind);

        // A null bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from what onSaveInstanceState wrote under identical keys.
        if ( savedInstanceState == null )
        {
            Intent it = getIntent();

            deviceInfo = it.getParcelableExtra("ReqParamDeviceInfoKey");
            vehicleUuid = it.getParcelableExtra("ReqParamVehicleUuidKey");
        }
        else
        {
            deviceInfo = savedInstanceState.getParcelable("ReqParamDeviceInfoKey");
            vehicleUuid = savedInstanceState.getParcelable("ReqParamVehicleUuidKey");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleDeviceBindController);
        setupToolbar(toolbar);
        rippleView =(RippleView) findViewById(R.id.rv_bind);
        nameText = (TextView)findViewById(R.id.tv_name);
        addrText = (TextView)findViewById(R.id.tv_addr);
        // deviceInfo is used here without a null check, so every caller must supply the device
        // extra.
        nameText.setText(deviceInfo.btName);
        addrText.setText(deviceInfo.btAddr);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(vehicleUuid,deviceInfo);
                OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleUuid);
                OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
                // 100 is the result code the launching screen receives; no data intent is
                // attached.
                setResult(100,null);
                finish();
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);

        b.putParcelable("ReqParamDeviceInfoKey",deviceInfo);
        b.putParcelable("ReqParamVehicleUuidKey",vehicleUuid);
    }
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // The flag is added only when the setting asks for it, and onPause clears it
        // unconditionally, so it never stays set after the activity leaves the foreground.
        if(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
