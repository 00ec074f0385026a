/*
 * Shows a full-screen AMap navigation view and starts either real or emulated navigation through
 * the shared NaviManager, depending on whether the launching intent carries a "name" extra.
 * applyViewOptions reads the manager's car-head, day/night and visual-angle settings and pushes
 * them into the view at creation and again on every resume, so values changed while the activity
 * was paused are applied on return. Lifecycle calls are forwarded to the AMapNaviView. An emulator
 * listener is added to the manager in onCreate and removed in onDestroy. Ending emulation,
 * arriving, cancelling, the close button, the confirmed back dialog and voice command 2 all end in
 * PlayTourApp.instance.finishOtherActivities.
 */
package com.telsano.playtour.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.telsano.diag.net.NaviManager;
import com.telsano.model.CmdInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.playtour.ActivityNaviSetting;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityNaviView extends Activity implements AMapNaviViewListener {

    AMapNaviView naviView;

    ImageButton closeButton;

    /**
     * Set by onDestroy; checked before destroying the navigation view.
     */
    boolean exiting = false;

    ImageView mapModeButton;
    ImageView settingButton;

    /**
     * One instance is both added in onCreate and removed in onDestroy, so removeListener receives
     * the same object that was registered.
     */
    EmulatorListener emulatorListener = new EmulatorListener();

    /**
     * True only between onResume and onPause; onNaviMessage ignores voice commands while it is
     * false.
     */
    protected boolean resumed = false;

    class EmulatorListener extends NaviManager.NaviListenerAdapter {
        @Override
        public void onEndEmulatorNavi() {
            // Emulation ending and arrival at the destination are handled the same way.
            PlayTourApp.instance.finishOtherActivities();
        }

        @Override
        public void onArriveDestination()
        {
            PlayTourApp.instance.finishOtherActivities();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlayTourApp.instance.addActivity(this);
        // The fullscreen flag is set before setContentView, so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_navi_view);

        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        mapModeButton = (ImageView) findViewById(R.id.iv_driveNaviMapMode);
        settingButton = (ImageView) findViewById(R.id.iv_naviSetting);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent it = new Intent();
                 it.setClass(ActivityNaviView.this,ActivityNaviSetting.class);
                 startActivity(it);
            }
        });

        // The saved state given here is the bundle that onSaveInstanceState filled through
        // naviView.onSaveInstanceState.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        closeButton = (ImageButton) findViewById(R.id.CloseFillNavi);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayTourApp.instance.finishOtherActivities();
            }
        });

        NaviManager.getInstance().addListener(emulatorListener);

        // With no "name" extra, real navigation starts with argument 1; with any "name" value,
        // even an empty string, emulated navigation starts with argument 2.
        if(getIntent().getStringExtra("name") == null){
            NaviManager.getInstance().startNavi(1);
        }else{
            NaviManager.getInstance().startEmulatorNavi(2);
        }

        // This call must come after mapModeButton is found, because applyViewOptions sets its
        // drawable.
        applyViewOptions();

        mapModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between mode 0 and mode 1 and stores the same value as the manager's
                // car-head face, so applyViewOptions restores it on resume. For example, mode 0
                // becomes mode 1 with the checked icon.
                if (naviView.getNaviMode() == 0) {
                    naviView.setNaviMode(1);
                    NaviManager.getInstance().setCarHeadFace(1);
                    mapModeButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_map_mode_day_checked));
                } else {
                    naviView.setNaviMode(0);
                    NaviManager.getInstance().setCarHeadFace(0);
                    mapModeButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_map_mode_day));
                }
            }
        });
    }

    private void applyViewOptions() {
        // Returns without doing anything if the view was not found.
        if (naviView == null) {
            return;
        }
        // Any nonzero car-head face selects mode 1 with the checked icon, and only 0 selects mode
        // 0, so these values match the toggle in the click handler.
        if (NaviManager.getInstance().getCarHeadFace() != 0) {
            mapModeButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_map_mode_day_checked));
            naviView.setNaviMode(1);
        }
        else {
            naviView.setNaviMode(0);
            mapModeButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_map_mode_day));
        }
        AMapNaviViewOptions options = new AMapNaviViewOptions();

        // 设置黑夜或白天模式: 0 follows the time of day, 1 forces day, anything else night
        int nCurDayNightMode = NaviManager.getInstance().getDayNightMode();
        // In mode 0, setNaviNight is called only when isNight is true; otherwise the fresh options
        // object keeps its own default.
        if( nCurDayNightMode == 0) {
            if (NaviManager.getInstance().isNight()) {
                options.setNaviNight(true);
            }
        }else if( nCurDayNightMode == 1) {
            options.setNaviNight(false);
        }else {
            options.setNaviNight(true);
        }

        options.setTrafficInfoUpdateEnabled(true);
        options.setCameraInfoUpdateEnabled(false);
        options.setReCalculateRouteForYaw(true);

        // 设置在前方有拥堵时是否自动进行算路
        options.setReCalculateRouteForTrafficJam(true);

        // 设置整个导航过程中屏幕是否常亮
        options.setScreenAlwaysBright(true);

        // 设置路况光柱条是否显示
        options.setTrafficBarEnabled(true);

        // 设置是否自动画路
        options.setAutoDrawRoute(true);

        options.setCompassEnabled(true);

        // 设置地图倾斜度
        if(NaviManager.getInstance().getVisualAngle() == 1) {
            // Reached only when getVisualAngle returns 1; any other value, including 0 or 2, gives
            // tilt 0.
            options.setTilt(90);
        }else {
            options.setTilt(0);
        }

        options.setLayoutVisible(true);

        // 设置路况显示开关
        options.setTrafficLine(true);

        options.setSettingMenuEnabled(true);

        options.setCrossDisplayShow(true);

        // A new options object is built on each call, so every option is set again each time
        // rather than merged with earlier values.
        naviView.setViewOptions(options);
    }

    @Override
    public void onNaviViewLoaded() {
    }

    /**
     * Acts only while the activity is resumed and only on action 1; a result without CmdInfo is
     * ignored.
     */
    public void onNaviMessage(RecognizeResult result)
    {
        if( resumed && result.action == 1 ) {
            CmdInfo cmdInfo = result.getCmdInfo();
            if (cmdInfo != null) {
                int nCmd = cmdInfo.cmdId;
                onExitCode(nCmd);
            }
        }
    }

    /**
     * Only command id 2 exits; every other id is ignored. Subclasses can override this to map
     * other ids.
     */
    protected void onExitCode( int c )
    {
        if( 2 == c )
        {
            exitNavi();
        }
    }

    public void exitNavi()
    {
        //取消导航直接退出
        PlayTourApp.instance.finishOtherActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();

        resumed = true;

        // Keep-screen-on is added only when the control object exists and its setting is enabled;
        // onPause clears the flag again.
        if( null != OLMgrCtrl.GetCtrl() && OLMgrCtrl.GetCtrl().SettingIsScreenLongLight() ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Reapplies the stored options after any change made while the activity was paused.
        applyViewOptions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("ActivityNaivView", "mAMapNaviView.onPause");
        naviView.onPause();
        // Cleared right after the view pauses, so voice commands that arrive while paused are
        // dropped.
        resumed = false;

        // Clears the flag that onResume may have added, so the screen is not held on while the
        // activity is in the background.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped if exiting is already set. Otherwise this sets the flag, so
        // naviView.onDestroy runs at most once from here.
        if( !exiting ) {
            Log.v("ActivityNaivView", "mAMapNaviView.onDestroy");
            naviView.onDestroy();
            exiting = true;
        }

        // Runs whether or not exiting was already set, so the listener is always removed.
        NaviManager.getInstance().removeListener(emulatorListener);
    }

    @Override
    public void finish() {
        super.finish();
        Log.v("ActivityNaivView", "finish");
    }

    @Override
    public void onNaviSetting() {
        // Finishes only this activity, unlike the cancel and exit paths.
        finish();
    }

    @Override
    public void onNaviCancel() {
        Log.v("ActivityNaivView", "cancel");
        // Navigation is stopped before the app-level finish; the back-dialog confirm uses the same
        // two steps.
        NaviManager.getInstance().stopNavi(false);
        PlayTourApp.instance.finishOtherActivities();
    }

    @Override
    public boolean onNaviBackClick() {
        //重写点击实体导航键实现弹窗点击确认退出弹窗
        new SweetAlertDialog(this, 3)
                .setTitleText(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.ExitNavi))
                .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                .setConfirmText(getResources().getString(R.string.btn_sure))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog aSweetAlertDialog) {
                        // 点击取消按钮
                        aSweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog aSweetAlertDialog) {
                        // 点击确定按钮
                        NaviManager.getInstance().stopNavi(false);
                        PlayTourApp.instance.finishOtherActivities();
                        aSweetAlertDialog.cancel();
                    }
                }).show();
        // Returning true reports the back click as handled by the dialog.
        return true;
    }

    @Override
    public void onNaviMapMode(int isLock) {
    }

    @Override
    public void onNaviTurnClick() {
        // A tap on the turn indicator asks the manager to read out the current navigation info.
        NaviManager.getInstance().readNaviInfo();
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean isLock) {
    }

}
