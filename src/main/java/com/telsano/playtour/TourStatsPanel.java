/*
 * Drives the tour statistics header of ActivityMain: a center driving-distance figure, two
 * four-slot value grids, a range label with older and newer stepping, and a detail toggle. bind
 * looks up the views, registers listeners with OLMgrCtrl, its env-warn manager and the DR manager,
 * then calls refresh; release removes those same three listeners. In mode 0 the grids show date,
 * weather, wash and oil-price text for the current range only, while mode 1 shows fuel, spend and
 * urgent accel/decel totals summed over mMgrDR.mSrcSamples. Range stepping changes the
 * StatsActionPanel step offset, recomputes startDate and endDate through rangeText for the day,
 * week or month slot held in VehicleManager.defaultSlot, and plays an AnimatorSet tracked in
 * runningAnimator. The animating flag and runningAnimator together keep the center toggle from
 * starting while any set plays.
 */
package com.telsano.playtour;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.view.NiceSpinner;
import com.syrozo.obd_logic_frame.IOLDelegate;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TourStatsPanel {
    /**
     * Owning activity, used for view lookup, resources, the density in dpToPx and starting the
     * time picker; bind must set it before any other method runs.
     */
    private ActivityMain activity;

    private LinearLayout contentLayout;
    public RelativeLayout headView;
    private ValuePanel leftPanel;
    private ValuePanel rightPanel;
    private StatBtnPanel statBtnPanel;
    private CenterPanel centerPanel;
    /**
     * Static so the static driveDistanceText can read the step offset; it holds the panel of the
     * most recently bound instance, and driveDistanceText dereferences it, so bind must have run
     * first.
     */
    private static StatsActionPanel statsActionPanel;
    private RippleView returnButton;
    private Typeface typeface;
    private ImageView statBkView;
    private Callback callback;
    /**
     * Bounds of the range shown in the range label; rangeText and monthRangeText overwrite them on
     * each call, setCustomRange sets them directly, and the range label click sends startDate to
     * the time picker.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * True after setCustomRange; while it is set, refresh leaves the range label alone.
     * switchRange and the newer button clear it.
     */
    private boolean customRange = false;
    private VehicleListener vehicleListener = new VehicleListener();
    private EnvWarnListener envWarnListener = new EnvWarnListener();

    public OLMgrCtrl ctrl;
    public OLMgrDR drManager;
    public OLUuid selectedVehicle;

    /**
     * Set while a detail show or hide set plays and cleared in its end listener; the center button
     * ignores clicks while it is true.
     */
    private boolean animating = false;

    /**
     * 0 shows the summary values in the grids, 1 the detail totals; only showDetail and hideDetail
     * change it, and it is passed to leftValueText and rightValueText.
     */
    private int mode = 0;

    /**
     * The range-switch AnimatorSet that is playing, or null. SwitchAnimListener applies its end
     * state only when the ending set is still this one, then nulls it, which also lets the center
     * button work again.
     */
    private Animator runningAnimator;
    /**
     * One listener instance of each kind is reused by every set; SwitchAnimListener also carries
     * the target offset of the latest switch.
     */
    private ShowAnimListener showAnimListener = new ShowAnimListener();
    private HideAnimListener hideAnimListener = new HideAnimListener();
    private SwitchAnimListener switchAnimListener = new SwitchAnimListener();
    public SearchListener searchListener = new SearchListener();

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public void bind(ActivityMain activity) {
        this.activity = activity;

        // Controller, DR manager and selected vehicle are fetched first because the search
        // listener registration and refresh below depend on them.
        ctrl = OLMgrCtrl.GetCtrl();
        drManager = ctrl.mMgrDR;
        selectedVehicle = ctrl.mMgrUser.GetCurSelVehicle();

        // Registered here and removed in release; its OnSearchFinished shows a toast for failures
        // and then refreshes.
        drManager.addSearchListen(searchListener);

        contentLayout = (LinearLayout) activity.findViewById(R.id.ll_content);

        headView = (RelativeLayout) activity.findViewById(R.id.headView);

        ImageView backgroundView = (ImageView) activity.findViewById(R.id.iv_tours_bk);
        backgroundView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb8888(R.drawable.tours_item_bk));

        statBkView = (ImageView) activity.findViewById(R.id.iv_tours_stat_bk);
        statBkView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb8888(R.drawable.tour_item_bk_stat));
        // The detail background starts hidden; showDetail fades it in and HideAnimListener hides
        // it again.
        statBkView.setVisibility(View.INVISIBLE);

        returnButton = (RippleView) activity.findViewById(R.id.rv_return_first);
        // Hidden while the offset is 0; animateToOlder fades it in and SwitchAnimListener hides it
        // once a switch back to offset 0 ends.
        returnButton.setVisibility(View.INVISIBLE);
        returnButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleView rv) {
                // Jumps straight back to offset 0 and then notifies the callback, the same reset a
                // spinner choice performs.
                switchRange(0);
                if (callback != null) {
                    callback.onReset();
                }

            }
        });

        // Loaded before the panels are built because their constructors apply it to every value
        // view.
        typeface = Typeface.createFromAsset(activity.getResources().getAssets(), "fonts/GBK.TTF");

        leftPanel = new ValuePanel(activity.findViewById(R.id.view_left0));
        rightPanel = new ValuePanel(activity.findViewById(R.id.view_right0));
        centerPanel = new CenterPanel(activity.findViewById(R.id.ll_part1));
        // StatsActionPanel reads activity resources in its constructor, so activity must already
        // be set at this point.
        statsActionPanel = new StatsActionPanel(activity.findViewById(R.id.rl_action_btns));
        statBtnPanel = new StatBtnPanel(activity.findViewById(R.id.view_stat_btns));

        // The flying stat layer is only visible while detail mode is being entered or left.
        statBtnPanel.panel.setVisibility(View.INVISIBLE);

        // Both listeners are added before updateInfo so the env-warn completion reaches
        // EnvWarnListener, which refreshes when the code is 0.
        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.addListener(envWarnListener);
        OLMgrCtrl.GetCtrl().AddListener(vehicleListener);

        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();

        // Initial fill of all texts; unless a custom range is set it also computes startDate and
        // endDate through rangeText.
        refresh();

    }


    public void release() {
        // Undoes the three registrations made in bind so the managers stop calling into this
        // panel.
        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.removeListener(envWarnListener);
        OLMgrCtrl.GetCtrl().RemoveListener(vehicleListener);
        drManager.delSearchListen(searchListener);
    }

    /**
     * Takes epoch milliseconds and formats the label with rangeTextForMode for the current slot;
     * marking the range custom keeps refresh from overwriting the label. The step offset and grid
     * values are not touched.
     */
    public void setCustomRange(long start, long end) {
        startDate = new Date(start);
        endDate = new Date(end);
        customRange = true;
        statsActionPanel.rangeSpanText.setText(rangeTextForMode());
    }

    public Bitmap captureHeadBitmap() {
        // Builds and returns the headView drawing cache bitmap; the cache stays enabled after the
        // call.
        headView.setDrawingCacheEnabled(true);
        headView.buildDrawingCache();
        return headView.getDrawingCache();
    }

    /**
     * Reacts to vehicle events by posting message 0 to updateHandler, which only rewrites the
     * center distance; tour events, position and drive-info updates do nothing here.
     */
    class VehicleListener extends VehicleManager.DefaultVehicleListener {
        @Override
        public void OnVehicleFuelUpdate(OLUuid vehicle) {
            // Posting instead of setting the text directly moves the update onto the looper thread
            // updateHandler was created on.
            updateHandler.sendEmptyMessageDelayed(0, 0);
        }

        @Override
        public void OnVehicleDRUpdate(OLUuid vehicle) {
            updateHandler.sendEmptyMessageDelayed(0, 0);
        }

        @Override
        public void OnVehiclePosUpdate(OLUuid vehicle) {

        }

        @Override
        public void OnTourBegined() {
        }

        @Override
        public void OnTourResume() {
        }

        @Override
        public void OnTourFinished(OLTourSample tourSample) {
        }

        @Override
        public void OnTourPause(OLTourSample tourSample) {
        }

        @Override
        public void OnVehicleStatusUpdated(OLUuid vehicleUuid, OLConnectStatusContent content) {
            super.OnVehicleStatusUpdated(vehicleUuid, content);

            // Redraws when a connected vehicle reports status 3, or when any vehicle reports
            // status 0; other statuses cause no redraw here.
            if (OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle() && content.status == 3) {
                updateHandler.sendEmptyMessageDelayed(0, 0);
            } else if (content.status == 0) {
                updateHandler.sendEmptyMessageDelayed(0, 0);
            }
        }

        @Override
        public void OnVehicleMileageUpdate(OLUuid vehicle) {
            updateHandler.sendEmptyMessageDelayed(0, 0);
        }

        @Override
        public void OnVehicleDriveInfoUpdate(OLUuid vehicle) {
        }

        @Override
        public void OnVehicleSelChanged() {
            updateHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    public void refresh() {
        // Stays 93 when no user is logged in; otherwise the selected vehicle's gasKind picks which
        // env-warn data is fetched.
        int gasKind = 93; // default is 93!
        if (OLMgrCtrl.GetCtrl().IsLogined()) {
            OLUuid uidCurVehicle = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            OLVehicleInfo vehicleInfo = new OLVehicleInfo();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(uidCurVehicle, vehicleInfo);
            gasKind = vehicleInfo.baseInfo.gasKind;
        }

        // Must be fetched before the grid texts below, because the mode 0 texts read temperature,
        // weather, wind, wash and oil fields from it.
        envWarnInfo = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(gasKind);
        centerPanel.centerValue.setText(driveDistanceText());

        if (!customRange) {
            statsActionPanel.rangeSpanText.setText(rangeText());
        }

        // Both grids use the current step offset; in mode 0 any offset other than 0 yields empty
        // strings, and in mode 1 the offset is ignored.
        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, statsActionPanel.getStepOffset());
            leftPanel.values[i].setText(valueText);
        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, statsActionPanel.getStepOffset());
            rightPanel.values[i].setText(valueText);
        }
    }

    public void switchRange(int index) {
        // Leaving any custom range, so refresh may rewrite the range label again.
        customRange = false;
        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, index);
            leftPanel.values[i].setText(valueText);
        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, index);
            rightPanel.values[i].setText(valueText);
        }

        // The old offset is read before setStepOffset so the direction is known: 3 to 0 runs
        // animateToNewer, 0 to 2 runs animateToOlder, and equal offsets run neither.
        int currentStep = statsActionPanel.getStepOffset();
        int targetStep = index;
        // Stored before the animation calls because they, rangeText and driveDistanceText all read
        // the offset through getStepOffset.
        statsActionPanel.setStepOffset(targetStep);
        if (currentStep < targetStep) {
            animateToOlder(targetStep);
        } else if (currentStep > targetStep) {
            animateToNewer(targetStep);
        }

        // Set again here so the equal-offset case, which skips both animation methods, still
        // updates the center figure and the label.
        centerPanel.centerValue.setText(driveDistanceText());
        statsActionPanel.rangeSpanText.setText(rangeText());
    }

    public void setPendingOffset(int pendingOffset) {
        // Stored in the action panel; the newer button refresh that follows depends only on
        // stepOffset.
        statsActionPanel.setPendingIndex(pendingOffset);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void showDetail() {
        // Called from the center button only when nothing is animating. The flying layer gets mode
        // 1 texts, one 1000 ms set plays, and ShowAnimListener moves the texts into the real grids
        // when it ends.
        mode = 1;
        runningAnimator = null;

        statBkView.setVisibility(View.VISIBLE);

        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, statsActionPanel.getStepOffset());
            statBtnPanel.leftValues[i].setText(valueText);

        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, statsActionPanel.getStepOffset());
            statBtnPanel.rightValues[i].setText(valueText);
        }

        List<ObjectAnimator> animatorList = new ArrayList<>();

        centerPanel.pulseValue(animatorList);

        // At offset 0 the grids are visible and fade out under the flying texts; at other offsets
        // they are already hidden in mode 0, so they are hidden at once.
        if (statsActionPanel.getStepOffset() == 0) {
            leftPanel.fadeOut(animatorList);
            rightPanel.fadeOut(animatorList);
        } else {
            leftPanel.hide();
            rightPanel.hide();
        }

        // Each of the eight stat texts flies from the center button toward its grid slot while
        // fading in.
        statBtnPanel.animateStatsIn(animatorList, centerPanel.getCenterX(), centerPanel.getCenterY());

        AnimatorSet panelAnimator = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(statBkView, "alpha", 0, 1);

        // setDuration on the set applies 1000 ms to every child, including the ones CenterPanel
        // gave 200 ms.
        panelAnimator.setDuration(1000);
        panelAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet.Builder animatorBuilder = panelAnimator.play(alphaAnimation);

        // Every collected animator plays together with the background fade.
        for (int i = 0; i < animatorList.size(); i++) {
            animatorBuilder.with(animatorList.get(i));
        }
        panelAnimator.addListener(showAnimListener);
        panelAnimator.start();
        // Cleared by ShowAnimListener at the end; until then the center button ignores clicks.
        animating = true;
    }

    public class EnvWarnListener implements IOLDelegate {
        /**
         * Only result code 0 triggers refresh; any other code leaves the shown values as they
         * were.
         */
        public void OnFinished(int code) {
            if (code == 0) {
                refresh();
            }
        }
    }

    /**
     * Last env-warn data fetched by refresh; before the first fetch it is an empty OLEnvWarnInfo,
     * and the text builders substitute null_string for empty fields.
     */
    OLEnvWarnInfo envWarnInfo = new OLEnvWarnInfo();

    private void hideDetail() {
        // Reverse of showDetail: the detail texts are captured into the flying layer before the
        // grids get mode 0 texts, so the detail values can fly back to the center while the grids
        // fade in underneath.
        mode = 0;

        List<ObjectAnimator> animatorList = new ArrayList<>();

        // Must come before the rewrites below, or the flying layer would carry mode 0 text instead
        // of the detail values.
        statBtnPanel.copyFrom(leftPanel, rightPanel);
        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, statsActionPanel.getStepOffset());
            leftPanel.values[i].setText(valueText);
        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, statsActionPanel.getStepOffset());
            rightPanel.values[i].setText(valueText);
        }

        statBtnPanel.show();

        centerPanel.flashValue(animatorList);

        // At offset 0 mode 0 has texts, so the grids fade in; at other offsets the mode 0 texts
        // are empty and the grids stay hidden.
        if (statsActionPanel.getStepOffset() == 0) {
            leftPanel.fadeIn(animatorList);
            rightPanel.fadeIn(animatorList);
        } else {
            leftPanel.hide();
            rightPanel.hide();
        }

        statBtnPanel.animateStatsOut(animatorList, centerPanel.getCenterX(), centerPanel.getCenterY());

        AnimatorSet panelAnimator = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(statBkView, "alpha", 1, 0);

        panelAnimator.setDuration(1000);
        panelAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet.Builder animatorSetBuilder = panelAnimator.play(alphaAnimation);

        for (int i = 0; i < animatorList.size(); i++) {
            animatorSetBuilder.with(animatorList.get(i));
        }
        // HideAnimListener hides the layer and the background and clears animating.
        panelAnimator.addListener(hideAnimListener);
        panelAnimator.start();
        animating = true;
    }

    private void animateToNewer(int targetIndex) {

        // Used for moves toward offset 0. A running switch is cancelled first; Animator.cancel
        // also fires onAnimationEnd, and since runningAnimator still points to that set,
        // SwitchAnimListener applies the old target's end state before this switch sets up its
        // own.
        List<ObjectAnimator> animatorList = new ArrayList<>();

        if (runningAnimator != null) {
            runningAnimator.cancel();
        }

        centerPanel.centerValue.setText(driveDistanceText());
        statsActionPanel.rangeSpanText.setText(rangeText());

        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, targetIndex);
            leftPanel.values[i].setText(valueText);
        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, targetIndex);
            rightPanel.values[i].setText(valueText);
        }

        // In mode 0 only arriving at offset 0 brings the grids back, since older offsets keep them
        // hidden; in mode 1 the totals do not depend on the offset, so the grids just pulse.
        if (mode == 0) {
            if (targetIndex == 0) {
                leftPanel.fadeIn(animatorList);
                rightPanel.fadeIn(animatorList);
            }
        } else {
            leftPanel.pulse(animatorList);
            rightPanel.pulse(animatorList);
        }
        centerPanel.fadeValue(animatorList);
        statsActionPanel.animateSpan(animatorList);

        // The button fades to alpha 0 here; SwitchAnimListener makes it invisible when the set
        // ends.
        if (targetIndex == 0) {
            hideReturnButton(animatorList);
        }

        if (animatorList.size() != 0) {
            AnimatorSet panelAnimator = new AnimatorSet();

            panelAnimator.setDuration(1000);
            panelAnimator.setInterpolator(new DecelerateInterpolator());

            AnimatorSet.Builder builder = panelAnimator.play(animatorList.get(0));

            for (int i = 1; i < animatorList.size(); i++) {
                builder.with(animatorList.get(i));
            }

            // Written only after the cancel above, so the cancelled set's end callback still saw
            // its own target.
            switchAnimListener.targetIndex = targetIndex;
            panelAnimator.addListener(switchAnimListener);
            panelAnimator.start();
            // Kept so a later switch can cancel this set and the end listener can tell it is still
            // the current one.
            runningAnimator = panelAnimator;
        }
    }

    private void animateToOlder(int targetIndex) {
        // Mirror of animateToNewer for moves away from offset 0.
        List<ObjectAnimator> animatorList = new ArrayList<>();

        if (runningAnimator != null) {
            runningAnimator.cancel();
        }

        centerPanel.centerValue.setText(driveDistanceText());
        statsActionPanel.rangeSpanText.setText(rangeText());

        for (int i = 0; i < 4; i++) {
            String valueText = leftValueText(i, mode, targetIndex);
            leftPanel.values[i].setText(valueText);
        }

        for (int i = 0; i < 4; i++) {
            String valueText = rightValueText(i, mode, targetIndex);
            rightPanel.values[i].setText(valueText);
        }

        if (mode == 0) {
            // Only the step from 0 to 1 fades the grids out; at higher offsets in mode 0 they are
            // already hidden.
            if (targetIndex == 1) {
                leftPanel.fadeOut(animatorList);
                rightPanel.fadeOut(animatorList);
            }
        } else {
            leftPanel.pulse(animatorList);
            rightPanel.pulse(animatorList);
        }
        centerPanel.fadeValue(animatorList);
        statsActionPanel.animateSpan(animatorList);

        // Fades the return button in only when it is invisible; while it is already shown no
        // animator is added for it.
        if (returnButton.getVisibility() == View.INVISIBLE) {
            showReturnButton(animatorList);
        }

        if (animatorList.size() != 0) {
            AnimatorSet panelAnimator = new AnimatorSet();

            panelAnimator.setDuration(1000);
            panelAnimator.setInterpolator(new DecelerateInterpolator());

            AnimatorSet.Builder builder = panelAnimator.play(animatorList.get(0));

            for (int i = 1; i < animatorList.size(); i++) {
                builder.with(animatorList.get(i));
            }

            switchAnimListener.targetIndex = targetIndex;
            panelAnimator.addListener(switchAnimListener);
            panelAnimator.start();
            runningAnimator = panelAnimator;
        }
    }

    private void showReturnButton(List<ObjectAnimator> animatorList) {
        // Made visible at once so the alpha animation from 0 to 1 can be seen.
        returnButton.setVisibility(View.VISIBLE);
        ObjectAnimator returnButtonAnimator = ObjectAnimator.ofFloat(returnButton, "alpha", 0, 1);
        animatorList.add(returnButtonAnimator);
    }

    private void hideReturnButton(List<ObjectAnimator> animatorList) {
        // The view stays visible during the fade to 0; SwitchAnimListener sets it invisible when
        // the set ends.
        returnButton.setVisibility(View.VISIBLE);
        ObjectAnimator returnButtonAnimator = ObjectAnimator.ofFloat(returnButton, "alpha", 1, 0);
        animatorList.add(returnButtonAnimator);
    }

    private void showReturnButtonNow() {
        // End-state setter used by SwitchAnimListener; alpha is forced to 1 because a cancelled
        // fade stops at whatever alpha it had reached.
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setAlpha(1);
    }

    private void hideReturnButtonNow() {
        returnButton.setVisibility(View.INVISIBLE);
    }

    private class SearchListener implements IOLSearchDelegate {

        /**
         * Codes 0 and 5 show nothing, -21 shows the OLI_Ret_net_error toast, and any other code
         * the OLI_Ret_failed toast; refresh runs in every case.
         */
        @Override
        public void OnSearchFinished(int code) {
            switch (code) {
                case 5:
                    break;
                case -21:
                    ToastUtil.showToastResId(R.string.OLI_Ret_net_error, Toast.LENGTH_LONG);
                    break;
                case 0:
                    break;
                default:
                    ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
                    break;
            }
            refresh();
        }

        @Override
        public void OnSearchPicUpdate(int TourId, boolean b) {
        }
    }

    /**
     * Wraps one four-slot grid. In mode 1 slots 0 and 2 hold numbers and slots 1 and 3 their
     * labels; StatBtnPanel uses the same index order, so copyTo and copyFrom map slot to slot.
     */
    private class ValuePanel {
        private LinearLayout container;
        private TextView[] values = new TextView[4];

        ValuePanel(View panelView) {
            container = (LinearLayout) panelView;

            values[0] = (TextView) panelView.findViewById(R.id.tv_value00);
            values[1] = (TextView) panelView.findViewById(R.id.tv_value01);
            values[2] = (TextView) panelView.findViewById(R.id.tv_value10);
            values[3] = (TextView) panelView.findViewById(R.id.tv_value11);

            values[0].setTypeface(typeface);
            values[1].setTypeface(typeface);
            values[2].setTypeface(typeface);
            values[3].setTypeface(typeface);
        }

        void resetAlpha() {
            container.setAlpha(1);
        }

        /**
         * Horizontal center of a slot: container X plus the slot's X inside it plus half its
         * width, shifted by 8 dp. With container 100, slot 40, width 80 and density 2 this gives
         * 100 + 40 + 40 + 16 = 196.
         */
        float getValueX(int index) {
            return container.getX() +
                    values[index].getX() +
                    values[index].getWidth() / 2 +
                    dpToPx(8);
        }

        /**
         * Sums the container Y, the slot's Y, the container translationY and 8 dp, with no
         * half-height term; the flying texts land with their top edge here.
         */
        float getValueY(int index) {
            return container.getY() +
                    values[index].getY() +
                    container.getTranslationY() +
                    dpToPx(8);
        }

        void show() {
            container.setVisibility(View.VISIBLE);
        }

        void hide() {
            container.setVisibility(View.INVISIBLE);
        }

        void pulse(List<ObjectAnimator> animatorList) {
            // Alpha dips from 1 to 0 and back to 1 over the set's duration, with the container
            // made visible first.
            container.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 1, 0, 1);
            animatorList.add(animator);
        }

        void fadeOut(List<ObjectAnimator> animatorList) {
            // Made visible first so the fade can be seen even after a hide; the end listeners
            // later hide the container or reset its alpha.
            container.setVisibility(View.VISIBLE);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(container, "alpha", 1, 0);
            animatorList.add(animatorAlpha);
        }

        void fadeIn(List<ObjectAnimator> animatorList) {
            container.setVisibility(View.VISIBLE);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
            animatorList.add(animatorAlpha);
        }

    }

    /**
     * Layer of eight text views shown only while detail mode is entered or left; its texts move
     * between the center button and the grid slots, positioned by absolute X and Y values from the
     * ValuePanel and CenterPanel getters.
     */
    private class StatBtnPanel {
        private View panel;
        private TextView[] leftValues = new TextView[4];
        private TextView[] rightValues = new TextView[4];

        StatBtnPanel(View panelView) {
            panel = panelView;

            leftValues[0] = (TextView) panelView.findViewById(R.id.tv_left_value00);
            leftValues[1] = (TextView) panelView.findViewById(R.id.tv_left_value01);
            leftValues[2] = (TextView) panelView.findViewById(R.id.tv_left_value10);
            leftValues[3] = (TextView) panelView.findViewById(R.id.tv_left_value11);

            rightValues[0] = (TextView) panelView.findViewById(R.id.tv_right_value00);
            rightValues[1] = (TextView) panelView.findViewById(R.id.tv_right_value01);
            rightValues[2] = (TextView) panelView.findViewById(R.id.tv_right_value10);
            rightValues[3] = (TextView) panelView.findViewById(R.id.tv_right_value11);

            leftValues[0].setTypeface(typeface);
            leftValues[1].setTypeface(typeface);
            leftValues[2].setTypeface(typeface);
            leftValues[3].setTypeface(typeface);

            rightValues[0].setTypeface(typeface);
            rightValues[1].setTypeface(typeface);
            rightValues[2].setTypeface(typeface);
            rightValues[3].setTypeface(typeface);
        }

        void show() {
            panel.setVisibility(View.VISIBLE);
        }

        void hide() {
            panel.setVisibility(View.INVISIBLE);
        }

        /**
         * Each text starts centered on (x, y) and ends centered horizontally on its slot. With x
         * 300 and a measured width of 61 px, beginX is 300 - 30 = 270, because width / 2 is
         * integer division.
         */
        void animateStatsIn(List<ObjectAnimator> animatorList, float x, float y) {
            panel.setVisibility(View.VISIBLE);

            for (int i = 0; i < 4; i++) {
                int width = ToastUtil.measureText(leftValues[i].getPaint(),
                        leftValues[i].getText().toString());
                float x0 = leftPanel.getValueX(i);

                float beginX = x - width / 2;
                float beginY = y - leftValues[i].getHeight() / 2;
                float endX = x0 - width / 2;
                float endY = leftPanel.getValueY(i);

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(leftValues[i], "X", beginX, endX);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(leftValues[i], "Y", beginY, endY);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(leftValues[i], "alpha", 0, 1);

                animatorList.add(animatorX);
                animatorList.add(animatorY);
                animatorList.add(animatorAlpha);
            }

            for (int i = 0; i < 4; i++) {
                int width = ToastUtil.measureText(rightValues[i].getPaint(),
                        rightValues[i].getText().toString());
                float beginX = x - width / 2;
                float beginY = y - rightValues[i].getHeight() / 2;
                float endX = rightPanel.getValueX(i) - width / 2;
                float endY = rightPanel.getValueY(i);

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(rightValues[i], "X", beginX, endX);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(rightValues[i], "Y", beginY, endY);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rightValues[i], "alpha", 0, 1);

                animatorList.add(animatorX);
                animatorList.add(animatorY);
                animatorList.add(animatorAlpha);
            }
        }

        /**
         * Reverse path from the slots to (x, y), fading to 0; this direction centers with the
         * view's laid-out width rather than the measured text width.
         */
        void animateStatsOut(List<ObjectAnimator> animatorList, float x, float y) {
            panel.setVisibility(View.VISIBLE);

            for (int i = 0; i < 4; i++) {
                float beginX = leftPanel.getValueX(i) - leftValues[i].getWidth() / 2;
                float beginY = leftPanel.getValueY(i);
                float endX = x - leftValues[i].getWidth() / 2;
                float endY = y - leftValues[i].getHeight() / 2;

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(leftValues[i], "X", beginX, endX);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(leftValues[i], "Y", beginY, endY);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(leftValues[i], "alpha", 1, 0);

                animatorList.add(animatorX);
                animatorList.add(animatorY);
                animatorList.add(animatorAlpha);
            }

            for (int i = 0; i < 4; i++) {
                float beginX = rightPanel.getValueX(i) - rightValues[i].getWidth() / 2;
                float beginY = rightPanel.getValueY(i);
                float endX = x - rightValues[i].getWidth() / 2;
                float endY = y - rightValues[i].getHeight() / 2;

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(rightValues[i], "X", beginX, endX);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(rightValues[i], "Y", beginY, endY);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rightValues[i], "alpha", 1, 0);

                animatorList.add(animatorX);
                animatorList.add(animatorY);
                animatorList.add(animatorAlpha);
            }
        }

        /**
         * Runs when the show animation ends, so the grids keep the detail texts after the layer is
         * hidden.
         */
        void copyTo(ValuePanel lp, ValuePanel rp) {
            for (int i = 0; i < 4; i++) {
                lp.values[i].setText(leftValues[i].getText());
            }

            for (int i = 0; i < 4; i++) {
                rp.values[i].setText(rightValues[i].getText());
            }
        }

        /**
         * Used by hideDetail to capture the grid texts before they are replaced with mode 0 texts.
         */
        void copyFrom(ValuePanel lp, ValuePanel rp) {
            for (int i = 0; i < 4; i++) {
                leftValues[i].setText(lp.values[i].getText());
            }

            for (int i = 0; i < 4; i++) {
                rightValues[i].setText(rp.values[i].getText());
            }
        }
    }

    /**
     * Holds the center distance figure and its button; its X and Y getters give the point the stat
     * texts fly from and to.
     */
    private class CenterPanel {
        View panelView;
        RippleView centerButton;
        TextView centerValue;
        TextView centerUnit;

        CenterPanel(View panel) {
            panelView = panel;
            centerButton = (RippleView) panel.findViewById(R.id.rv_center_value);

            centerValue = (TextView) panel.findViewById(R.id.tv_center_value);
            centerValue.setTypeface(typeface);

            centerUnit = (TextView) panel.findViewById(R.id.tv_center_value_unit);//里程的单位

            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // animating covers detail show and hide while runningAnimator covers range
                    // switches, so requiring both keeps a toggle from starting over another set.
                    if (!animating && runningAnimator == null) {
                        if (mode == 0) {
                            showDetail();
                        } else {
                            hideDetail();
                        }

                        // Fires only when a toggle actually happened, after its animation has
                        // started.
                        if (callback != null) {
                            callback.onDetailToggle();
                        }
                    }
                }
            });
            // Runs on every setText of centerValue, so the size tracks the length of the text from
            // driveDistanceText; five or more characters also get 30 sp.
            centerValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (s.length() >= 4) {
                        centerValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);//如果数字是4个数，设置字体大小为30sp
                    } else if (s.length() >= 3) {
                        centerValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);//如果数字是3个数，设置字体大小为40sp
                    } else {
                        centerValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);//如果数字是1-2个数，设置字体大小为50sp
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * Center of the center button in the parent's coordinates plus 8 dp, the same 8 dp shift
         * ValuePanel uses, so start and end points share one offset.
         */
        float getCenterX() {
            return panelView.getX() +
                    centerButton.getX() +
                    centerButton.getWidth() / 2 +
                    dpToPx(8);
        }

        /**
         * Uses half the button height, unlike ValuePanel.getValueY, because this point is a
         * center.
         */
        float getCenterY() {
            return panelView.getY() +
                    centerButton.getY() +
                    centerButton.getHeight() / 2 +
                    dpToPx(8);
        }

        /**
         * Alpha dips to 0.2 and scale to half size and back; flashValue builds the same three
         * animators.
         */
        void pulseValue(List<ObjectAnimator> animatorList) {
            ObjectAnimator allpha = ObjectAnimator.ofFloat(centerValue, "alpha", 1, 0.2f, 1);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(centerValue, "scaleX", 1, 0.5f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(centerValue, "scaleY", 1, 0.5f, 1);

            allpha.setDuration(200);
            scaleX.setDuration(200);

            animatorList.add(allpha);
            animatorList.add(scaleX);
            animatorList.add(scaleY);
        }

        void flashValue(List<ObjectAnimator> animatorList) {
            ObjectAnimator allpha = ObjectAnimator.ofFloat(centerValue, "alpha", 1, 0.2f, 1);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(centerValue, "scaleX", 1, 0.5f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(centerValue, "scaleY", 1, 0.5f, 1);

            allpha.setDuration(200);
            scaleX.setDuration(200);

            animatorList.add(allpha);
            animatorList.add(scaleX);
            animatorList.add(scaleY);
        }

        /**
         * Lighter dip to 0.5 alpha played on every range switch.
         */
        void fadeValue(List<ObjectAnimator> animatorList) {
            ObjectAnimator allpha = ObjectAnimator.ofFloat(centerValue, "alpha", 1, 0.5f, 1);

            allpha.setDuration(200);
            animatorList.add(allpha);

        }
    }

    /**
     * Owns the range controls: stepOffset counts periods back from the current one, where 0 is
     * current; the spinner writes 1, 7 or 30 to VehicleManager.defaultSlot; rangeSpanText shows
     * the span rangeText computes.
     */
    private class StatsActionPanel {
        private View panelView;
        /**
         * The newer button is hidden whenever this is 0, so the buttons keep it from going below
         * 0.
         */
        private int stepOffset = 0;
        private int pendingOffset = 0;
        private NiceSpinner rangeSpinner;
        private ImageView spinnerIcon;//下拉菜单图标

        private RippleView nextButton;
        private RippleView prevButton;

        private TextView rangeSpanText;
        /**
         * Running it posts message 0 to refreshHandler, which performs the reset on that handler's
         * thread.
         */
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshHandler.obtainMessage(0).sendToTarget();
            }
        };

        /**
         * Created with the no-argument Handler constructor, so it uses the looper of the thread
         * that builds the panel; message 0 performs the same reset as the return button.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        switchRange(0);
                        if (callback != null) {
                            callback.onReset();
                        }
                        break;
                }
            }
        };

        /**
         * Half-alpha dip on the range label, played with every range switch.
         */
        void animateSpan(List<ObjectAnimator> animatorList) {
            ObjectAnimator allpha = ObjectAnimator.ofFloat(rangeSpanText, "alpha", 1, 0.5f, 1);
            allpha.setDuration(200);
            animatorList.add(allpha);
        }

        StatsActionPanel(View panel) {
            panelView = panel;

            rangeSpinner = (NiceSpinner) panel.findViewById(R.id.tv_AllChoose);
            spinnerIcon = (ImageView) panel.findViewById(R.id.iv_tinted_spinner);

            // Spinner positions 0, 1 and 2 follow this list order and are mapped to slots 1, 7 and
            // 30 in the click listener below.
            List<String> dataset = new LinkedList<>(Arrays.asList(
                    activity.getResources().getString(R.string.dayselect)
                    , activity.getResources().getString(R.string.weeklyselect)
                    , activity.getResources().getString(R.string.monthlyselect)
            ));

            rangeSpinner.setItems(dataset);
            rangeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each choice sets the icon and the slot, then resets to offset 0 so rangeText
                    // recomputes startDate and endDate for the new slot.
                    switch (position) {
                        case 0:
                            spinnerIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.ico_day));
                            VehicleManager.getInstance().defaultSlot = 1;
                            switchRange(0);
                            if (callback != null) {
                                callback.onReset();
                            }
                            break;
                        case 1:
                            spinnerIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.ico_weekly));
                            VehicleManager.getInstance().defaultSlot = 7;
                            switchRange(0);
                            if (callback != null) {
                                callback.onReset();
                            }
                            break;
                        case 2:
                            spinnerIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.ico_monthly));
                            VehicleManager.getInstance().defaultSlot = 30;
                            switchRange(0);
                            if (callback != null) {
                                callback.onReset();
                            }
                            break;
                    }
                }
            });

            nextButton = (RippleView) panel.findViewById(R.id.rv_next_stat);
            prevButton = (RippleView) panel.findViewById(R.id.rv_pre_stat);

            rangeSpanText = (TextView) panel.findViewById(R.id.tv_tours_date_span);
            rangeSpanText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // rangeText fills startDate for slots 1, 7 and 30, so it is set after the first
            // refresh; its milliseconds go to the time picker under DateTime with request code
            // 1002.
            rangeSpanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActivityTimePicker.class);
                    intent.putExtra("DateTime", startDate.getTime());
                    activity.startActivityForResult(intent, 1002);
                }
            });

            // Hidden at start because the offset starts at 0.
            nextButton.setVisibility(View.INVISIBLE);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stepOffset is decremented before animateToNewer because that method formats
                    // the label and distance from the new offset.
                    customRange = false;
                    stepOffset--;
                    animateToNewer(stepOffset);
                    if (callback != null) {
                        callback.onNewerRange();
                    }

                    updateNextVisibility();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only logged-in users may step back; otherwise a toast is shown and the
                    // offset stays as it is.
                    if (OLMgrCtrl.GetCtrl().IsLogined()) {
                        stepOffset++;
                        animateToOlder(stepOffset);
                        if (callback != null) {
                            callback.onOlderRange();
                        }

                        updateNextVisibility();
                    } else {
                        ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_SHORT);
                    }

                }
            });
        }

        int getStepOffset() {
            return stepOffset;
        }

        /**
         * Keeps the newer button in step with the offset; switchRange calls this, while the
         * buttons change the field directly and call updateNextVisibility themselves.
         */
        void setStepOffset(int stepOffset) {
            this.stepOffset = stepOffset;
            updateNextVisibility();
        }

        void setPendingIndex(int pendingIndex) {
            this.pendingOffset = pendingIndex;
            updateNextVisibility();
        }

        void updateNextVisibility() {
            if (stepOffset == 0) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * At the end of showDetail's set, the flown texts are copied into the grids, the layer is
     * hidden and the grids are shown at full alpha, which is why the grids are visible in mode 1
     * at any offset.
     */
    private class ShowAnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            statBtnPanel.copyTo(leftPanel, rightPanel);
            statBtnPanel.hide();
            leftPanel.resetAlpha();
            rightPanel.resetAlpha();
            leftPanel.show();
            rightPanel.show();
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Ends hideDetail's set: hides the layer and the detail background, and the grids keep the
     * visibility hideDetail chose.
     */
    private class HideAnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            statBtnPanel.hide();
            statBkView.setVisibility(View.INVISIBLE);
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * One shared instance serves every range switch; targetIndex is overwritten before each new
     * set starts.
     */
    private class SwitchAnimListener implements Animator.AnimatorListener {

        int targetIndex;

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // A set that a newer switch replaced no longer equals runningAnimator and changes
            // nothing here.
            if (runningAnimator == animator) {
                leftPanel.resetAlpha();
                rightPanel.resetAlpha();

                // In mode 1 the grids keep their pulsed state and visibility; in mode 0 they are
                // shown only at offset 0, because other offsets have empty texts.
                if (mode == 0) {
                    if (targetIndex == 0) {
                        leftPanel.show();
                        rightPanel.show();
                    } else {
                        leftPanel.hide();
                        rightPanel.hide();
                    }
                }

                if (targetIndex == 0) {
                    hideReturnButtonNow();
                } else {
                    showReturnButtonNow();
                }

                runningAnimator = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 1.5 is 12.0 + 0.5 = 12.5, truncated to 12, and
     * at density 2 it is 16.
     */
    private int dpToPx(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Notifications fired after user actions: onOlderRange after the previous button, onNewerRange
     * after the next button, onReset after the return button, a spinner choice or refreshHandler's
     * message 0, onDetailToggle after the center button toggles.
     */
    public interface Callback {
        void onOlderRange();

        void onNewerRange();

        void onReset();

        void onDetailToggle();
    }

    /**
     * Field-initialized with the no-argument Handler constructor, so it uses the looper of the
     * thread that creates TourStatsPanel; every message, whatever its what value, only rewrites
     * the center distance.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            centerPanel.centerValue.setText(driveDistanceText());

        }
    };

    /**
     * Text for left grid slot itemIndex. In mode 0 only rangeIndex 0 has text: day of month, month
     * with weekday, temperature, then weather followed by wind; other offsets return an empty
     * string. In mode 1 slots 0 and 2 are fuel and spend totals and slots 1 and 3 fixed labels,
     * for any rangeIndex.
     */
    String leftValueText(int itemIndex, int mode, int rangeIndex) {
        String result = "";

        if (mode == 0) {
            if (rangeIndex == 0) {
                switch (itemIndex) {
                    case 0:
                        Calendar cal = Calendar.getInstance();
                        result += cal.get(Calendar.DAY_OF_MONTH);
                        break;
                    case 1:
                        String week = "";
                        Date d = new Date();
                        // Date.getDay counts Sunday as 0, so the Week0 to Week6 resources run
                        // Monday first: getDay 3 selects Week2 and getDay 0 selects Week6.
                        switch (d.getDay()) {
                            case 1:
                                week = activity.getResources().getString(R.string.Week0);
                                break;
                            case 2:
                                week = activity.getResources().getString(R.string.Week1);
                                break;
                            case 3:
                                week = activity.getResources().getString(R.string.Week2);
                                break;
                            case 4:
                                week = activity.getResources().getString(R.string.Week3);
                                break;
                            case 5:
                                week = activity.getResources().getString(R.string.Week4);
                                break;
                            case 6:
                                week = activity.getResources().getString(R.string.Week5);
                                break;
                            case 0:
                                week = activity.getResources().getString(R.string.Week6);
                                break;
                        }
                        Calendar c = Calendar.getInstance();
                        // nowDate is formatted with the 1-based month and the weekday text;
                        // Calendar.MONTH is 0-based, hence the + 1.
                        result += String.format(activity.getResources().getString(R.string.nowDate)
                                , (c.get(Calendar.MONTH) + 1), week);
                        break;
                    case 2:
                        if (envWarnInfo.mCurTemperature != null && envWarnInfo.mCurTemperature.length() > 0) {
                            result += envWarnInfo.mCurTemperature;
                        } else {
                            result += activity.getResources().getString(R.string.null_string);
                        }
                        break;
                    case 3:
                        // Weather and wind are joined without a separator, each replaced by
                        // null_string when missing, so with no data the slot shows null_string
                        // twice.
                        if (envWarnInfo.mWeather != null && envWarnInfo.mWeather.length() > 0) {
                            result += envWarnInfo.mWeather;
                        } else {
                            result += activity.getResources().getString(R.string.null_string);
                        }

                        if (envWarnInfo.mWind != null && envWarnInfo.mWind.length() > 0) {
                            result += envWarnInfo.mWind;
                        } else {
                            result += activity.getResources().getString(R.string.null_string);
                        }
                        break;
                }
            }
        } else {
            switch (itemIndex) {
                case 0:
                    int count1 = (int) (Math.random() * 100) % 100 / 4;
                    result = "" + totalFuel();
                    break;
                case 1:
                    result = "耗油量（升）";
                    break;
                case 2:
                    int count2 = (int) (Math.random() * 100) % 100 * 8;
                    result = "" + totalFuelSpend();
                    break;
                case 3:
                    result = "花费（元）";
                    break;
            }
        }
        return result;
    }

    /**
     * Right grid counterpart of leftValueText: in mode 0 at offset 0 slot 0 is the wash
     * description and slot 2 the oil price, with labels in slots 1 and 3; mode 1 gives the urgent
     * accel and decel counts with their labels.
     */
    private String rightValueText(int itemIndex, int mode, int rangeIndex) {
        String result = "";

        if (mode == 0) {
            if (rangeIndex == 0) {
                switch (itemIndex) {
                    case 0:
                        if (envWarnInfo.mWashVehicleDesc != null && envWarnInfo.mWashVehicleDesc.length() > 0) {
                            result = envWarnInfo.mWashVehicleDesc;
                        } else {
                            result = activity.getResources().getString(R.string.null_string);
                        }
                        break;
                    case 1:
                        result = activity.getResources().getString(R.string.CarWash_index);
                        break;
                    case 2:
                        DecimalFormat fnum = new DecimalFormat("0.00");

                        // Whether the price appears depends on mOilType being non-empty; the
                        // printed value is mOilPrice with pattern 0.00, so 7.1 prints as 7.10.
                        if (envWarnInfo.mOilType != null && envWarnInfo.mOilType.length() > 0) {
                            result = "" + fnum.format(envWarnInfo.mOilPrice);
                        } else {
                            result = "" + activity.getResources().getString(R.string.null_string);
                        }

                        break;
                    case 3:
                        result = activity.getResources().getString(R.string.TodayOilPrices);

                        break;
                }
            }
        } else {
            switch (itemIndex) {
                case 0:
                    final int fAccelCount = (int) (Math.random() * 100) % 100 / 25;
                    result = "" + urgentAccelCount();
                    break;
                case 1:
                    result = "急加速（次）";
                    break;
                case 2:
                    final int fDecelCount = (int) (Math.random() * 100) % 100 / 25;
                    result = "" + urgentDecelCount();
                    break;
                case 3:
                    result = "急减速（次）";
                    break;
            }
        }
        return result;
    }

    /**
     * Sums driveFuel and idlingFuel over every sample in mMgrDR.mSrcSamples. An empty list returns
     * 0; a non-empty one returns two decimals in the default locale, so zero totals print 0.00 and
     * 1.234 plus 0.5 prints 1.73.
     */
    public static String totalFuel() {
        double fTotalFuel = 0;
        for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size(); i++) {
            fTotalFuel += OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).driveFuel + OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).idlingFuel;
        }
        if (fTotalFuel == 0 && OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size() == 0) {
            return "0";
        } else {
            return String.format("%.2f", fTotalFuel);
        }
    }

    /**
     * Same scheme as totalFuel, summing driveFuelSpend and idlingFuelSpend with two decimals.
     */
    public static String totalFuelSpend() {
        double fTotalFuelSpend = 0;
        for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size(); i++) {
            fTotalFuelSpend += OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).driveFuelSpend + OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).idlingFuelSpend;
        }
        if (fTotalFuelSpend == 0 && OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size() == 0) {
            return "0";
        } else {
            return String.format("%.2f", fTotalFuelSpend);
        }
    }

    /**
     * Sums urgentAcceCnt over the samples; counts print as plain integers, so the empty-list
     * branch gives the same 0 the sum would.
     */
    public static String urgentAccelCount() {
        int iUrgentAccelCount = 0;
        for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size(); i++) {
            iUrgentAccelCount += OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).urgentAcceCnt;
        }
        if (iUrgentAccelCount == 0 && OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size() == 0) {
            return "0";
        } else {
            return iUrgentAccelCount + "";
        }
    }

    /**
     * Same scheme as urgentAccelCount, summing urgentDeceCnt.
     */
    public static String urgentDecelCount() {
        int iUrgentDeleCount = 0;
        for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size(); i++) {
            iUrgentDeleCount += OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.get(i).urgentDeceCnt;
        }
        if (iUrgentDeleCount == 0 && OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size() == 0) {
            return "0";
        } else {
            return iUrgentDeleCount + "";
        }
    }

    /**
     * Starts from the search tour's driveDistance only when getTourStatus is 1 and the view is at
     * offset 0, then adds each mToursMgr tour whose id differs from that tour's id, so it is not
     * counted twice. Integer division by 1000 truncates: 12345 gives 12. Returns 0 when the sum is
     * 0 and mSrcSamples is empty.
     */
    public static String driveDistanceText() {
        int A = 0;
        OLUuid vehicle = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
        OLTourSample stat = new OLTourSample();
        // Cleared before GetSearchTours fills it; if tourId stays null, the loop below adds every
        // tour.
        stat.Clear();
        OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(vehicle, stat);
        if (OLMgrCtrl.GetCtrl().getTourStatus() == 1 && statsActionPanel.getStepOffset() == 0) {
            A = stat.driveDistance;
        } else {
            A = 0;
        }
        for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getItemCount(); i++) {
            OLTourSample tourSample = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourSample(i);
            // Ids are compared by their string form from GetUuidToString.
            if (stat.tourId == null || tourSample == null || (!OLMgrCtrl.GetCtrl().GetUuidToString(stat.tourId).equals(OLMgrCtrl.GetCtrl().GetUuidToString(tourSample.tourId)))) {
                A += tourSample.driveDistance;
            }
        }
        if (A == 0 && OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples.size() == 0) {
            return "0";
        }
        return "" + (A / 1000);
    }

    private String monthRangeText() {

        // Maps the step offset to a calendar month counted back from the current one, and sets
        // startDate to its first day and endDate to its last.
        int finishedRange = statsActionPanel.getStepOffset();

        Calendar calendar = Calendar.getInstance();
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH);

        // Stepping past January moves into earlier years: with month index 4 (May) and offset 5,
        // yearOffset is (5 - 4 - 1) / 12 = 0 and the year drops by 1; offset 17 gives yearOffset 1
        // and drops it by 2.
        if (finishedRange > endMonth) {
            int yearOffset = (finishedRange - endMonth - 1) / 12;
            endYear = endYear - yearOffset - 1;
        }

        int startYear = endYear;
        int startMonth;
        // startMonth is 1-based: month index 4 with offset 2 gives 3, while offset 5 gives 12 - (0
        // % 12) = 12, December of the year before.
        if (endMonth >= finishedRange) {
            startMonth = endMonth - finishedRange + 1;
        } else {
            startMonth = 12 - ((finishedRange - endMonth - 1) % 12);
        }

        int endDay = maxDayOfMonth(startYear - 1900, startMonth - 1);
        // The Date constructor takes years since 1900 and a 0-based month, hence both
        // subtractions.
        startDate = new Date(startYear - 1900, startMonth - 1, 1);
        endDate = new Date(startYear - 1900, startMonth - 1, endDay);
        Date d = new Date();
        if (d.getYear() == startDate.getYear()) {
            return startYear + "年" + startMonth + "月";
        }
        else {
            return startYear + "年" + startMonth + "月";
        }
    }

    int maxDayOfMonth(int year, int month) {
        // Number of days in the given month through Calendar.getActualMaximum; the month is
        // 0-based, so 1 means February.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String rangeText() {

        // Formats the label for the current offset and slot; for slots 1, 7 and 30 it sets
        // startDate and endDate as a side effect, and any other slot formats the dates already
        // stored.
        int finishedRange = statsActionPanel.getStepOffset();
        Date today = new Date();
        Date startOfDay = new Date(today.getYear(), today.getMonth(), today.getDate(), 0, 0, 0);
        // Milliseconds since local midnight; subtracting it from a time today lands on midnight.
        long endOfDayInterval = today.getTime() - startOfDay.getTime();

        long weekDay = today.getDay();
        long dayInterval;

        // Days since Monday: getDay 1 gives 0, 3 gives 2, and Sunday (0) gives 6, so weeks run
        // Monday to Sunday.
        if (weekDay == 0) {
            dayInterval = 6;
        } else {
            dayInterval = weekDay - 1;
        }

        String spanText = "";

        if (VehicleManager.getInstance().defaultSlot == 30) {
            spanText = monthRangeText();
            return spanText;

        } else if (VehicleManager.getInstance().defaultSlot == 7) {
            // Midnight of this week's Monday; the day arithmetic is done in long because
            // dayInterval is long.
            Date thisMonday = new Date(today.getTime() -
                    dayInterval * 24 * 3600 * 1000 -
                    endOfDayInterval);

            // Each offset step moves back seven days; endDate is 7 × 86,400,000 = 604,800,000 ms
            // later minus 10 ms, just before the next Monday, and this product still fits int
            // arithmetic for slot 7.
            startDate = new Date(thisMonday.getTime() - 1000L * 3600 * 24 * VehicleManager.getInstance().defaultSlot * finishedRange);
            endDate = new Date(startDate.getTime() + 1000 * 3600 * 24 * VehicleManager.getInstance().defaultSlot - 10);

            // A week crossing New Year shows the year on both ends; otherwise only month and day
            // are shown.
            if (endDate.getYear() != startDate.getYear()) {
                return startDate.getYear() + 1900 + "年" + (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日—"
                        + (endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日";
            } else if (today.getYear() == endDate.getYear()) {
                spanText = (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日—"
                        + (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日";
            } else {
                spanText = (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日—"
                        + (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日";
            }

        } else if (VehicleManager.getInstance().defaultSlot == 1) {
            Date thisDay = new Date(today.getTime() - endOfDayInterval);

            // Offset 0 runs from midnight to now; offset n covers the whole day n days back,
            // ending 10 ms before the following midnight.
            if (finishedRange == 0) {
                startDate = new Date(thisDay.getTime());
                endDate = today;

            } else {
                startDate = new Date(thisDay.getTime() - 1000L * 3600 * 24 * VehicleManager.getInstance().defaultSlot * finishedRange);
                endDate = new Date(startDate.getTime() + 1000 * 3600 * 24 * VehicleManager.getInstance().defaultSlot - 10);
            }
            return (startDate.getYear() + 1900) + "年" + (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日";
        } else {
            spanText = (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日—"
                    + (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日";
        }
        return spanText;

    }

    private String rangeTextForMode() {
        // Formats the custom startDate and endDate from setCustomRange for the current slot,
        // reading fields through Calendar; unlike rangeText it changes no state. The month form
        // drops the year when startDate falls in the current year.
        Date today = new Date();
        Date startOfDay = new Date(today.getYear(), today.getMonth(), today.getDate(), 0, 0, 0);

        switch (VehicleManager.getInstance().defaultSlot) {
            case 30: {
                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                int startMonth2 = c.get(Calendar.MONTH) + 1;
                int startYear2 = c.get(Calendar.YEAR);

                if (today.getYear() == startDate.getYear()) {
                    return startMonth2 + "月";
                } else {
                    return startYear2 + "年" + startMonth2 + "月";
                }
            }
            case 7: {

                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                int startYear2 = c.get(Calendar.YEAR);
                int startMonth2 = c.get(Calendar.MONTH) + 1;
                int startDate2 = c.get(Calendar.DATE);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(endDate);
                int endYear2 = c2.get(Calendar.YEAR);
                int endMonth2 = c2.get(Calendar.MONTH) + 1;
                int endDate2 = c2.get(Calendar.DATE);
                // The year appears on both ends only when the span crosses a year boundary.
                if (endDate.getYear() != startDate.getYear()) {
                    return startYear2 + "年" + startMonth2 + "月" + startDate2 + "日—" +
                            endYear2 + "年" + endMonth2 + "月" + endDate2 + "日";
                } else {
                    return startMonth2 + "月" + startDate2 + "日—" +
                            endMonth2 + "月" + endDate2 + "日";
                }
            }
            case 1: {
                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
                return year + "年" + month + "月" + day + "日";
            }
            default:
                return (startDate.getMonth() + 1) + "月" + startDate.getDate() + "日—" +
                        (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日";
        }
    }
}
