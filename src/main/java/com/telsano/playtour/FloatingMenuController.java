package com.telsano.playtour;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.NaviManager;
import com.telsano.ble.BleAssistManager;
import com.telsano.playtour.navi.ActivityNaviView;
import com.telsano.playtour.navi.ActivityQuickly;
import com.telsano.playtour.service.RecognizeService;
import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Calendar;

public class FloatingMenuController {
    /**
     * Eases both the hide and the show slide of the menu.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    AppCompatActivity activity;
    FabClickListener clickListener;
    FloatingActionMenu fabMenu;
    private SweetAlertDialog progressDialog;
    private FloatingActionButton muteButton;
    // 语音识别的服务
    private RecognizeService recognizeService;

    private int scrollOffset = 0;
    private boolean animating = false;
    ScrollListener scrollListener = new ScrollListener();
    private PoiSearchListener poiListener = new PoiSearchListener();

    private int tourStatus = 0;
    private OLTourSample tourInfo = null;

    VoiceServiceConnection conn = new VoiceServiceConnection();

    void setup(AppCompatActivity hostActivity) {
        this.scrollOffset = 0;
        this.animating = false;
        this.activity = hostActivity;
        // This registers on a shared singleton. release() must run to remove it, or the manager
        // keeps this controller reachable.
        NaviManager.getInstance().addPoiListener(this.poiListener);
        clickListener = new FabClickListener();

        fabMenu = (FloatingActionMenu) hostActivity.findViewById(R.id.fam_menu);
        this.progressDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.PROGRESS_TYPE);
        this.progressDialog.b().a(Color.parseColor("#A5DC86"));
        this.progressDialog.a("Loading");
        this.progressDialog.setCanceledOnTouchOutside(true);
        this.progressDialog.setCancelable(true);

        // Menu background dismiss when touched
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setOnMenuButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                fabMenu.a(!fabMenu.b());

                if (!fabMenu.b()) {
                    fabMenu.getMenuIconView().setImageResource(R.drawable.ico_open_voice);
                }
                else {
                    MobclickAgent.onEvent(activity, "yuyin");
                    Intent intent = new Intent("com.thomas.aidlserver.action.AIDL_SERVICE");
                    // Service intents must be explicit (API 21+); the action is served by RecognizeService.
                    intent.setClass(activity, RecognizeService.class);
                    // The connection unbinds itself once connected, so every menu open binds again
                    // and triggers one onSingleClick.
                    activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                    fabMenu.getMenuIconView().setImageResource(R.drawable.ic_add_white);
                }

            }
        });

        // muteButton is assigned further down. This is fine only because the toggle callback runs
        // on a later user action, never during setup.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (SpeakController.getInstance().isVoiceOpen()) {
                    muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_unmute));
                }
                else {
                    muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_mute));
                }

                if (opened) {
                    fabMenu.getMenuIconView().setImageResource(R.drawable.ico_open_voice);
                }
                else {
                    fabMenu.getMenuIconView().setImageResource(R.drawable.ic_add_white);
                }

            }
        });

        muteButton = (FloatingActionButton) hostActivity.findViewById(R.id.fab_mute);

        FloatingActionButton programFab5 = (FloatingActionButton) hostActivity.findViewById(R.id.fab_share);
        programFab5.setOnClickListener(clickListener);

        if (SpeakController.getInstance().isVoiceOpen()) {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_unmute));
        }
        else {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_mute));
        }

        programFab5 = (FloatingActionButton) hostActivity.findViewById(R.id.fab_mute);
        programFab5.setOnClickListener(clickListener);

        programFab5 = (FloatingActionButton) hostActivity.findViewById(R.id.fab_go_gas_station);
        programFab5.setOnClickListener(clickListener);

        programFab5 = (FloatingActionButton) hostActivity.findViewById(R.id.fab_go_parking);
        programFab5.setOnClickListener(clickListener);

        programFab5 = (FloatingActionButton) hostActivity.findViewById(R.id.fab_go_navi);
        programFab5.setOnClickListener(clickListener);

        // Must run after fabMenu is looked up, because the animators target its icon view.
        this.initToggleAnimation();
    }

    void refreshMuteIcon() {
        if (SpeakController.getInstance().isVoiceOpen()) {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_unmute));
        }
        else {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_mute));
        }
    }

    /**
     * Clears the references so the controller no longer holds the activity. Any callback that runs
     * after this, including a pending scroll or animator, would hit null fields.
     */
    void release() {
        NaviManager.getInstance().removePoiListener(this.poiListener);
        this.fabMenu = null;
        this.activity = null;
        this.clickListener = null;
        this.scrollListener = null;
        this.progressDialog = null;
        this.muteButton = null;
        this.poiListener = null;
    }

    public void setTourInfo(int status, OLTourSample info) {
        this.tourStatus = status;
        this.tourInfo = info;
    }

