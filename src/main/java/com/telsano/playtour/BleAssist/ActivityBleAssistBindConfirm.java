/*
 * Connects to the device passed in the intent, then identifies it by sounding its alarm. Two
 * seconds after connecting, the alarm turns on; at five seconds it turns off, the progress layout
 * is hidden, the title changes and recognizeFinished is set. The bind button then saves the
 * connected device in BleAssistManager and returns RESULT_OK. The back key or the return text
 * disconnects, clears the saved device and returns RESULT_CANCELED. The page registers as a
 * manager listener in onCreate and removes itself in onDestroy and on each closing path.
 */
package com.telsano.playtour.BleAssist;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.ble.BleDevice;
import com.telsano.ble.GattUuids;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;

//蓝牙设备配置页
public class ActivityBleAssistBindConfirm extends ActivityChildBase implements BleAssistManager.BleAssistListener {
    TextView returnText;
    RippleView bindButton;
    View connectLayout;
    BleDevice device;
    /**
     * Set only by the five-second runnable and kept across recreation, so a restored page knows
     * whether to show the progress layout again.
     */
    boolean recognizeFinished = false;
    /**
     * Only the return text sets this, so onDisconnected reacts only to a disconnect that follows
     * that tap, not one that follows the back key.
     */
    boolean returnPressed = false;
    /**
     * Guards finish. cancelBind can lead to onDisconnected, and both try to close the page;
     * whichever runs second sees true and skips finish.
     */
    boolean finished = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_ble_assit_bind_confirm );

        toolbar=(Toolbar)findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMActivityBleBindConfirm);
        setupToolbar(toolbar);
        bindButton = (RippleView)findViewById( R.id.rv_bind );
        connectLayout = findViewById( R.id.rl_connect );
        returnText = (TextView)findViewById( R.id.tv_return );
        returnText.setOnClickListener( new ReturnClickListener() );

        bindButton.setOnRippleCompleteListener( new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete( RippleView rippleView ) {
                // 记录设备并关闭页面
                BleAssistManager mgr = BleAssistManager.getInstance();
                // Nothing is saved if the device is no longer connected when the button fires.
                BleDevice d = mgr.getConnectedDevice();
                if ( d == null ) {
                    return;
                }
                mgr.saveDevice( d.name, d.address );
                // Each setting is passed back unchanged through its setter, right after the new
                // device has been saved.
                mgr.setAntiLostEnabled( mgr.isAntiLostEnabled() );
                mgr.setKeyVoiceEnabled( mgr.isKeyVoiceEnabled() );
                // The listener is removed before finish, so connection callbacks that come later
                // don't reach a page that is closing.
                mgr.removeListener( ActivityBleAssistBindConfirm.this );

                // RESULT_OK makes the search page and then the bind page close as well.
                setResult( RESULT_OK, null );
                finish();
            }

        });


        BleAssistManager mgr = BleAssistManager.getInstance();
        mgr.addListener( this );

        // Only a fresh start opens the connection. After recreation, the attempt made by the first
        // instance is not repeated; the progress layout's visibility is restored and an unfinished
        // identification on a connected device is run again on this page.
        if ( savedInstanceState == null ) {
            // The caller must supply this extra; the search page puts the tapped device under the
            // same key.
            device = (BleDevice)getIntent().getParcelableExtra( "REQ_DATA_DEVICE" );
            connectLayout.setVisibility( View.VISIBLE );
            mgr.connect(new GattUuids(), device.address );
        } else {
            recognizeFinished = savedInstanceState.getBoolean("mRecognizeFinished");
            device = savedInstanceState.getParcelable("REQ_DATA_DEVICE");
            if (recognizeFinished ) {
                connectLayout.setVisibility( View.INVISIBLE );
            } else {
                connectLayout.setVisibility( View.VISIBLE );
                if ( mgr.getConnectedDevice() != null ) {
                    // Runs the connected callback again so the restored page restarts the two
                    // alarm timers on the device that is already connected.
                    onConnectStateChanged( mgr, true );
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        BleAssistManager mgr = BleAssistManager.getInstance();
        mgr.removeListener( this );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("mRecognizeFinished", recognizeFinished);
        // The device is saved so that a second recreation can still find it; the intent is not
        // read again after the first create.
        outState.putParcelable("REQ_DATA_DEVICE", device);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                // This runs for each back-key event, down and up alike. The finished flag prevents
                // a second finish, and the event still goes on to super.
                cancelBind();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConnectStateChanged( BleAssistManager m, boolean connected ) {
        BleAssistManager mgr = BleAssistManager.getInstance();

        if ( connected ) {
            mgr.disableAntiLost();
            // Each Handler posts to the looper of the thread calling this method. Both delays
            // count from the connect event, so the alarm sounds from about 2 s to 5 s, that is,
            // for 3 s.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    Log.i( "BleAssist", "enableWarn true" );
                    BleAssistManager.getInstance().setAlarm( true );
                }
            }, 2000 );
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    Log.i( "BleAssist", "enableWarn false" );
                    connectLayout.setVisibility( View.INVISIBLE );
                    recognizeFinished = true;
                    BleAssistManager.getInstance().setAlarm( false );
                    toolbar.setTitle(ToastUtil.getStringRes( ActivityBleAssistBindConfirm.this,R.string.VMActivityBleBindConfirm1));
                }
            }, 5000 );
        } else {
            // A disconnect hides the progress layout but leaves recognizeFinished unchanged.
            connectLayout.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void onDevicesChanged( BleAssistManager m ) {
        // Nothing todo
    }

    @Override
    public void onDisconnected( BleAssistManager m ) {
        if ( returnPressed && !finished ) {
            BleAssistManager mgr = BleAssistManager.getInstance();
            // Saves an empty name and address, the same reset that cancelBind performs.
            mgr.saveDevice( "", "" );
            mgr.removeListener( this );

            setResult( RESULT_CANCELED, null );
            finish();
            finished = true;
        }
    }

    @Override
    public void onSingleClick( BleAssistManager m ) {
    }

    @Override
    public void onDoubleClick( BleAssistManager m ) {
    }

    @Override
    public void onSignalUpdated( BleAssistManager m ) {
    }

    // ---------------------------------------------------------------------------------
    private void cancelBind() {
        // Clears the app-wide anti-lost flag before the device is dropped.
        PlayTourApp.instance.antiLostActive = false;

        BleAssistManager mgr = BleAssistManager.getInstance();
        mgr.disconnect();
        mgr.saveDevice( "", "" );
        mgr.removeListener( this );

        setResult( RESULT_CANCELED, null );
        // setResult always runs, but finish runs only the first time, whether onDisconnected or an
        // earlier cancelBind got there first.
        if ( !finished ) {
            finish();
        }
        finished = true;
    }

    /**
     * Sets returnPressed before cancelBind, so the disconnect that follows is also handled by
     * onDisconnected.
     */
    class ReturnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            returnPressed = true;
            cancelBind();
        }
    }

}
