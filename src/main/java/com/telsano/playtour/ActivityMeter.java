/*
 * Shows a live dashboard for the vehicle currently selected in the OLMgrCtrl controller, using
 * needle and bar views plus text fields. onCreate builds reusable info holders, empty animators
 * and view references. onResume registers a listener and refreshes, and onPause removes it, so
 * controller events only cause refreshes while the screen is in front. Each update goes through
 * refreshData: it reads the latest values, turns each gauge reading into a target, and animates
 * the view from its last drawn value to that target. The Current and Target fields are shared
 * between refreshData and the animator callbacks that move the views.
 */
package com.telsano.playtour;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telsano.playtour.view.MeterRenderCir;
import com.telsano.playtour.view.MeterRenderNeedleLeft;
import com.telsano.playtour.view.MeterRenderNeedleRight;
import com.telsano.playtour.view.MeterRenderRectangleToRight;
import com.telsano.playtour.view.MeterRenderRectangleToUp;
import com.telsano.diag.net.VehicleManager;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordCurInfo;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_fuel.OLFuelCurInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityMeter extends ActivityChildBase {
    private Button testButton;
    private EditText testEditText;
    private Button exitButton;
    /**
     * Once the test button sets this, it stays true for the rest of the activity's life. While it
     * is true, refreshData replaces the first two gauge targets with the number typed into
     * testEditText.
     */
    private boolean testModeEnabled = false;

    private MeterRenderNeedleLeft waterTempNeedleView;
    private MeterRenderNeedleRight oilPressureNeedleView;
    private MeterRenderRectangleToUp rpmBarView;
    private MeterRenderCir speedNeedleView;
    private MeterRenderRectangleToRight fuelSpendMeter;

    private TextView rpmText;
    private TextView speedText;
    private TextView fuelSpendText;
    private TextView avgSpeedText;
    private TextView avgFuelText;
    private TextView moneySpendText;
    private TextView timeText;
    private TextView mileageText;
    private TextView fuelUnitText;
    private TextView avgFuelUnitText;

    private ValueAnimator waterTempAnimator;
    private ValueAnimator oilPressureAnimator;
    private ValueAnimator rpmAnimator;
    private ValueAnimator speedAnimator;
    private ValueAnimator fuelAnimator;

    /**
     * In each Current/Target pair, Current is the value the animator last drew and Target is where
     * the next animation heads. Each refresh starts its animation from Current, so a needle caught
     * mid-move continues from where it stopped instead of jumping.
     */
    private float waterTempCurrent;
    private float waterTempTarget;

    private float oilPressureCurrent;
    private float oilPressureTarget;

    private float rpmCurrent;
    private float rpmTarget;

    private float speedCurrent;
    private float speedTarget;

    private float fuelCurrent;
    private float fuelTarget;

    protected OLUuid vehicleUuid;
    /**
     * These holders are reused: refreshData clears and refills them on every call instead of
     * allocating new ones.
     */
    protected OLTourSample tourSample = null;
    protected OLFuelCurInfo fuelInfo = null;
    protected OLDriveRecordCurInfo driveRecordInfo = null;
    protected SimpleDateFormat dateFormat = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);

        // These must exist before any refresh, because refreshData calls Clear on them.
        tourSample = new OLTourSample();
        fuelInfo = new OLFuelCurInfo();
        driveRecordInfo = new OLDriveRecordCurInfo();
        dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());

        // initAnimators must run before the first refreshData, which calls isStarted on every
        // animator field.
        initAnimators();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with RemoveListener in onPause. The immediate refresh shows whatever
        // changed while the screen was paused.
        OLMgrCtrl.GetCtrl().AddListener(listener);
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        OLMgrCtrl.GetCtrl().RemoveListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single instance is kept so that the same object is added in onResume and removed in
     * onPause.
     */
    private MeterEventListener listener = new MeterEventListener();

    /**
     * Controller events are mapped onto refreshData. Tour begin, pause, resume and finish and fuel
     * updates do nothing here, and the status callback only forwards to the base class.
     */
    class MeterEventListener extends VehicleManager.DefaultVehicleListener {
        @Override
        public void OnUserLogout() {
            super.OnUserLogout();
            refreshData();
        }

        @Override
        public void OnVehicleStatusUpdated(OLUuid vehicleUuid, OLConnectStatusContent olConnectStatusContent) {
            super.OnVehicleStatusUpdated(vehicleUuid, olConnectStatusContent);
        }

        @Override
        public void OnTourBegined() {
        }

        @Override
        public void OnTourPause(OLTourSample tourSample) {
        }

        @Override
        public void OnTourResume() {

        }

        @Override
        public void OnTourFinished(OLTourSample tourSample) {

        }

        @Override
        public void OnVehiclePosUpdate(OLUuid vguuid) {
            refreshData();
        }

        @Override
        public void OnVehicleDRUpdate(OLUuid vguuid) {
            refreshData();
        }

        @Override
        public void OnVehicleMileageUpdate(OLUuid vguuid) {
            refreshData();
        }

        @Override
        public void OnVehicleFuelUpdate(OLUuid vguuid) {
            
        }

        @Override
        public void OnVehicleDriveInfoUpdate(OLUuid vguuid) {
            refreshData();
        }

        @Override
        public void OnVehicleSelChanged() {
            refreshData();
        }
    }

    /**
     * The empty animators give refreshData something to call isStarted on during the first
     * refresh. Every gauge starts at zero, so the first animation sweeps up from rest.
     */
    private void initAnimators() {
        waterTempAnimator = new ValueAnimator();
        oilPressureAnimator = new ValueAnimator();
        rpmAnimator = new ValueAnimator();
        speedAnimator = new ValueAnimator();
        fuelAnimator = new ValueAnimator();
        waterTempCurrent = 0f;
        waterTempTarget = 0f;

        oilPressureCurrent = 0f;
        oilPressureTarget = 0f;

        rpmCurrent = 0f;
        rpmTarget = 0f;

        speedCurrent = 0f;
        speedTarget = 0f;

        fuelCurrent = 0f;
        fuelTarget = 0f;
    }

    /**
     * The views come from activity_meter. The controller's watch typeface is applied to eight text
     * fields, and the two unit labels keep their layout font.
     */
    private void initViews() {
        rpmText = findViewById(R.id.RPMtv);
        speedText = findViewById(R.id.SpeedTv);
        fuelSpendText = findViewById(R.id.FuelSpend);
        avgSpeedText = findViewById(R.id.tv_avg_speed);
        avgFuelText = findViewById(R.id.tv_avg_fuel);
        moneySpendText = findViewById(R.id.tv_money_spend);
        timeText = findViewById(R.id.tv_Time);
        mileageText = findViewById(R.id.tv_Mileage);
        fuelUnitText = findViewById(R.id.FueltvUnit);
        avgFuelUnitText = findViewById(R.id.tv_avg_fuel_unit);

        testButton = findViewById(R.id.testBt);
        testEditText = findViewById(R.id.testED);
        // The refresh runs at once so the typed value takes effect without waiting for a
        // controller event.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testModeEnabled = true;
                refreshData();
            }
        });

        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rpmText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        speedText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        fuelSpendText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        avgSpeedText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        avgFuelText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        moneySpendText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        timeText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());
        mileageText.setTypeface(OLMgrCtrl.GetCtrl().getWatchTypeface());

        waterTempNeedleView = findViewById(R.id.iv_WaterTemperature);
        
        oilPressureNeedleView = findViewById(R.id.iv_OilPressure);
        
        rpmBarView = findViewById(R.id.RPMSpeedView);
        
        speedNeedleView = findViewById(R.id.SpeedNeedleView);

        fuelSpendMeter = findViewById(R.id.FuelSpendMeter);
    }

    /**
     * The selected vehicle is fetched anew on each call, so a selection change shows up on the
     * next event. A null or empty stringValue counts as no reading and drives that gauge to zero.
     */
    public void refreshData() {
        vehicleUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();

        OLMonitorItemValue waterTempValue = new OLMonitorItemValue();
        OLMgrCtrl.GetCtrl().mMgrDR.GetLastMonitorItemValue(vehicleUuid, 1040, waterTempValue);
        if (((waterTempValue.stringValue == null) || (waterTempValue.stringValue.equals("")))) {
            waterTempTarget = 0;
        } else {
            Float fWaterTemp = Float.parseFloat(waterTempValue.stringValue);
            // The scale is 140: a reading of 70 gives a target of 0.5, and anything above 140 is
            // held at 1.
            if (fWaterTemp > 140f) {
                waterTempTarget = 1f;
            } else {
                waterTempTarget = fWaterTemp / 140f;
            }
        }
        // In test mode the typed number replaces the target directly, with no scaling or cap, so
        // typing 0.75 puts the needle at three quarters.
        if (testModeEnabled) {
            try {
                waterTempTarget = Float.parseFloat(testEditText.getText().toString());
            } catch (NumberFormatException e) {
                // Text that is not a number leaves the target from the reading in place.
            }
        }
        // Listeners are removed and the running animation is cancelled so the old animator can no
        // longer write waterTempCurrent. The new animator then starts from wherever the needle was
        // left and runs linearly over 800 ms.
        if (waterTempAnimator.isStarted()) {
            waterTempAnimator.removeAllUpdateListeners();
            waterTempAnimator.cancel();
        }
        waterTempAnimator = ValueAnimator.ofFloat(waterTempCurrent, waterTempTarget);
        waterTempAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                waterTempCurrent = (Float) valueAnimator.getAnimatedValue();
                waterTempNeedleView.setAngle(waterTempCurrent);
            }
        });
        waterTempAnimator.setInterpolator(new LinearInterpolator());
        waterTempAnimator.setDuration(800);
        waterTempAnimator.start();

        OLMonitorItemValue oilPressureValue = new OLMonitorItemValue();
        OLMgrCtrl.GetCtrl().mMgrDR.GetLastMonitorItemValue(vehicleUuid, 1099, oilPressureValue);
        // bFlag marks a reading whose number is zero: nValue when mvk is 0, or dValue when mvk is
        // 3. Such a reading is treated like a missing one, and the needle is hidden rather than
        // drawn at zero.
        boolean bFlag = false;
        if ((oilPressureValue.dataValue.mvk == 0)
                && (oilPressureValue.dataValue.nValue == 0))
            bFlag = true;
        else if ((oilPressureValue.dataValue.mvk == 3)
                && (oilPressureValue.dataValue.dValue == 0))
            bFlag = true;

        if ((oilPressureValue.stringValue == null)||(bFlag)||(oilPressureValue.stringValue.equals(""))) {
            oilPressureTarget = 0;
            oilPressureNeedleView.setVisible(false);
        } else {
            oilPressureNeedleView.setVisible(true);
            Float fOilPressure = Float.parseFloat(oilPressureValue.stringValue);
            // The scale is 100, so a reading of 45 gives 0.45 and values over 100 stay at 1. The
            // same test-mode override applies below.
            if (fOilPressure > 100f) {
                oilPressureTarget = 1f;
            } else {
                oilPressureTarget = fOilPressure / 100f;
            }
        }
        if (testModeEnabled) {
            try {
                oilPressureTarget = Float.parseFloat(testEditText.getText().toString());
            } catch (NumberFormatException e) {
                // Text that is not a number leaves the target from the reading in place.
            }
        }
        // The needle is animated even while hidden, so oilPressureCurrent stays in step and a
        // later reappearance starts from the right place.
        if (oilPressureAnimator.isStarted()) {
            oilPressureAnimator.removeAllUpdateListeners();
            oilPressureAnimator.cancel();
        }
        oilPressureAnimator = ValueAnimator.ofFloat(oilPressureCurrent, oilPressureTarget);
        oilPressureAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                oilPressureCurrent = (Float) valueAnimator.getAnimatedValue();
                oilPressureNeedleView.setAngle(oilPressureCurrent);
            }
        });
        oilPressureAnimator.setInterpolator(new LinearInterpolator());
        oilPressureAnimator.setDuration(800);
        oilPressureAnimator.start();

        OLMonitorItemValue rpmValue = new OLMonitorItemValue();
        OLMgrCtrl.GetCtrl().mMgrDR.GetLastMonitorItemValue(vehicleUuid, 1051, rpmValue);
        if (((rpmValue.stringValue == null) || (rpmValue.stringValue.equals("")))) {
            rpmTarget = 0;
            rpmText.setText("0.00");
        } else {
            Float fRPM = Float.parseFloat(rpmValue.stringValue);
            // The full scale is 5000, so 2500 gives 0.5. The text shows the raw reading string
            // rather than the scaled value, and "0.00" when there is no reading.
            if (fRPM >= 5000f) {
                rpmTarget = 1f;
            } else {
                rpmTarget = fRPM / 5000f;
            }
            rpmText.setText(rpmValue.stringValue);
        }
        if (rpmAnimator.isStarted()) {
            rpmAnimator.removeAllUpdateListeners();
            rpmAnimator.cancel();
        }
        rpmAnimator = ValueAnimator.ofFloat(rpmCurrent, rpmTarget);
        rpmAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rpmCurrent = (Float) valueAnimator.getAnimatedValue();
                rpmBarView.setProgress(rpmCurrent);
            }
        });
        rpmAnimator.setInterpolator(new LinearInterpolator());
        rpmAnimator.setDuration(800);
        rpmAnimator.start();

        OLMonitorItemValue speedValue = new OLMonitorItemValue();
        OLMgrCtrl.GetCtrl().mMgrDR.GetLastMonitorItemValue(vehicleUuid, 1052, speedValue);
        if (((speedValue.stringValue == null) || (speedValue.stringValue.equals("")))) {
            speedTarget = 0;
            speedText.setText("0.00");
        } else {
            Float fSpeed = Float.parseFloat(speedValue.stringValue);
            // Unlike the fraction-based gauges, this needle takes an angle of up to 270: the
            // reading over 160, times 270. So 80 gives 135, and 160 or more gives 270.
            if (fSpeed >= 160f) {
                speedTarget = 270f;
            } else {
                speedTarget = fSpeed / 160f * 270f;
            }
            speedText.setText(speedValue.stringValue);
        }
        if (speedAnimator.isStarted()) {
            speedAnimator.removeAllUpdateListeners();
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(speedCurrent, speedTarget);
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                speedCurrent = (Float) valueAnimator.getAnimatedValue();
                speedNeedleView.setAngle(speedCurrent);
            }
        });
        speedAnimator.setInterpolator(new LinearInterpolator());
        speedAnimator.setDuration(800);
        speedAnimator.start();

        OLMonitorItemValue avgSpeedValue = new OLMonitorItemValue();
        // This uses the same item code as the current speed but asks for its average. With no
        // value the field shows "000".
        OLMgrCtrl.GetCtrl().mMgrDR.GetAVGMonitorItemValue(vehicleUuid, 1052, avgSpeedValue);
        if (((avgSpeedValue.stringValue == null) || (avgSpeedValue.stringValue.equals("")))) {
            avgSpeedText.setText("000");
        } else {
            avgSpeedText.setText(avgSpeedValue.stringValue);
        }

        // Each holder is cleared right before the controller fills it, because the same objects
        // serve every refresh.
        driveRecordInfo.Clear();
        OLMgrCtrl.GetCtrl().mMgrDR.GetCurTourInfo(vehicleUuid, driveRecordInfo);
        fuelInfo.Clear();
        OLMgrCtrl.GetCtrl().mMgrFuel.GetCurTourInfo(vehicleUuid, fuelInfo);

        tourSample.Clear();
        OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(vehicleUuid, tourSample);

        //假设仪表盘最大显示为32
        if (fuelInfo.instantGas >= 32.0f) {
            fuelTarget = 1f;
        } else {
            fuelTarget = fuelInfo.instantGas / 32.0f;
        }
        // The pattern "##0.00" keeps at least one integer digit and two decimals, so 7.5 prints as
        // 7.50. Zero takes the fixed string instead.
        DecimalFormat df = new DecimalFormat("##0.00");
        if (fuelInfo.instantGas == 0f) {
            fuelSpendText.setText("0.00");
        } else {
            fuelSpendText.setText(df.format(fuelInfo.instantGas));
        }
        if (fuelAnimator.isStarted()) {
            fuelAnimator.removeAllUpdateListeners();
            fuelAnimator.cancel();
        }
        fuelAnimator = ValueAnimator.ofFloat(fuelCurrent, fuelTarget);
        fuelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fuelCurrent = (Float) valueAnimator.getAnimatedValue();
                fuelSpendMeter.setProgress(fuelCurrent);
            }
        });
        fuelAnimator.setInterpolator(new LinearInterpolator());
        // This bar moves in 500 ms, faster than the 800 ms of the needle and RPM animations.
        fuelAnimator.setDuration(500);
        fuelAnimator.start();

        // A gasCalcKind of 1 picks unit name 4, and any other value picks 5. Both numbers are
        // passed straight to ToastUtil.getMeteringUnitName.
        if(fuelInfo.gasCalcKind != 1){
            fuelUnitText.setText(ToastUtil.getMeteringUnitName(this, 5));
        }else{
            fuelUnitText.setText(ToastUtil.getMeteringUnitName(this, 4));
        }
        // Below 50, avgGas is shown as it is, with unit 4. From 50 up, the field instead shows
        // total fuel used (dynamic plus static) divided by idle plus drive time in hours, with
        // unit 5. For example, 3 used over 5400 seconds (1.5 h) shows 2.00.
        if (fuelInfo.avgGas < 50.0f) {
            avgFuelText.setText(String.format("%.02f", fuelInfo.avgGas));
            avgFuelUnitText.setText(ToastUtil.getMeteringUnitName(this, 4));
        } else {
            double tempValue = fuelInfo.dynamicGasUse + fuelInfo.staticGasUse;
            double Time = (driveRecordInfo.idlingTime + driveRecordInfo.driveTime) / 3600.0;
            avgFuelText.setText(String.format("%.02f", tempValue /Time));
            avgFuelUnitText.setText(ToastUtil.getMeteringUnitName(this, 5));
        }
        // The money field is the sum of the dynamic and static spend, with two decimals.
        moneySpendText.setText(String.format("%.02f", fuelInfo.dynamicGasSpend + fuelInfo.staticGasSpend));
        // driveDistance is divided by 1000 and shown with three decimals, so 12345 prints as
        // 12.345.
        double Mileage = driveRecordInfo.driveDistance / 1000.0;
        mileageText.setText(String.format("%.3f", Mileage));

        // Idle and drive seconds are summed and split into h:mm:ss; 3725 seconds gives 1:02:05.
        // Hours do not wrap at 24, so long totals keep growing in the first field.
        int totalTime = driveRecordInfo.idlingTime + driveRecordInfo.driveTime;
        int hours = totalTime / 3600;
        int minutes = (totalTime % 3600) / 60;
        int seconds = totalTime % 60;

        timeText.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
    }
}
