/*
 * Shows a live view of the device's GPS fix state and a table of twelve satellites, each with its
 * number, signal value and a bar for that value. The nested delegate receives callbacks from the
 * logic frame, stores the newest status, satellite and position data in fields and posts a message
 * code to the handler. The handler then copies those fields into the views. Watching is started in
 * onResume and stopped in onPause, so callbacks only arrive while the screen is in the foreground;
 * if starting fails, the activity finishes at once.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.IOLDeviceGpsWatchDelegate;
import com.syrozo.obd_logic_frame.OLGpsPositionInfo;
import com.syrozo.obd_logic_frame.OLGpsStarInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityVehicleDeviceGpsWatch extends ActivityChildBase
{
    /**
     * Each callback first overwrites the shared field and only then posts a message, so when the
     * handler runs it reads the newest value, whatever thread the callback arrived on. Codes 0, 1
     * and 2 stand for status, satellites and position.
     */
    class GpsWatchDelegate implements IOLDeviceGpsWatchDelegate
    {
        public void  OnGpsStatusChanged(int gpsStatus)
        { ActivityVehicleDeviceGpsWatch.this.gpsStatus=gpsStatus; handler.sendEmptyMessage(0); }
        public void  OnGpsStarInfoChanged(OLGpsStarInfo starInfo)
        { ActivityVehicleDeviceGpsWatch.this.starInfo=starInfo; handler.sendEmptyMessage(1); }
        public void  OnGpsPositionInfoChanged(OLGpsPositionInfo gpsPosition)
        { ActivityVehicleDeviceGpsWatch.this.positionInfo=gpsPosition; handler.sendEmptyMessage(2); }
    }

    /**
     * Latest values handed over from the delegate. Only the reference is replaced, so a burst of
     * callbacks before the handler runs collapses into the last one, and several queued messages
     * all redraw the same data.
     */
    private OLGpsStarInfo starInfo;
    private OLGpsPositionInfo positionInfo;
    private int gpsStatus;

    /**
     * Text for the fix state; gpsStatus picks which string resource it shows.
     */
    private TextView gpsStatusText;

    /**
     * A single delegate instance lives as long as the activity and is passed again on every
     * onResume.
     */
    private GpsWatchDelegate delegate=new GpsWatchDelegate();
    
    /**
     * Twelve fixed rows, one per satellite slot: the number text, the signal text and a progress
     * bar showing the same signal value.
     */
    private TextView starNumText;
    private TextView starNo1Text;
    private TextView starSn1Text;
    private ProgressBar starSn1Bar;
    private TextView starNo2Text;
    private TextView starSn2Text;
    private ProgressBar starSn2Bar;
    private TextView starNo3Text;
    private TextView starSn3Text;
    private ProgressBar starSn3Bar;
    private TextView starNo4Text;
    private TextView starSn4Text;
    private ProgressBar starSn4Bar;
    private TextView starNo5Text;
    private TextView starSn5Text;
    private ProgressBar starSn5Bar;
    private TextView starNo6Text;
    private TextView starSn6Text;
    private ProgressBar starSn6Bar;
    private TextView starNo7Text;
    private TextView starSn7Text;
    private ProgressBar starSn7Bar;
    private TextView starNo8Text;
    private TextView starSn8Text;
    private ProgressBar starSn8Bar;
    private TextView starNo9Text;
    private TextView starSn9Text;
    private ProgressBar starSn9Bar;
    private TextView starNo10Text;
    private TextView starSn10Text;
    private ProgressBar starSn10Bar;
    private TextView starNo11Text;
    private TextView starSn11Text;
    private ProgressBar starSn11Bar;
    private TextView starNo12Text;
    private TextView starSn12Text;
    private ProgressBar starSn12Bar;


    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity, which is the main thread, so each view update below runs there and not on the
     * callback thread.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // Status codes outside 0, 1 and 2 match no case and leave the text as it was.
                case 0:
                {
                    // 0: disconnected, 1: connected, 2: positioned
                    switch (gpsStatus)
                    {
                        case 0:
                        {
                            gpsStatusText.setText(R.string.gps_status_disconnect);
                        }
                        break;
                        case 1:
                        {
                            gpsStatusText.setText(R.string.gps_status_connect);
                        }
                        break;
                        case 2:
                        {
                            gpsStatusText.setText(getString(R.string.positioned));
                        }
                        break;
                    }
                }
                break;
                // Fills rows one to twelve from satInfos indices 0 to 11. The code needs at least
                // twelve entries in satInfos; with fewer, get throws IndexOutOfBoundsException on
                // the main thread. starInfo also has to be set, which holds whenever the delegate
                // posted this message.
                case 1:
                {
                    // The count comes from starInfo.num and is independent of the rows, so for
                    // example num 7 is still shown above twelve filled rows.
                    starNumText.setText(""+starInfo.num);

                    starNo1Text.setText(""+starInfo.satInfos.get(0).satNo);
                    // ProgressBar clamps the value to its range: with a max of 100, an sn of 120
                    // draws a full bar, while the text next to it still shows 120.
                    starSn1Bar.setProgress(starInfo.satInfos.get(0).sn);
                    starSn1Text.setText(""+starInfo.satInfos.get(0).sn);
                    starNo2Text.setText(""+starInfo.satInfos.get(1).satNo);
                    starSn2Bar.setProgress(starInfo.satInfos.get(1).sn);
                    starSn2Text.setText(""+starInfo.satInfos.get(1).sn);
                    starNo3Text.setText(""+starInfo.satInfos.get(2).satNo);
                    starSn3Bar.setProgress(starInfo.satInfos.get(2).sn);
                    starSn3Text.setText(""+starInfo.satInfos.get(2).sn);
                    starNo4Text.setText(""+starInfo.satInfos.get(3).satNo);
                    starSn4Bar.setProgress(starInfo.satInfos.get(3).sn);
                    starSn4Text.setText(""+starInfo.satInfos.get(3).sn);

                    starNo5Text.setText(""+starInfo.satInfos.get(4).satNo);
                    starSn5Bar.setProgress(starInfo.satInfos.get(4).sn);
                    starSn5Text.setText(""+starInfo.satInfos.get(4).sn);
                    starNo6Text.setText(""+starInfo.satInfos.get(5).satNo);
                    starSn6Bar.setProgress(starInfo.satInfos.get(5).sn);
                    starSn6Text.setText(""+starInfo.satInfos.get(5).sn);
                    starNo7Text.setText(""+starInfo.satInfos.get(6).satNo);
                    starSn7Bar.setProgress(starInfo.satInfos.get(6).sn);
                    starSn7Text.setText(""+starInfo.satInfos.get(6).sn);
                    starNo8Text.setText(""+ starInfo.satInfos.get(7).satNo);
                    starSn8Bar.setProgress(starInfo.satInfos.get(7).sn);
                    starSn8Text.setText(""+starInfo.satInfos.get(7).sn);

                    starNo9Text.setText(""+starInfo.satInfos.get(8).satNo);
                    starSn9Bar.setProgress(starInfo.satInfos.get(8).sn);
                    starSn9Text.setText(""+starInfo.satInfos.get(8).sn);
                    starNo10Text.setText(""+starInfo.satInfos.get(9).satNo);
                    starSn10Bar.setProgress(starInfo.satInfos.get(9).sn);
                    starSn10Text.setText(""+starInfo.satInfos.get(9).sn);
                    starNo11Text.setText(""+starInfo.satInfos.get(10).satNo);
                    starSn11Bar.setProgress(starInfo.satInfos.get(10).sn);
                    starSn11Text.setText(""+starInfo.satInfos.get(10).sn);
                    starNo12Text.setText(""+starInfo.satInfos.get(11).satNo);
                    starSn12Bar.setProgress(starInfo.satInfos.get(11).sn);
                    starSn12Text.setText(""+starInfo.satInfos.get(11).sn);
                }
                break;
            }
        }
    };

    /**
     * Every view is looked up once here, before any message can arrive, because watching and so
     * any handler message only begin in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vmvehicle_device_gps_watch);

        Toolbar toolbar=(Toolbar)findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.gps_watch_title);
        setupToolbar(toolbar);

        gpsStatusText=(TextView) findViewById(R.id.tv_gps_status);

        starNumText=(TextView)findViewById(R.id.tv_star_num);
        starNo1Text=(TextView)findViewById(R.id.tv_star_no1);
        starNo2Text=(TextView)findViewById(R.id.tv_star_no2);
        starNo3Text=(TextView)findViewById(R.id.tv_star_no3);
        starNo4Text=(TextView)findViewById(R.id.tv_star_no4);
        starNo5Text=(TextView)findViewById(R.id.tv_star_no5);
        starNo6Text=(TextView)findViewById(R.id.tv_star_no6);
        starNo7Text=(TextView)findViewById(R.id.tv_star_no7);
        starNo8Text=(TextView)findViewById(R.id.tv_star_no8);
        starNo9Text=(TextView)findViewById(R.id.tv_star_no9);
        starNo10Text=(TextView)findViewById(R.id.tv_star_no10);
        starNo11Text=(TextView)findViewById(R.id.tv_star_no11);
        starNo12Text=(TextView)findViewById(R.id.tv_star_no12);

        starSn1Bar=(ProgressBar)findViewById(R.id.progress_star_sn1);
        starSn2Bar=(ProgressBar)findViewById(R.id.progress_star_sn2);
        starSn3Bar=(ProgressBar)findViewById(R.id.progress_star_sn3);
        starSn4Bar=(ProgressBar)findViewById(R.id.progress_star_sn4);
        starSn5Bar=(ProgressBar)findViewById(R.id.progress_star_sn5);
        starSn6Bar=(ProgressBar)findViewById(R.id.progress_star_sn6);
        starSn7Bar=(ProgressBar)findViewById(R.id.progress_star_sn7);
        starSn8Bar=(ProgressBar)findViewById(R.id.progress_star_sn8);
        starSn9Bar=(ProgressBar)findViewById(R.id.progress_star_sn9);
        starSn10Bar=(ProgressBar)findViewById(R.id.progress_star_sn10);
        starSn11Bar=(ProgressBar)findViewById(R.id.progress_star_sn11);
        starSn12Bar=(ProgressBar)findViewById(R.id.progress_star_sn12);

        starSn1Text=(TextView)findViewById(R.id.tv_star_sn1);
        starSn2Text=(TextView)findViewById(R.id.tv_star_sn2);
        starSn3Text=(TextView)findViewById(R.id.tv_star_sn3);
        starSn4Text=(TextView)findViewById(R.id.tv_star_sn4);
        starSn5Text=(TextView)findViewById(R.id.tv_star_sn5);
        starSn6Text=(TextView)findViewById(R.id.tv_star_sn6);
        starSn7Text=(TextView)findViewById(R.id.tv_star_sn7);
        starSn8Text=(TextView)findViewById(R.id.tv_star_sn8);
        starSn9Text=(TextView)findViewById(R.id.tv_star_sn9);
        starSn10Text=(TextView)findViewById(R.id.tv_star_sn10);
        starSn11Text=(TextView)findViewById(R.id.tv_star_sn11);
        starSn12Text=(TextView)findViewById(R.id.tv_star_sn12);

        // Starts out as disconnected; the status text itself is not changed until the first status
        // callback posts message 0.
        gpsStatus=0;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If starting the watch fails, DeviceGpsWatchEnd is still called before finishing, so the
        // manager gets a matching end for every begin attempt.
        if (!OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchBegin(delegate))
        {
            OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchEnd();
            super.finish();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with the begin in onResume, so each resume/pause cycle opens and closes exactly
        // one watch and no callbacks reach the views while the activity is paused.
        OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchEnd();
    }

}