    private void initToggleAnimation() {
        AnimatorSet set = new AnimatorSet();

        // The icon shrinks to 20% in 50 ms, then grows back over 150 ms. The overshoot with
        // tension 2 makes it pop slightly past full size.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    class FabClickListener implements OnClickListener {
        /**
         * Starts at 0, so the first click always passes the one-second gap check.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View clickedView) {
            fabMenu.a(true);

            long curTime = Calendar.getInstance().getTimeInMillis();
            // Clicks within one second of the last accepted click are dropped. Dropped clicks do
            // not move lastClickTime.
            if ((curTime - lastClickTime) > 1000) {
                // 双击命令忽略

                lastClickTime = curTime;
                switch (clickedView.getId()) {
                    case R.id.fab_share:
                        MobclickAgent.onEvent(activity, "tucao");
                        openTucao();
                        break;
                    case R.id.fab_mute:
                        MobclickAgent.onEvent(activity, "Mute");
                        toggleMute();
                        break;
                    case R.id.fab_go_gas_station:
                        MobclickAgent.onEvent(activity, "addFuel");
                        if (ToastUtil.isNetworkConnected(activity)) {
                            planFuelRoute();
                        }
                        else {
                            ToastUtil.showToastText("请联网后重试！", Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.fab_go_parking:
                        MobclickAgent.onEvent(activity, "pack");
                        if (ToastUtil.isNetworkConnected(activity)) {
                            planParkingRoute();
                        }
                        else {
                            ToastUtil.showToastText("请联网后重试！", Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.fab_go_navi:
                        MobclickAgent.onEvent(activity, "navi");
                        openNavi();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * progressDialog is null after release(), so the null check lets a late search result arrive
     * harmlessly.
     */
    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
            this.progressDialog.dismiss();
        }
    }

    public void attachScrollListener(RecyclerView recyclerView) {
        this.scrollOffset = 0;
        animating = false;
        // Both the offset and the animation flag are reset, so a previous list's accumulated
        // scroll does not carry over.
        if (recyclerView != null) {
            recyclerView.a(scrollListener);
        }
    }

    public void detachScrollListener(RecyclerView recyclerView) {
        this.scrollOffset = 0;
        animating = false;
        if (recyclerView != null) {
            recyclerView.b(scrollListener);
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The offset keeps accumulating while an animation runs, and is reset only when a
            // threshold is crossed. For example, with margin_small at 12px, downward dy of 8 and
            // then 6 gives 14 and hides the menu on the second event.
            scrollOffset = scrollOffset + dy;

            if (animating) {
                return;
            }
            int shortHeaderMargin = (int) activity.getResources().getDimension(R.dimen.margin_large);
            int longHeaderMargin = (int) activity.getResources().getDimension(R.dimen.margin_small);

            // Hiding uses the margin_small threshold while scrolling down, and showing uses the
            // margin_large threshold while scrolling up.
            if (Math.abs(scrollOffset) > longHeaderMargin && dy >= 0) {
                if (fabMenu.getVisibility() == View.VISIBLE) {
                    hideFab(fabMenu);
                }
                scrollOffset = 0;
            }
            else if (Math.abs(scrollOffset) > shortHeaderMargin && dy < 0) {
                if (fabMenu.getVisibility() == View.GONE) {
                    showFab(fabMenu);
                }
                scrollOffset = 0;
            }
        }
    }

    private void hideFab(final View v) {
        // Slides the view down by its own height over 500 ms, then marks it GONE when the
        // animation ends.
        ViewPropertyAnimator animator = v.animate().translationY(v.getHeight()).setInterpolator(INTERPOLATOR).setDuration(500);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                v.setVisibility(View.GONE);
                animating = false;
            }

            // A cancelled hide starts a show, and a cancelled show starts a hide. Each leaves
            // animating true until the next animation ends.
            @Override
            public void onAnimationCancel(final Animator animator) {
                showFab(v);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        animator.start();
        animating = true;
    }

    private void showFab(final View v) {
        ViewPropertyAnimator animator = v.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(100);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                v.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                hideFab(v);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        animator.start();
        animating = true;
    }

    void openTucao() {
        Intent intent = new Intent();
        intent.setClass(this.activity, ActivityTuCao.class);
        intent.putExtra("ReqParamTourInfoStatus", tourStatus);
        intent.putExtra("ReqParamTourInfo", tourInfo);

        this.activity.startActivity(intent);
    }

    void toggleMute() {
        SpeakController.getInstance().setVoiceOpen(!SpeakController.getInstance().isVoiceOpen());
        if (SpeakController.getInstance().isVoiceOpen()) {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_unmute));
        }
        else {
            muteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_mute));
        }
    }

    void planFuelRoute() {
        this.progressDialog.a(this.activity.getResources().getString(R.string.navi_Quickly_Planning_Route));
        this.progressDialog.show();
        // The progress dialog closes in onPoiSearched on any result, whatever rCode says.
        NaviManager.getInstance().searchPoiByType(1);
    }

    void planParkingRoute() {
        this.progressDialog.a(this.activity.getResources().getString(R.string.navi_Quickly_Planning_Route));
        this.progressDialog.show();
        NaviManager.getInstance().searchPoiByType(2);
    }

    void openNavi() {
        // A status of 0 opens the quick-destination screen. Any other status returns to the
        // running navigation view.
        if (NaviManager.getInstance().getNaviStatus() == 0) {
            Intent intent = new Intent();
            intent.setClass(this.activity, ActivityQuickly.class);
            this.activity.startActivity(intent);
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("name", "name");
            intent.setClass(this.activity, ActivityNaviView.class);
            this.activity.startActivity(intent);
        }
    }

    class PoiSearchListener implements PoiSearch.OnPoiSearchListener {

        /**
         * Only the list search result is used. The single-item callback does nothing.
         */
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            dismissProgress();
        }

        @Override
        public void onPoiItemSearched(PoiItem result, int rCode) {

        }

    }

    class VoiceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 实现了自定义接口的本地服务返回的IBinder对象
            RecognizeService.LocalBinder binder = (RecognizeService.LocalBinder) service;
            recognizeService = binder.getService();
            recognizeService.onSingleClick(BleAssistManager.getInstance());
            activity.unbindService(conn);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

}
