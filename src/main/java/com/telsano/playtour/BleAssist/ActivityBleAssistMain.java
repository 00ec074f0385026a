/*
 * Shows the state of the bound device: connection status, a six-dot signal meter, the alarm toggle
 * and the anti-lost mode. refresh rebuilds all of these from BleAssistManager. It runs on create,
 * on resume, after each alarm toggle, on each connect or disconnect callback, and when settings
 * return with a device still saved; signal callbacks redraw only the dots. warningEnabled is the
 * page's own record of the alarm it set; it survives recreation through saved state but is never
 * read back from the device. When settings return RESULT_OK and no saved address remains, the page
 * closes with RESULT_OK.
 */
package com.telsano.playtour.BleAssist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.ble.BleDevice;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;

//蓝牙设备详情页
public class ActivityBleAssistMain extends ActivityChildBase implements BleAssistManager.BleAssistListener {
    private RippleView callButton;
    private RippleView settingButton;

    private TextView signalTitle;
    private TextView callText;
    private TextView rejectText;
    private ImageView rejectIcon;
    private ImageView settingIcon;
    /**
     * Six dots, indexed 0 to 5, which updateSignalBars colours from the connected device's signal.
     */
    private FrameLayout[] signalBars = new FrameLayout[6];
    /**
     * A fresh create starts this at false, whatever the device alarm is doing at that moment.
     */
    boolean warningEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_assit_main );
        Toolbar tb = (Toolbar) findViewById(R.id.id_tool_bar);
        tb.setTitle(R.string.VMActivityBleMain);
        setupToolbar(tb);

        settingButton = (RippleView)findViewById( R.id.rv_setting );
        settingIcon = (ImageView)findViewById( R.id.iv_setting );
        signalTitle = (TextView)findViewById( R.id.tv_signal_title );
        signalBars[0] = (FrameLayout)findViewById( R.id.fl_signal0 );
        signalBars[1] = (FrameLayout)findViewById( R.id.fl_signal1 );
        signalBars[2] = (FrameLayout)findViewById( R.id.fl_signal2 );
        signalBars[3] = (FrameLayout)findViewById( R.id.fl_signal3 );
        signalBars[4] = (FrameLayout)findViewById( R.id.fl_signal4 );
        signalBars[5] = (FrameLayout)findViewById( R.id.fl_signal5 );
        callButton = (RippleView)findViewById(R.id.rv_call);
        callText = (TextView)findViewById( R.id.tv_call );
        rejectIcon = (ImageView)findViewById( R.id.iv_reject_mode );
        rejectText = (TextView)findViewById( R.id.tv_reject_mode );

        // Registered before the first refresh and removed in onDestroy.
        BleAssistManager.getInstance().addListener( this );

        if ( savedInstanceState != null ) {
            // Restores the toggle, so the call text after recreation matches the alarm state the
            // previous instance set.
            warningEnabled = savedInstanceState.getBoolean("mIsEnableWarning" );
        } else {
            warningEnabled = false;
        }


        settingButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                Intent intent = new Intent();
                intent.setClass(ActivityBleAssistMain.this, ActivityBleAssistSetting.class );
                // Request code 1 is the one onActivityResult checks for the settings result.
                startActivityForResult(intent, 1 );
            }
        });


        callButton.setOnRippleCompleteListener( new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                BleAssistManager mgr = BleAssistManager.getInstance();
                // Taps are ignored while not ready. refresh also hides this button in that state.
                if ( mgr.isReady() ) {
                    warningEnabled = !warningEnabled;
                    mgr.setAlarm( warningEnabled );
                    // refresh swaps the call text to match the toggled value.
                    refresh();
                }
            }
        });

        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bleassist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc=true;
        int id = item.getItemId();
        if (id == R.id.action_help) {
            Intent intent = new Intent();
            intent.setClass( this, ActivityBleAssistHelp.class );
            startActivity(intent);
        } else {
            rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        BleAssistManager.getInstance().removeListener( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        refresh();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsEnableWarning", warningEnabled );
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode==1 && resultCode==RESULT_OK ) {
            String addr = BleAssistManager.getInstance().getSavedDeviceAddress();
            // With no saved address left after settings, the page closes with RESULT_OK; otherwise
            // it only redraws.
            if ( addr == null || addr.length()==0 ) {
                // 这个时候要关掉自己
                setResult( RESULT_OK, null );
                finish();
            } else {
                // 这个时候只要刷新一下
                refresh();
            }
        } else {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public void onDevicesChanged( BleAssistManager m ) {
        // Nothing todo
    }

    @Override
    public void onConnectStateChanged(BleAssistManager m, boolean connected ) {
        refresh();
    }

    @Override
    public void onDisconnected( BleAssistManager m ) {
        refresh();
    }

    @Override
    public void onSingleClick(BleAssistManager m ) {
    }

    @Override
    public void onDoubleClick( BleAssistManager m ) {
    }

    @Override
    public void onSignalUpdated(BleAssistManager m ) {
        updateSignalBars();
    }


    // ------------------------------------------------------------------------------
    void refresh() {

        // The button is shown first and hidden again in the not-ready branch, so it is visible
        // only while the manager is ready.
        callButton.setVisibility( View.VISIBLE );

        // 刷新用户界面
        BleAssistManager mgr = BleAssistManager.getInstance();
        if ( mgr.isReady() ) {
            // 已连接设备
            mgr.getConnectedDevice();
            mgr.getConnectedDevice();

            settingIcon.setImageResource( R.drawable.ble_btn_setting_on_normal );

            signalTitle.setText( ToastUtil.getStringRes( this, R.string.BleSignalV ) );

            if ( warningEnabled ) {
                callText.setText( ToastUtil.getStringRes( this, R.string.BleStopCall ) );
            } else {
                callText.setText( ToastUtil.getStringRes( this, R.string.BleStartCall ) );
            }
        } else {

            // Not ready but active means a connection attempt is in progress; inactive means no
            // connection is being tried.
            if ( mgr.isActive() ) {
                // 已激活，但未连接成功
                settingIcon.setImageResource( R.drawable.ble_btn_setting_off_normal );
                signalTitle.setText( ToastUtil.getStringRes( this, R.string.BleAssistConnecting ) );
                callText.setText( R.string.BleAssistGoPosition );
            } else {
                // 未激活
                settingIcon.setImageResource( R.drawable.ble_btn_setting_off_normal );
                signalTitle.setText( ToastUtil.getStringRes( this, R.string.BleAssistDisconnected ) );
                callText.setText( R.string.BleAssistGoPosition );
            }

            callButton.setVisibility( View.INVISIBLE );
        }

        // Anti-lost mode is drawn whatever the connection state.
        if ( mgr.isAntiLostEnabled() ) {
            rejectIcon.setImageResource( R.drawable.ble_ico_lock_off );
            rejectText.setText( R.string.BleModeRejectOpen );
        } else {
            rejectIcon.setImageResource( R.drawable.ble_ico_lock_on );
            rejectText.setText( R.string.BleModeRejectClose );
        }

        updateSignalBars();
    }

    void updateSignalBars() {
        BleDevice device = BleAssistManager.getInstance().getConnectedDevice();
        if ( device != null ) {
            // 信号条[0,6)
            int n = (int)(device.signalPercent / 17.0 + 0.5);
            if ( n >= 6 ) {
                n = 5;
            }

            for ( int i=0; i<6; i++ ) {
                if ( i <= n ) {
                    signalBars[i].setBackgroundResource( R.drawable.shape_btn_circle_green );
                } else {
                    signalBars[i].setBackgroundResource( R.drawable.shape_btn_circle_gray );
                }
            }
        } else {
            // 信号条[0,6)
            for ( int i=0; i<6; i++ ) {
                signalBars[i].setBackgroundResource( R.drawable.shape_btn_circle_gray );
            }
        }
    }

}
