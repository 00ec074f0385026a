/*
 * Drives a two-step screen for binding an OBD Bluetooth device to a vehicle. A self-check is sent
 * to the device first, and a connecting panel is shown until either the Bluetooth manager reports
 * a write or a timer runs out; then the bind panel replaces it. The step is kept in status (0 not
 * started, 1 waiting, 2 bind shown), together with the remaining wait time, across recreation.
 * Binding saves the device to the vehicle, selects that vehicle, connects and returns result 100;
 * the return text returns 101.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.OLMgrBluetooth;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;

public class ActivityVehicleDeviceMobdBind extends ActivityChildBase
{
    /**
     * The wait defaults to 8000 ms. After recreation it holds only the time that was left, so the
     * total wait does not start over.
     */
    long   waitConnectTime;
    int    status;
    RelativeLayout connectLayout;
    RelativeLayout bindLayout;
    RippleView   bindButton;
    TextView deviceAddrText;
    TextView returnText;

    OLVehicleDeviceInfo deviceInfo;
    OLUuid              vehicleUuid;
    BluetoothWriteListener writeListener=new BluetoothWriteListener();
    ConnectTimeoutTask waitTask;
    /**
     * Acts only while waiting (status 1), so a write reported before the self-check or after the
     * switch changes nothing.
     */
    class BluetoothWriteListener implements OLMgrBluetooth.WriteListen
    {
        public void    onWrited()
        {
            if (status==1)
            {
                status=2;
                connectLayout.setVisibility(View.INVISIBLE);
                bindLayout.setVisibility(View.VISIBLE);
                // Marks the pending timeout task so it skips its switch when it fires. waitTask is
                // not null here because both paths that set status to 1 also call startWaitTimer.
                waitTask.written=true;
            }
        }
    }

    /**
     * Fallback for a device that never reports a write: after waitConnectTime it shows the bind
     * panel anyway. startTime lets onSaveInstanceState work out how much of the wait is left.
     */
    class ConnectTimeoutTask implements Runnable
    {
        boolean written;
        long startTime;
        ConnectTimeoutTask()
        {
            written=false;
            startTime=System.currentTimeMillis();
        }
        public void run()
        {
            if (!written)
            {
                status=2;
                connectLayout.setVisibility(View.INVISIBLE);
                bindLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vehicle_device_mobd_bind);

        waitConnectTime=8000; // 8sec.
        if (savedInstanceState==null)
        {
            Intent intent=getIntent();
            deviceInfo=(OLVehicleDeviceInfo)intent.getParcelableExtra("ReqParamDeviceInfoKey");
            vehicleUuid=(OLUuid)intent.getParcelableExtra("ReqParamVehicleUuidKey");

            status=0;
        }
        else
        {
            deviceInfo=(OLVehicleDeviceInfo)savedInstanceState.getParcelable("ReqParamDeviceInfoKey");
            vehicleUuid=(OLUuid)savedInstanceState.getParcelable("ReqParamVehicleUuidKey");
            waitConnectTime=savedInstanceState.getLong("mWaitConnectTime");
            status=savedInstanceState.getInt("mStatus");
        }

        Toolbar toolbar=(Toolbar)findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleDeviceBindMOBDController0);
        setupToolbar(toolbar);

        connectLayout=(RelativeLayout)findViewById(R.id.rl_connect);
        bindLayout=(RelativeLayout)findViewById(R.id.rl_bind);
        bindButton=(RippleView)findViewById(R.id.rv_bind);
        deviceAddrText=(TextView)findViewById(R.id.tv_device_addr);
        returnText=(TextView)findViewById(R.id.tv_return);

        deviceAddrText.setText(deviceInfo.btAddr);
        bindButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
        {
            @Override
            public void onRippleComplete(RippleView view)
            {
                // The vehicle's device info is changed before the vehicle is selected and
                // connected, so that the connection is made with the newly bound device.
                OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(vehicleUuid,deviceInfo);
                OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleUuid);
                OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();

                ActivityVehicleDeviceMobdBind.this.setResult(100,null);
                ActivityVehicleDeviceMobdBind.this.finish();
            }
        });

        // Registered before the self-check is sent, and status becomes 1 before that send, so a
        // write reported right after DeviceSelfCheck is seen and acted on.
        OLMgrCtrl.GetCtrl().mMgrBluetooth.mWriteListen=writeListener;

        switch (status)
        {
            case 0:
            {
                status=1;
                OLMgrCtrl.GetCtrl().mMgrUser.DeviceSelfCheck(deviceInfo);

                connectLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.INVISIBLE);
                startWaitTimer();
            }
            break;
            // Recreated while waiting: the self-check is not sent again and only the timer
            // restarts, using the saved remaining time.
            case 1:
            {
                connectLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.INVISIBLE);
                startWaitTimer();

            }
            break;
            default:
            {
                connectLayout.setVisibility(View.INVISIBLE);
                bindLayout.setVisibility(View.VISIBLE);
            }
            break;
        }

        returnText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                ActivityVehicleDeviceMobdBind.this.setResult(101,null);
                ActivityVehicleDeviceMobdBind.this.finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);

        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clears the listener only when it is still this instance's, so a listener that another
        // owner has set since then stays in place.
        if (OLMgrCtrl.GetCtrl().mMgrBluetooth.mWriteListen==writeListener)
            OLMgrCtrl.GetCtrl().mMgrBluetooth.mWriteListen=null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable("ReqParamDeviceInfoKey",deviceInfo);
        outState.putParcelable("ReqParamVehicleUuidKey",vehicleUuid);

        outState.putInt("mStatus",status);
        // While waiting, stores the time still left: with an 8000 ms wait saved 3000 ms after the
        // start, 5000 is stored; saved after 9000 ms, -1000 is clamped to 0, so the restarted
        // timer fires at once.
        if (status==1)
        {
            long curTime=System.currentTimeMillis();
            long tmp=waitConnectTime-(curTime-waitTask.startTime);
            if (tmp<0)
                tmp=0;
            outState.putLong("mWaitConnectTime",tmp);
        }
        else
            outState.putLong("mWaitConnectTime",waitConnectTime);
    }

    private void startWaitTimer()
    {
        waitTask=new ConnectTimeoutTask();

        Handler handler=new Handler();

        handler.postDelayed(waitTask,waitConnectTime);
    }
}
