/*
 * Shows drive-record statistics as a scrolling list of chart cards, and can share them as one
 * stitched image. setData stores the tour samples, adds up the driving-behaviour counters and
 * rebuilds chartItems through buildChartItems. When defaultSlot is 1 it also starts a tour
 * download whose callback posts to UiHandler, which rebuilds the hourly charts at positions 0 and
 * 2. TourAdapter maps each list position to a view type and holder; the holders read the summary
 * strings and labelCache that the chart builders fill, so the charts must be built before rows
 * bind. showPanel and hidePanel slide the root view with an AnimatorSet whose listener sets the
 * final visibility. ShareBitmapTask renders every card offscreen below a navigation bitmap, saves
 * the result as a PNG and hands it to shareFile.
 */
package com.telsano.playtour;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.chartstyle.BarChartStyle;
import com.telsano.playtour.chartstyle.ChartStyle;
import com.telsano.playtour.chartstyle.LineChartStyle;
import com.telsano.playtour.chartstyle.PieChartStyle;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorValueSample;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordSample;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_dr.VMDRToursMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TourStatPresenter {
    /**
     * Values for panelState. AnimationListener reads panelState when a slide ends to decide
     * whether the root view stays visible or becomes INVISIBLE.
     */
    private static final int PANEL_STATE_HIDDEN = 0;
    private static final int PANEL_STATE_SHOWN = 1;
    /**
     * One listener instance is attached to every AnimatorSet that showPanel and hidePanel create.
     * It acts only for the set that is still stored in animatorSet, so ends from replaced sets are
     * ignored.
     */
    private AnimationListener animatorListener = new AnimationListener();
    /**
     * Chart models in list order, as buildChartItems adds them: 0 the top summary chart, 1 the
     * time-span pie, 2 the fuel chart, 3 the fuel-share pie and 4 the speed-share pie.
     * TourAdapter, UiHandler and ShareBitmapTask all index into this list by list position.
     */
    ArrayList<ChartStyle> chartItems = new ArrayList<>();
    /**
     * Drive records passed to setData. Almost every builder and holder reads this list. An empty
     * but non-null list switches TourAdapter to its two-row no-data layout and makes shareTourStat
     * show a toast instead of sharing.
     */
    ArrayList<OLDriveRecordSample> tourSamples = new ArrayList<>();
    ArrayList<OLMonitorValueSamples> monitorSamples = new ArrayList<>();
    AppCompatActivity activity;
    protected VMDRToursMgr tourMgr;
    View rootView;
    RecyclerView recyclerView;
    /**
     * Summary strings shown by MileageBarHolder and MileageLineHolder. computeDailyTotals sets
     * them first, and the distance builders overwrite some of them afterwards, so the value shown
     * comes from whichever of them ran last.
     */
    private String tripDistance = "";
    private String tripDuration = "";
    private String fuelTotal = "";
    private String tripCountText = "";
    /**
     * The label of the largest bucket in each pie, and its description, are written by the three
     * pie builders and read by SpeedPieHolder.bindType to fill the text beside each pie.
     */
    private String timeSpanLabel = "";
    private String fuelDesc = "";
    private String fuelLabel = "";
    private String speedDesc = "";
    private String speedLabel = "";
    /**
     * Sums of the four behaviour counters as decimal strings. setData writes them and
     * DrivingBehaviorHolder.bind shows them, picking a smaller font for longer strings.
     */
    private String urgentAcceText = "";
    private String urgentDeceText = "";
    private String idlingLongText = "";
    private String tiredDriveText = "";
    /**
     * Per-hour accumulators with 25 slots, indexed by Date.getHours (0 to 23), so slot 24 only
     * ever keeps its initial zero. The hourly builders replace the arrays on each build, and the
     * fuel rates divide by hourlyTimes.
     */
    private int[] hourlyTimes = new int[25];
    private double[] hourlyFuel = new double[25];
    /**
     * Target state of the slide panel. showPanel and hidePanel set it before animating, so
     * AnimationListener sees the new state when the animation ends.
     */
    private int panelState = PANEL_STATE_HIDDEN;
    private Typeface typeface;
    private TourAdapter adapter;
    private AnimatorSet animatorSet;
    /**
     * Ids of the tours to download. setData fills them only when defaultSlot is 1. The hourly
     * builders loop over them, so those builders depend on setData having filled this array first.
     */
    private OLUuid[] tourIds;
    /**
     * True while a tour download is running. MileageLineHolder and FuelBarHolder read it once,
     * when they are created, to show or hide their progress bar.
     */
    private boolean searching = false;
    private boolean noData = true;
    /**
     * The Handler is built on the thread that constructs the presenter, so messages sent from
     * RefreshThread are handled on that thread's looper rather than on the worker thread.
     */
    UiHandler uiHandler = new UiHandler(this);
    private SweetAlertDialog progressDialog;
    private SearchCallback searchCallback;
    private int tourType = 0;
    /**
     * Pie legends keyed by list position 1, 3 and 4. SpeedPieHolder.bindType reads the entry for
     * the position it is binding, so the matching pie builder must run before that row binds.
     */
    private HashMap<Integer, ChartLabels> labelCache = new HashMap<Integer, ChartLabels>();

    public void setup(AppCompatActivity activity, View root, int initialPanelState) {
        this.activity = activity;
        rootView = root;
        // The typeface is loaded from the fonts/GBK.TTF asset once here and reused by every
        // DrivingBehaviorHolder for its four counters.
        typeface = Typeface.createFromAsset(activity.getResources().getAssets(), "fonts/GBK.TTF");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter is created here, before any setData call, because setData ends with
        // adapter.notifyDataSetChanged and would fail without it.
        recyclerView.setAdapter(adapter = new TourAdapter(this.activity));
        recyclerView.setHasFixedSize(true);
        // The loading dialog is created once and reused. shareTourStat shows it, ShareBitmapTask
        // updates its title with a progress percentage, and onPostExecute hides it.
        progressDialog = new SweetAlertDialog(this.activity, 5);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Loading");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        // Only PANEL_STATE_HIDDEN changes the root view here, making it INVISIBLE. Any other value
        // leaves the view's visibility as it was in the layout.
        panelState = initialPanelState;
        if (panelState == PANEL_STATE_HIDDEN) {
            root.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        // Drops the references to the activity, views and adapter. After this, setData, the
        // builders and the panel methods would dereference null fields, so setup has to run again
        // before they are used.
        recyclerView = null;
        activity = null;
        rootView = null;
        adapter = null;
        panelState = PANEL_STATE_HIDDEN;
        // A running slide is forgotten here, not cancelled. Once animatorSet is null,
        // AnimationListener's identity check no longer matches, so it does not touch the now-null
        // rootView when that slide ends.
        animatorSet = null;
    }

    public void setData(ArrayList<OLDriveRecordSample> tourSamples, VMDRToursMgr tourMgr, int type) {
        // The type is read later by onBindViewHolder for the no-data row: a value of 0 selects the
        // nulldataPrompt text.
        this.tourType = type;
        this.tourSamples = tourSamples;
        this.tourMgr = tourMgr;
        searching = false;
        noData = false;
        // Tour ids are collected and a download is started only for defaultSlot 1, the mode whose
        // first and third charts are built from per-tour monitor samples.
        if (VehicleManager.getInstance().defaultSlot == 1) {
            tourIds = new OLUuid[tourMgr.getTourCount()];
            for (int i = 0; i < tourMgr.getTourCount(); i++) {
                tourIds[i] = tourMgr.getTourid(i, activity);
            }
            // The callback is kept in a field while the download runs. When the download finishes
            // it clears searching and triggers the hourly rebuild through UiHandler.
            searchCallback = new SearchCallback();
            downloadTours(tourIds, searchCallback);
        }
        // Runs after tourIds is filled, because with defaultSlot 1 the hourly builders called from
        // here loop over tourIds.
        buildChartItems();
        // Each counter is cast to short before it is added, so the totals are held as 16-bit
        // values. For example, samples with urgentAcceCnt 3, 0 and 2 give urgentAcceText "5".
        short urgentAccecnttemp = 0, urgentDececnttemp = 0, tiredDrivecnttemp = 0, idlingLongcnttemp = 0;
        for (int i = 0; i < tourSamples.size(); i++) {
            urgentAccecnttemp = (short) (urgentAccecnttemp + (short) tourSamples.get(i).urgentAcceCnt);
            urgentDececnttemp = (short) (urgentDececnttemp + (short) tourSamples.get(i).urgentDeceCnt);
            tiredDrivecnttemp = (short) (tiredDrivecnttemp + (short) tourSamples.get(i).tiredDriveCnt);
            idlingLongcnttemp = (short) (idlingLongcnttemp + (short) tourSamples.get(i).idlingLongCnt);
        }

        urgentAcceText = urgentAccecnttemp + "";
        urgentDeceText = urgentDececnttemp + "";
        idlingLongText = idlingLongcnttemp + "";
        tiredDriveText = tiredDrivecnttemp + "";
        // A full refresh, because both the number of rows and their view types may change when the
        // sample list goes from empty to non-empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the five chart models from the current samples. computeDailyTotals runs first, so
     * the summary strings it sets are then overwritten by any builder that also sets them; for
     * example, the daily and weekly distance charts replace tripDistance with a truncated
     * whole-kilometre value.
     */
    void buildChartItems() {
        chartItems.clear();
        computeDailyTotals();
        // An empty non-null list leaves chartItems empty, which matches TourAdapter's two-row
        // no-data layout. Any non-empty list produces exactly five items.
        if ((tourSamples == null) || (tourSamples.size() > 0)) {
            // Indexes 1, 3 and 4 are always pies. Indexes 0 and 2 depend on defaultSlot: 30 gives
            // a daily distance bar and a daily fuel line, 1 gives an hourly line and an hourly
            // fuel bar, and any other value gives weekly bars.
            for (int i = 0; i < 5; i++) {
                switch (i) {
                    case 0:
                        if (VehicleManager.getInstance().defaultSlot == 30) {
                            chartItems.add(new BarChartStyle(buildDailyDistanceChart(), activity));
                        } else if (VehicleManager.getInstance().defaultSlot == 1) {
                            chartItems.add(new LineChartStyle(buildHourlyTimeChart(), activity));
                        } else {
                            chartItems.add(new BarChartStyle(buildWeeklyDistanceChart(), activity));
                        }
                        break;
                    case 1:
                        chartItems.add(new PieChartStyle(buildTimeSpanChart(), activity));
                        break;
                    case 2:
                        if (VehicleManager.getInstance().defaultSlot == 30) {
                            chartItems.add(new LineChartStyle(buildDailyFuelChart(), activity));
                        } else if (VehicleManager.getInstance().defaultSlot == 1) {
                            chartItems.add(new BarChartStyle(buildHourlyFuelChart(), activity));
                        } else {
                            chartItems.add(new BarChartStyle(buildWeeklyFuelChart(), activity));
                        }
                        break;
                    case 3:
                        chartItems.add(new PieChartStyle(buildFuelShareChart(), activity));
                        break;
                    case 4:
                        chartItems.add(new PieChartStyle(buildSpeedShareChart(), activity));
                        break;
                }
            }
        }
    }

    /**
     * Value labels by x index. They are shared between computeDailyTotals and the distance charts'
     * value formatters. The formatters read this field when the chart draws, so they show whatever
     * the most recent builder left in it.
     */
    private ArrayList<String> dailyLabels = new ArrayList<String>();
    /**
     * Value labels for the weekly fuel bars. The hourly fuel chart's formatter also reads this
     * list by x index.
     */
    ArrayList<String> weekLabels = new ArrayList<String>();

    /**
     * Builds a 31-bar chart whose x index is the day of month minus one, so day 1 is index 0 and
     * day 31 is index 30. Each sample overwrites its day's bar with driveDistance / 1000 and its
     * day's label with its total fuel spend. Two samples on the same day therefore leave only the
     * later one.
     */
    private BarData buildDailyDistanceChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        dailyLabels.clear();
        // Filling all 31 slots with zero bars and blank labels first keeps every later set() call
        // in range, whatever day the samples fall on, and keeps empty days visible as gaps.
        for (int i = 0; i < 31; i++) {
            labels.add("");
            dailyLabels.add("");
            entries.add(new BarEntry(0, i));
        }
        // These totals cover all samples, unlike the bars, which keep one sample per day. They
        // feed the summary strings below.
        int tripcnt = 0, tripTime = 0;
        float fuelSpend = 0.0f;
        for (int i = 0; i < tourSamples.size(); i++) {
            OLDriveRecordSample drs = tourSamples.get(i);
            Calendar c = Calendar.getInstance();
            c.setTime(drs.beginTime);
            tripcnt += drs.driveDistance;
            tripTime += drs.driveTime + drs.idlingTime;
            fuelSpend += drs.idlingFuelSpend + drs.driveFuelSpend;
            int hour = c.get(Calendar.DAY_OF_MONTH) - 1;
            labels.set(hour, (hour + 1) + "号");
            // The label holds the spend for that sample formatted with two decimals, for example
            // 3.5 becomes "3.50" with the currency sign in front. Values are not drawn for this
            // data set, though.
            dailyLabels.set(hour, "￥" + new DecimalFormat("##0.00").format(drs.idlingFuelSpend + drs.driveFuelSpend));
            entries.set(hour, new BarEntry(drs.driveDistance / 1000, hour));
        }
        // tripcnt is an int, so the kilometre figure is truncated: 12500 becomes 12 followed by
        // the unit_cn_km string. This replaces the two-decimal value that computeDailyTotals set
        // earlier.
        tripDistance = tripcnt / 1000 + activity.getResources().getString(R.string.unit_cn_km);
        tripDuration = ToastUtil.formatDurationHms(tripTime);
        fuelTotal = "" + new DecimalFormat("##0.00").format(fuelSpend);
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setBarSpacePercent(20f);
        dataset.setDrawValues(false);
        dataset.setHighLightAlpha(255);
        dataset.setHighLightColor(Color.argb(255, 0, 181, 207));
        dataset.setHighlightEnabled(false);
        // Returns the label for the bar's x index. A null entry, or an index past the end of
        // dailyLabels, gives an empty string instead of an exception.
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry e, int i, ViewPortHandler viewPortHandler) {
                if (e == null) {
                    return "";
                } else {
                    if (e.getXIndex() < dailyLabels.size()) {
                        return dailyLabels.get(e.getXIndex());
                    }
                    return "";
                }
            }
        });
        dataset.setColor(Color.argb(255, 0, 181, 207));
        BarData chartData = new BarData(labels, dataset);
        chartData.setValueTextSize(12f);
        return chartData;
    }


    /**
     * Builds the weekly distance chart. With defaultSlot 7 it makes seven bars with Monday first.
     * Otherwise it makes a single bar whose axis label becomes the weekday of the samples, and
     * each sample overwrites that one bar in turn.
     */
    private BarData buildWeeklyDistanceChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        dailyLabels.clear();
        // The weekday names are fixed Chinese strings in Monday-to-Sunday order, so index 0 is
        // Monday and index 6 is Sunday. The indexes computed below follow the same order.
        if (VehicleManager.getInstance().defaultSlot == 7) {
            labels.add("星期一");
            labels.add("星期二");
            labels.add("星期三");
            labels.add("星期四");
            labels.add("星期五");
            labels.add("星期六");
            labels.add("星期日");
            for (int i = 0; i < 7; i++) {
                dailyLabels.add("");
            }
            entries.add(new BarEntry(0, 0));
            entries.add(new BarEntry(0, 1));
            entries.add(new BarEntry(0, 2));
            entries.add(new BarEntry(0, 3));
            entries.add(new BarEntry(0, 4));
            entries.add(new BarEntry(0, 5));
            entries.add(new BarEntry(0, 6));
        } else {
            labels.add("");
            dailyLabels.add("");
            entries.add(new BarEntry(0, 0));
        }
        // The totals here follow the same rules as in buildDailyDistanceChart, including the
        // whole-kilometre truncation of tripDistance.
        int tripcnt = 0, tripTime = 0;
        float fuelSpend = 0.0f;
        for (int i = 0; i < tourSamples.size(); i++) {
            OLDriveRecordSample drs = tourSamples.get(i);
            Calendar c = Calendar.getInstance();
            c.setTime(drs.beginTime);
            tripcnt += drs.driveDistance;
            tripTime += drs.driveTime + drs.idlingTime;
            fuelSpend += drs.idlingFuelSpend + drs.driveFuelSpend;
            if (VehicleManager.getInstance().defaultSlot == 7) {
                // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 gives
                // Monday=0 through Saturday=5 and Sunday=-1, which is moved to 6 to match the
                // Monday-first labels. For example, a Wednesday (4) lands on bar 2.
                int hour = c.get(Calendar.DAY_OF_WEEK) - 2;
                if (hour < 0) {
                    hour = 6;
                }
                dailyLabels.set(hour, "￥" + new DecimalFormat("##0.00").format(drs.idlingFuelSpend + drs.driveFuelSpend));
                entries.set(hour, new BarEntry(drs.driveDistance / 1000, hour));
            } else {
                // Subtracting 1 here gives Sunday=0 through Saturday=6, the order the switch below
                // uses to name the single bar.
                int hour = c.get(Calendar.DAY_OF_WEEK) - 1;
                switch (hour) {
                    case 0:
                        labels.set(0, "星期日");
                        break;
                    case 1:
                        labels.set(0, "星期一");
                        break;
                    case 2:
                        labels.set(0, "星期二");
                        break;
                    case 3:
                        labels.set(0, "星期三");
                        break;
                    case 4:
                        labels.set(0, "星期四");
                        break;
                    case 5:
                        labels.set(0, "星期五");
                        break;
                    case 6:
                        labels.set(0, "星期六");
                        break;
                }
                // only a single slot exists in this mode
                dailyLabels.set(0, "");
                entries.set(0, new BarEntry(drs.driveDistance / 1000, 0));
            }
        }
        // tripcnt is an int, so 8700 becomes 8 followed by the kilometre unit.
        tripDistance = tripcnt / 1000 + activity.getResources().getString(R.string.unit_cn_km);
        tripDuration = ToastUtil.formatDurationHms(tripTime);
        fuelTotal = "" + new DecimalFormat("##0.00").format(fuelSpend);
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setBarSpacePercent(20f);
        // Values are drawn in this chart, unlike the daily one. In single-bar mode the label for
        // bar 0 is cleared just above, so that bar shows no value text.
        dataset.setDrawValues(true);
        dataset.setHighLightAlpha(255);
        dataset.setHighLightColor(Color.argb(255, 0, 181, 207));
        dataset.setHighlightEnabled(false);
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry e, int i, ViewPortHandler viewPortHandler) {
                if (e == null) {
                    return "";
                } else {
                    if (e.getXIndex() < dailyLabels.size()) {
                        return dailyLabels.get(e.getXIndex());
                    }
                    return "";
                }
            }
        });
        dataset.setColor(Color.argb(255, 0, 181, 207));
        BarData chartData = new BarData(labels, dataset);
        chartData.setValueTextSize(12f);
        return chartData;
    }

    /**
     * Fills dailyLabels with a running fuel-spend total per sample, in list order, not per day.
     * For example, spends of 2.7 and 3.6 give labels "2.70" and "6.30", and fuelTotal "6.30".
     */
    public void computeDailyTotals() {
        // Cleared so that index i lines up with sample i. dailyLabels.add(i, ...) below relies on
        // the list being exactly i entries long at each step.
        dailyLabels.clear();
        float price = 0;
        int tripTime = 0;
        int tripMil = 0;
        for (int i = 0; i < tourSamples.size(); i++) {
            OLDriveRecordSample drs = tourSamples.get(i);
            Calendar c = Calendar.getInstance();
            c.setTime(drs.beginTime);
            int consumption = (drs.driveTime + drs.idlingTime) / (60);
            tripMil += drs.driveDistance;
            tripTime += drs.driveTime + drs.idlingTime;
            price += drs.idlingFuelSpend + drs.driveFuelSpend;
            String label = (drs.beginTime.getDate()) + "号";
            dailyLabels.add(i, new DecimalFormat("##0.00").format(price));
        }
        // Turns metres into kilometres rounded to two decimals: 5678 becomes 5.678, times 100 is
        // 567.8, which rounds to 568, giving 5.68.
        float driveMil = Math.round(tripMil / 1000f * 100) / 100f;
        // This uses a literal "Km" suffix, while the bar builders that may overwrite it later use
        // the unit_cn_km resource instead.
        tripDistance = driveMil + "Km";
        tripDuration = ToastUtil.formatDurationHms(tripTime);
        fuelTotal = new DecimalFormat("##0.00").format(price);
    }

    /**
     * Hourly distance line used when defaultSlot is 1. For each tour it reads the monitor samples
     * of item 4110. For every hour it adds the last matching sample value minus the first to
     * hourlyTimes[hour]. It then plots the running total up to each hour, divided by 1000, as 25
     * points.
     */
    private LineData buildHourlyTimeChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        // Pre-filling 25 points and labels "0" to "24" keeps entries.set in range for every slot
        // of hourlyTimes.
        for (int i = 0; i < 25; i++) {
            labels.add(i + "");
            entries.add(new BarEntry(0, i));
        }
        OLMgrCtrl mgrctrl = OLMgrCtrl.GetCtrl();
        OLMgrDR mgrDR = mgrctrl.mMgrDR;
        OLUuid vid = mgrctrl.mMgrUser.GetCurSelVehicle();
        // A new array is allocated on each build. Without that, a rebuild after the download
        // finished would add the same deltas on top of the previous totals.
        hourlyTimes = new int[25];
        for (int i = 0; i < tourIds.length; i++) {
            // Ending first means each iteration starts with no related tour open. The tour that is
            // opened is closed again after its samples are read, and a failed BeginRelTour simply
            // skips that tour.
            mgrDR.EndRelTour();
            if (mgrDR.BeginRelTour(vid, tourIds[i])) {
                // Samples for item 4110 with the second argument 4. Each sample carries a
                // beginTime in milliseconds and an integer nValue, and both are read below.
                OLMonitorValueSamples sampls = mgrDR.GetContinuousStatInRelTourByItemId(4110, 4);
                for (int j = 0; j < 25; j++) {
                    OLMonitorValueSample[] ms = sampls.samples;
                    if (ms != null) {
                        List<Integer> hourlyValues = new ArrayList<>();
                        for (int k = 0; k < ms.length; k++) {
                            if (j == new Date(ms[k].beginTime).getHours()) {
                                hourlyValues.add(ms[k].nValue);
                            }
                        }
                        // The hourly delta uses list order, the last matching sample minus the
                        // first. For example, values 1200, 1900 and 2600 within hour 8 add 1400 to
                        // slot 8, and an hour with a single sample adds 0.
                        if (hourlyValues.size() > 0) {
                            hourlyTimes[j] = hourlyTimes[j] + hourlyValues.get(hourlyValues.size() - 1) - hourlyValues.get(0);
                        }
                    }
                }
                mgrDR.EndRelTour();
            }
        }
        // The running sum makes the line cumulative. For example, deltas of 3000 at hour 8 and
        // 2000 at hour 9 give a point of 3 at x 8 and 5 from x 9 onwards.
        float totaltime = 0;
        for (int i = 0; i < hourlyTimes.length; i++) {
            totaltime += hourlyTimes[i];
            entries.set(i, new BarEntry(totaltime / 1000, i));
        }
        // The final running total, rounded to two decimals, becomes tripDistance. With the example
        // above that is 5000 / 1000 = 5.0, so the text is "5.0Km".
        tripDistance = Math.round((totaltime / 1000) * 100) / 100f + "Km";
        LineDataSet dataset = new LineDataSet(entries, "速度");
        dataset.setLineWidth(2.5f);
        dataset.setCircleRadius(4.5f);
        dataset.setHighLightColor(Color.argb(255, 0, 181, 207));
        dataset.setDrawCircleHole(false);
        dataset.setDrawValues(false);
        dataset.setCircleColor(Color.argb(255, 0, 181, 207));
        dataset.setCubicIntensity(1.7f);
        dataset.setDrawCubic(true);
        dataset.setLineWidth(1.75f);
        dataset.setHighlightEnabled(false);
        dataset.setValueTextColor(Color.argb(255, 0, 181, 207));


        // Looks up dailyLabels by x index and puts the currency sign in front. Values are switched
        // off for this data set, so the formatter only has an effect if drawing values is turned
        // on.
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry e, int i, ViewPortHandler viewPortHandler) {
                if (e == null) {
                    return "";
                } else {
                    if (e.getXIndex() < dailyLabels.size()) {
                        return "￥" + dailyLabels.get(e.getXIndex());
                    }
                    return "";

                }
            }
        });
        dataset.setColor(Color.argb(255, 0, 181, 207));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataset);
        LineData data = new LineData(labels, dataSets);
        // Recomputes the data's min and max over the x range 0 to 100, which covers all 25 hourly
        // points.
        data.calcMinMax(0, 100);
        data.setValueTextColor(Color.argb(255, 0, 181, 207));
        return data;
    }

    /**
     * 驾驶时间段统计饼图
     */
    private PieData buildTimeSpanChart() {
        // Builds the pie of time spans from mgrDR's bucket weights. It also picks the heaviest
        // bucket for the summary text, and stores the legend under position 1 for
        // SpeedPieHolder.bindType.
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        ChartLabels chartLabels = new ChartLabels();
        List<Integer> colors = new ArrayList<>();
        // Indexes 0 to 4 are the five bucket weights and index 5 is the total the shares are
        // divided by.
        int time1 = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(0);
        int time2 = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(1);
        int time3 = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(2);
        int time4 = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(3);
        int time5 = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(4);
        int totalWeight = OLMgrCtrl.GetCtrl().mMgrDR.getTripTimeWeight(5);
        // No slices are made for an empty sample list, but the heaviest-bucket texts below are
        // still updated from the weights.
        if (tourSamples.size() > 0) {
            int i = 0;
            // A bucket gets a slice only if its whole-number percentage is at least 1. For
            // example, 30 out of 200 is 15%, giving a slice of 0.15 labelled timeSpan1 plus "15%",
            // while 1 out of 200 is 0.5% and is left out. The counter i keeps the slice x indexes
            // contiguous.
            if ((int) (time1 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (time1 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.timeSpan1) + (int) (time1 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 227, 97, 11));
                i++;
            }
            if ((int) (time2 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (time2 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.timeSpan2) + (int) (time2 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 0, 181, 207));
                i++;
            }
            if ((int) (time3 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (time3 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.timeSpan3) + (int) (time3 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 245, 224, 51));
                i++;
            }
            if ((int) (time4 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (time4 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.timeSpan4) + (int) (time4 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 155, 202, 65));
                i++;
            }
            if ((int) (time5 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (time5 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.timeSpan5) + (int) (time5 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 245, 170, 51));
                i++;
            }
        }
        // A strict greater-than keeps the earlier bucket when two weights tie. If every weight is
        // zero, timeSpanLabel keeps its previous value and a stays 0.
        int a = 0;
        if (time1 > 0) {
            a = time1;
            timeSpanLabel = activity.getResources().getString(R.string.timeSpan1);
        }
        if (time2 > a) {
            a = time2;
            timeSpanLabel = activity.getResources().getString(R.string.timeSpan2);
        }
        if (time3 > a) {
            a = time3;
            timeSpanLabel = activity.getResources().getString(R.string.timeSpan3);
        }
        if (time4 > a) {
            a = time4;
            timeSpanLabel = activity.getResources().getString(R.string.timeSpan4);
        }
        if (time5 > a) {
            a = time5;
            timeSpanLabel = activity.getResources().getString(R.string.timeSpan5);
        }
        // The heaviest weight followed by the unit_cn_ci string. SpeedPieHolder.bindType(1) shows
        // this with its last character in a smaller size.
        tripCountText = a + activity.getResources().getString(R.string.unit_cn_ci);
        PieDataSet dataset = new PieDataSet(entries, "");

        dataset.setSliceSpace(0f);
        dataset.setDrawValues(false);
        dataset.setColors(colors);
        chartLabels.colors = colors;
        chartLabels.labels = labels;
        // The legend saved under position 1 holds the same colours and labels as the slices, so
        // the side legend matches the pie.
        labelCache.put(1, null);
        labelCache.put(1, chartLabels);
        return new PieData(labels, dataset);
    }

    /**
     * Builds the weekly fuel bars. With defaultSlot 7 each weekday bar holds (idlingFuel +
     * driveFuel) / driveDistance * 100000. In single-bar mode the bar holds the raw fuel total f
     * instead.
     */
    private BarData buildWeeklyFuelChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        // The labels go week2 through week7 and then week1, the same Monday-first order that the
        // DAY_OF_WEEK - 2 mapping below uses.
        if (VehicleManager.getInstance().defaultSlot == 7) {
            labels.add(activity.getResources().getString(R.string.week2));
            labels.add(activity.getResources().getString(R.string.week3));
            labels.add(activity.getResources().getString(R.string.week4));
            labels.add(activity.getResources().getString(R.string.week5));
            labels.add(activity.getResources().getString(R.string.week6));
            labels.add(activity.getResources().getString(R.string.week7));
            labels.add(activity.getResources().getString(R.string.week1));
            for (int i = 0; i < 7; i++) {
                weekLabels.add("");
            }
            entries.add(new BarEntry(0, 0));
            entries.add(new BarEntry(0, 1));
            entries.add(new BarEntry(0, 2));
            entries.add(new BarEntry(0, 3));
            entries.add(new BarEntry(0, 4));
            entries.add(new BarEntry(0, 5));
            entries.add(new BarEntry(0, 6));
        } else {
            labels.add("");
            weekLabels.add("");
            entries.add(new BarEntry(0, 0));
        }
        // As in the distance charts, a later sample on the same weekday overwrites both the bar
        // and the label of an earlier one.
        for (int i = 0; i < tourSamples.size(); i++) {
            OLDriveRecordSample drs = tourSamples.get(i);
            float f = (drs.idlingFuel + drs.driveFuel);
            Calendar c = Calendar.getInstance();
            c.setTime(drs.beginTime);
            DecimalFormat decimalFormat;
            // Below 100 the "0.00" pattern keeps a leading zero, so 0.5 becomes "0.50". From 100
            // upwards "#.00" is used, so 123.456 becomes "123.46".
            if (f < 100)
                decimalFormat = new DecimalFormat("0.00");
            else
                decimalFormat = new DecimalFormat("#.00");
            if (VehicleManager.getInstance().defaultSlot == 7) {
                int hour = c.get(Calendar.DAY_OF_WEEK) - 2;
                if (hour < 0) {
                    hour = 6;
                }
                // For example, fuel 0.8 over a driveDistance of 10000 gives 0.8 / 10000 * 100000 =
                // 8, so the label is "8.00L" and the bar height is 8.
                String fuelConsumptionWeekly = String.format(decimalFormat.format((f / (float) drs.driveDistance) * 100000)) + "L";
                weekLabels.set(hour, fuelConsumptionWeekly);
                entries.set(hour, new BarEntry((f / (float) drs.driveDistance) * 100000, hour));
            } else {
                // Sunday=0 through Saturday=6, matching the switch that picks week1 to week7 as
                // the single bar's axis label.
                int hour = c.get(Calendar.DAY_OF_WEEK) - 1;
                switch (hour) {
                    case 0:
                        labels.set(0, activity.getResources().getString(R.string.week1));
                        break;
                    case 1:
                        labels.set(0, activity.getResources().getString(R.string.week2));
                        break;
                    case 2:
                        labels.set(0, activity.getResources().getString(R.string.week3));
                        break;
                    case 3:
                        labels.set(0, activity.getResources().getString(R.string.week4));
                        break;
                    case 4:
                        labels.set(0, activity.getResources().getString(R.string.week5));
                        break;
                    case 5:
                        labels.set(0, activity.getResources().getString(R.string.week6));
                        break;
                    case 6:
                        labels.set(0, activity.getResources().getString(R.string.week7));
                        break;
                }
                // Unlike the seven-bar mode, this label and the bar below carry the raw fuel total
                // f, not a per-distance rate.
                String fuelConsumption = String.format(decimalFormat.format(f)) + "L";
                weekLabels.set(0, fuelConsumption);
                entries.set(0, new BarEntry(f, 0));
            }
        }
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setBarSpacePercent(20f);
        dataset.setHighLightAlpha(255);
        dataset.setDrawValues(false);
        dataset.setHighLightColor(Color.argb(255, 142, 145, 189));
        dataset.setHighlightEnabled(false);
        dataset.setValueTextColor(Color.argb(255, 142, 145, 189));
        // Returns the weekLabels entry for the bar's x index. A null entry gives an empty string.
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry i, int i1, ViewPortHandler h) {
                if (i == null)
                    return "";
                else {
                    return weekLabels.get(i.getXIndex());
                }
            }
        });

        dataset.setColor(Color.argb(255, 142, 145, 189));
        BarData chartData = new BarData(labels, dataset);
        chartData.setValueTextSize(12f);

        return chartData;
    }


    /**
     * Hourly fuel-rate bars used when defaultSlot is 1. It uses the same per-tour, per-hour
     * last-minus-first method as buildHourlyTimeChart, but for item 4105 and double values. It
     * then divides by the hourlyTimes that the time chart left behind, so that chart must be built
     * first, as both buildChartItems and UiHandler do.
     */
    private BarData buildHourlyFuelChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        OLMgrCtrl mgrctrl = OLMgrCtrl.GetCtrl();
        OLMgrDR mgrDR = mgrctrl.mMgrDR;
        OLUuid vid = mgrctrl.mMgrUser.GetCurSelVehicle();
        // Allocated fresh on each build so that a rebuild after the download does not add deltas
        // twice.
        hourlyFuel = new double[25];
        for (int i = 0; i < tourIds.length; i++) {
            mgrDR.EndRelTour();
            if (mgrDR.BeginRelTour(vid, tourIds[i])) {
                // Samples for item 4105 with the second argument 4. Their dValue field is used
                // here, where the time chart used nValue.
                OLMonitorValueSamples sampls = mgrDR.GetContinuousStatInRelTourByItemId(4105, 4);
                for (int j = 0; j < 25; j++) {
                    OLMonitorValueSample[] ms = sampls.samples;
                    if (ms != null) {
                        List<Double> hourlyValues = new ArrayList<>();
                        for (int k = 0; k < ms.length; k++) {
                            if (j == new Date(ms[k].beginTime).getHours()) {
                                hourlyValues.add(ms[k].dValue);
                            }
                        }
                        if (hourlyValues.size() > 0) {
                            hourlyFuel[j] = hourlyFuel[j] + hourlyValues.get(hourlyValues.size() - 1) - hourlyValues.get(0);
                        }
                    }
                }
                mgrDR.EndRelTour();
            }
        }
        // Only hours with a nonzero time delta produce a bar, which also avoids dividing by zero.
        // The bars are numbered consecutively, so the x index is not the hour: hours 7 and 18
        // become bars 0 and 1, labelled "7:00" and "18:00".
        for (int i = 0; i < hourlyFuel.length; i++) {
            if (hourlyTimes[i] != 0) {
                // For example, a fuel delta of 0.3 over a time delta of 2000 gives 0.3 / 2000 *
                // 100000 = 15. A result of 30 would be cut down to 20.
                float value = (float) (hourlyFuel[i] / hourlyTimes[i] * 100000.0);
                if (value > 20) {
                    value = 20;
                }
                entries.add(new BarEntry(value, entries.size()));
                labels.add(i + ":00");
            }
        }
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setBarSpacePercent(20f);
        dataset.setHighLightAlpha(255);
        dataset.setDrawValues(false);
        dataset.setHighLightColor(Color.argb(255, 142, 145, 189));
        dataset.setHighlightEnabled(false);
        dataset.setValueTextColor(Color.argb(255, 142, 145, 189));
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry i, int i1, ViewPortHandler h) {
                if (i == null)
                    return "";
                else {
                    return weekLabels.get(i.getXIndex());
                }
            }
        });
        dataset.setColor(Color.argb(255, 142, 145, 189));
        BarData chartData = new BarData(labels, dataset);
        // Recomputes the min and max over the x range 0 to 100, which covers at most 25 bars.
        chartData.calcMinMax(0, 100);
        chartData.setValueTextColor(Color.argb(255, 142, 145, 189));
        return chartData;
    }

    /**
     * One line point per sample in list order, each at (idlingFuel + driveFuel) / driveDistance *
     * 100000. It is labelled with the sample's day of month in the "dd号" pattern, so a sample from
     * the 3rd is labelled "03号".
     */
    private LineData buildDailyFuelChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < tourSamples.size(); i++) {
            OLDriveRecordSample drs = tourSamples.get(i);
            // For example, fuel 1.2 over a driveDistance of 15000 gives 1.2 / 15000 * 100000 = 8.
            entries.add(new Entry(((float) (drs.idlingFuel + drs.driveFuel) / ((float) drs.driveDistance) * 100000), i));
            Calendar c = Calendar.getInstance();
            c.setTime(drs.beginTime);
            String s = new SimpleDateFormat("dd号").format(drs.beginTime);

            labels.add(i, s);
        }
        LineDataSet dataset = new LineDataSet(entries, "");
        dataset.setLineWidth(2.5f);
        dataset.setCircleRadius(4.5f);
        dataset.setHighLightColor(Color.argb(255, 142, 145, 189));
        dataset.setDrawCircleHole(false);
        dataset.setDrawValues(false);
        dataset.setDrawCubic(true);
        dataset.setCircleColor(Color.argb(255, 142, 145, 189));
        dataset.setCubicIntensity(1.7f);
        dataset.setLineWidth(1.75f);
        dataset.setHighlightEnabled(false);
        dataset.setValueTextColor(Color.argb(255, 142, 145, 189));
        // Values below 100 are formatted with a leading zero and everything gets an "L" suffix:
        // 8.0 becomes "8.00L" and 150.5 becomes "150.50L". Values are switched off for this data
        // set.
        dataset.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry i, int i1, ViewPortHandler h) {
                DecimalFormat decimalFormat;
                if (value < 100)
                    decimalFormat = new DecimalFormat("0.00");
                else
                    decimalFormat = new DecimalFormat("#.00");
                return String.format(decimalFormat.format(value)) + "L";
            }
        });
        dataset.setColor(Color.argb(255, 142, 145, 189));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataset);
        LineData data = new LineData(labels, dataSets);
        data.calcMinMax(0, 100);
        data.setValueTextColor(Color.argb(255, 142, 145, 189));
        return data;
    }

    /**
     * Chooses the spoken message by ToastUtil.isNetworkConnected: SaveScreenOk when connected and
     * SaveScreenFailed1 otherwise.
     */
    void saveScreenshot() {
        if (ToastUtil.isNetworkConnected(activity)) {
            SpeakController.getInstance().speakText(ToastUtil.getStringRes(activity, R.string.SaveScreenOk));
        } else {
            SpeakController.getInstance().speakText(ToastUtil.getStringRes(activity, R.string.SaveScreenFailed1));
        }
    }

    /**
     * Fuel-consumption share pie. It reads five bucket weights plus the total at index 5 from
     * getAvgFuelWeight, and stores its legend under position 3. It uses the same one-percent
     * threshold and contiguous slice numbering as buildTimeSpanChart.
     */
    private PieData buildFuelShareChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        ChartLabels chartLabels = new ChartLabels();
        List<Integer> colors = new ArrayList<>();
        int oil1 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(0);
        int oil2 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(1);
        int oil3 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(2);
        int oil4 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(3);
        int oil5 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(4);
        int totalWeight = OLMgrCtrl.GetCtrl().mMgrDR.getAvgFuelWeight(5);
        // The heaviest bucket sets both fuelLabel and fuelDesc from matching resources.
        // bindType(3) later picks its icon by comparing fuelDesc against SpendFuelDesc1 to
        // SpendFuelDesc4, so both must come from the same resource strings.
        int a = 0;
        if (oil1 > 0) {
            a = oil1;
            fuelLabel = activity.getResources().getString(R.string.str_fuel_0_6L);
            fuelDesc = activity.getResources().getString(R.string.SpendFuelDesc1);
        }
        if (oil2 > a) {
            a = oil2;
            fuelLabel = activity.getResources().getString(R.string.str_fuel_6L);
            fuelDesc = activity.getResources().getString(R.string.SpendFuelDesc2);
        }
        if (oil3 > a) {
            a = oil3;
            fuelLabel = activity.getResources().getString(R.string.str_fuel_7L);
            fuelDesc = activity.getResources().getString(R.string.SpendFuelDesc3);
        }
        if (oil4 > a) {
            a = oil4;
            fuelLabel = activity.getResources().getString(R.string.str_fuel_8L);
            fuelDesc = activity.getResources().getString(R.string.SpendFuelDesc4);
        }
        if (oil5 > a) {
            a = oil5;
            fuelLabel = activity.getResources().getString(R.string.str_fuel_13L);
            fuelDesc = activity.getResources().getString(R.string.SpendFuelDesc5);
        }
        if (tourSamples.size() > 0) {
            int i = 0;
            if ((int) (oil1 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (oil1 * 1.0 / totalWeight), i));
                colors.add(Color.argb(255, 99, 102, 138));
                // The labels are padded with six trailing spaces, which is then part of each
                // legend row's text.
                labels.add(i, activity.getResources().getString(R.string.str_fuel_0_6L) + (int) (oil1 * 1.0 / totalWeight * 100) + "%      ");
                i++;
            }
            if ((int) (oil2 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (oil2 * 1.0 / totalWeight), i));
                colors.add(Color.argb(255, 13, 171, 169));
                labels.add(i, activity.getResources().getString(R.string.str_fuel_6L) + (int) (oil2 * 1.0 / totalWeight * 100) + "%      ");
                i++;
            }
            if ((int) (oil3 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (oil3 * 1.0 / totalWeight), i));
                colors.add(Color.argb(255, 248, 121, 112));
                labels.add(i, activity.getResources().getString(R.string.str_fuel_7L) + (int) (oil3 * 1.0 / totalWeight * 100) + "%      ");
                i++;
            }
            if ((int) (oil4 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (oil4 * 1.0 / totalWeight), i));
                colors.add(Color.argb(255, 245, 224, 51));
                labels.add(i, activity.getResources().getString(R.string.str_fuel_8L) + (int) (oil4 * 1.0 / totalWeight * 100) + "%      ");
                i++;
            }
            if ((int) (oil5 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (oil5 * 1.0 / totalWeight), i));
                colors.add(Color.argb(255, 0, 181, 207));
                labels.add(i, activity.getResources().getString(R.string.str_fuel_13L) + (int) (oil5 * 1.0 / totalWeight * 100) + "%      ");
                i++;
            }
        }
        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setSliceSpace(0f);
        dataset.setDrawValues(false);
        dataset.setColors(colors);
        chartLabels.colors = colors;
        chartLabels.labels = labels;
        // The legend is stored under position 3, the list position of this pie, which
        // onBindViewHolder also passes to bindType.
        labelCache.put(3, null);
        labelCache.put(3, chartLabels);
        return new PieData(labels, dataset);
    }

    /**
     * Speed share pie with six bucket weights and the total at index 6, from getAvgSpeedWeight.
     * The heaviest bucket sets speedLabel and speedDesc, and the legend is stored under position
     * 4.
     */
    private PieData buildSpeedShareChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        ChartLabels chartLabels = new ChartLabels();
        List<Integer> colors = new ArrayList<>();
        int speed1 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(0);
        int speed2 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(1);
        int speed3 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(2);
        int speed4 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(3);
        int speed5 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(4);
        int speed6 = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(5);
        // Note the total's index here is 6, not 5 as in the other two pies, because there are six
        // speed buckets.
        int totalWeight = OLMgrCtrl.GetCtrl().mMgrDR.getAvgSpeedWeight(6);
        int a = 0;
        if (speed1 > 0) {
            a = speed1;
            speedLabel = activity.getResources().getString(R.string.speedSpan1);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec1);
        }
        if (speed2 > a) {
            a = speed2;
            speedLabel = activity.getResources().getString(R.string.speedSpan2);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec2);
        }
        if (speed3 > a) {
            a = speed3;
            speedLabel = activity.getResources().getString(R.string.speedSpan3);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec3);
        }
        if (speed4 > a) {
            a = speed4;
            speedLabel = activity.getResources().getString(R.string.speedSpan4);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec4);
        }
        if (speed5 > a) {
            a = speed5;
            speedLabel = activity.getResources().getString(R.string.speedSpan5);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec5);
        }
        if (speed6 > a) {
            a = speed6;
            speedLabel = activity.getResources().getString(R.string.speedSpan6);
            speedDesc = activity.getResources().getString(R.string.speedSpanDec6);
        }
        if (tourSamples.size() > 0) {
            int i = 0;
            if ((int) (speed1 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed1 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan1) + (int) (speed1 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 0, 181, 207));
                i++;
            }
            if ((int) (speed2 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed2 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan2) + (int) (speed2 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 155, 202, 65));
                i++;
            }
            if ((int) (speed3 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed3 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan3) + (int) (speed3 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 237, 186, 136));
                i++;
            }
            if ((int) (speed4 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed4 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan4) + (int) (speed4 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 245, 170, 51));
                i++;
            }
            if ((int) (speed5 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed5 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan5) + (int) (speed5 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 154, 183, 193));
                i++;
            }
            if ((int) (speed6 * 1.0 / totalWeight * 100) > 0) {
                entries.add(new Entry((float) (speed6 * 1.0 / totalWeight), i));
                labels.add(i, activity.getResources().getString(R.string.speedSpan6) + (int) (speed6 * 1.0 / totalWeight * 100) + "%");
                colors.add(Color.argb(255, 99, 102, 138));
                i++;
            }
        }
        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setSliceSpace(0f);
        dataset.setColors(colors);
        dataset.setDrawValues(false);
        chartLabels.colors = colors;
        chartLabels.labels = labels;
        // Stored under position 4, where bindType(4) reads it to build the speed legend rows.
        labelCache.put(4, null);
        labelCache.put(4, chartLabels);
        return new PieData(labels, dataset);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Slides the panel in by animating the root view's fractionY from -1 to 0 over 1000 ms with
     * deceleration, or shows it at once. ObjectAnimator calls a setFractionY setter by name, so
     * the root view's class has to provide that setter.
     */
    public void showPanel(final boolean showAnim) {
        // If the old set is still running, cancel() makes the listener's onAnimationEnd run while
        // animatorSet still refers to that set. The old panelState's visibility is applied first,
        // and then this method sets the new state.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        panelState = PANEL_STATE_SHOWN;
        // The view is made visible before the slide starts so it can be seen moving in.
        // AnimationListener confirms VISIBLE when the slide ends.
        if (showAnim) {
            rootView.setVisibility(View.VISIBLE);
            animatorSet = new AnimatorSet();
            animatorSet.addListener(animatorListener);
            ObjectAnimator animYForward = ObjectAnimator.ofFloat(rootView, "fractionY", -1f, 0f);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(animYForward);
            animatorSet.start();
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the panel out from fractionY 0 to -1, or hides it at once. In the animated case the
     * view stays visible during the slide, and AnimationListener makes it INVISIBLE when the slide
     * ends, because panelState is then hidden.
     */
    public void hidePanel(final boolean showAnim) {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        panelState = PANEL_STATE_HIDDEN;
        if (showAnim) {
            rootView.setVisibility(View.VISIBLE);
            animatorSet = new AnimatorSet();
            animatorSet.addListener(animatorListener);
            ObjectAnimator animYForward = ObjectAnimator.ofFloat(rootView, "fractionY", 0f, -1f);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(animYForward);
            animatorSet.start();
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared setup for the bar-chart holders. It caps the visible x range at 6.5 bars so that long
     * charts, such as the 31-day one, scroll. It also animates the x axis over 700 ms with an
     * ease-in-cubic curve. Holders raise the minimum visible range later, based on the number of
     * samples.
     */
    private void styleBarChart(BarChart chart) {
        Typeface mTf = Typeface.createFromAsset(activity.getResources().getAssets(), "OpenSans-Regular.ttf");
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setVisibleXRangeMaximum(6.5f);
        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMinimum(1f);
        chart.getAxisRight().setEnabled(false);
        chart.animateX(700, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Starts a share of the whole statistics view. An empty non-null sample list shows the
     * TourStatNoDeta toast instead. The activity must be an ActivityMain, because its getNavBitmap
     * supplies the image placed at the top of the shared picture.
     */
    public void shareTourStat() {

        if ((tourSamples != null) && (tourSamples.size() <= 0)) {
            ToastUtil.showToastResId(R.string.TourStatNoDeta, 0);
        } else {
            Bitmap b = ((ActivityMain) activity).getNavBitmap();
            progressDialog.setTitleText("Loading");
            // The dialog stays up while ShareBitmapTask works, with its title updated as a
            // percentage, and onPostExecute hides it.
            progressDialog.show();
            ShareBitmapTask task = new ShareBitmapTask(activity, b);
            task.execute();
        }
    }

    /**
     * Fires an ACTION_SEND intent straight through startActivity. An existing regular file is
     * attached as image/jpg through a file Uri. A null or empty path gives a text/plain intent
     * with no stream. A non-empty path to a missing file leaves the type unset.
     */
    public void shareFile(String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if ((filePath != null) && (!filePath.equals(""))) {
            File file = new File(filePath);
            if ((file != null) && (file.exists()) && (file.isFile())) {
                shareIntent.setType("image/jpg");
                Uri u = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        activity.startActivity(shareIntent);
    }

    /**
     * Restarts the download of the given tours for the vehicle currently selected in the user
     * manager. The delegate's OnSearchFinished is what later clears searching and triggers the
     * chart refresh.
     */
    public void downloadTours(OLUuid[] tours, IOLSearchDelegate searchDelegate) {
        OLMgrCtrl mgrctrl = OLMgrCtrl.GetCtrl();
        OLMgrDR mgrDR = mgrctrl.mMgrDR;
        OLUuid vid = mgrctrl.mMgrUser.GetCurSelVehicle();
        // Ending first stops any download still running from an earlier setData before a new one
        // begins.
        mgrDR.EndDownloadTours();
        int dret = mgrDR.BeginDownloadTours(vid, tours, tours.length, searchDelegate);
        // Only a positive return marks the presenter as searching. Zero or a negative result
        // leaves the flag unchanged, which is false right after setData.
        if (dret >= 0) {
            if (dret > 0) {
                searching = true;
            }
        }
    }

    /**
     * Holds the presenter through a WeakReference so that a queued message does not keep it alive.
     * Message 0 rebuilds the two hourly charts after a download and notifies only those two rows.
     */
    static class UiHandler extends Handler {
        WeakReference<TourStatPresenter> activityRef;

        UiHandler(TourStatPresenter activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TourStatPresenter act = activityRef.get();
            if (act != null) {
                // Message 0 does nothing unless tourIds, chartItems and adapter are all present.
                // This covers a release() that happened while the download was still running.
                switch (msg.what) {
                    case 0:
                        // update list view
                        if ((act.tourIds == null) || (act.chartItems.size() <= 0) || (act.adapter == null))
                            return;
                        // update every thing
                        act.chartItems.set(0, new LineChartStyle(act.buildHourlyTimeChart(), act.activity));
                        // Built after the time chart in the line above, because the fuel rates
                        // divide by the hourlyTimes that the time chart has just rebuilt.
                        act.chartItems.set(2, new BarChartStyle(act.buildHourlyFuelChart(), act.activity));

                        // Rebinding only rows 0 and 2 avoids redrawing the pies and the behaviour
                        // row, whose data did not change.
                        act.adapter.notifyItemChanged(0);
                        act.adapter.notifyItemChanged(2);
                        break;
                }
            }
        }
    }

    /**
     * Sets the panel's final visibility once a slide ends. The start, cancel and repeat callbacks
     * are left empty.
     */
    class AnimationListener
            implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Only the set still stored in animatorSet counts. A set replaced by a newer showPanel
            // or hidePanel, or dropped by release, ends without changing the view.
            if (animatorSet == animator) {
                switch (panelState) {
                    case PANEL_STATE_HIDDEN:
                        rootView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        rootView.setVisibility(View.VISIBLE);
                        break;
                }
                // Clearing the field records that no slide is running, so the next show or hide
                // has nothing to cancel.
                animatorSet = null;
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
     * Holds the title-painting row (type 1007). ShareBitmapTask creates this row for the shared
     * image without binding any data to it.
     */
    class PaintingHolder extends RecyclerView.ViewHolder {

        public PaintingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the blank filler row (type 1005) that follows the no-data prompt when the sample list
     * is empty.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class NoDataHolder extends RecyclerView.ViewHolder {
        private TextView promptView;

        public NoDataHolder(View itemView) {
            super(itemView);
            promptView = ((TextView) itemView.findViewById(R.id.nulldataPrompt0));
        }

        /**
         * When noData is false the prompt is set to nulldataPrompt0. When it is true, the text
         * from the layout is kept. onBindViewHolder may replace the text afterwards.
         */
        public void bind() {
            if (noData == true) {
            } else {
                promptView.setText(activity.getResources().getString(R.string.nulldataPrompt0));
            }
        }
    }

    /**
     * Top summary card with a bar chart and the distance, duration and fuel totals. The chart is
     * styled once here, and each bind adjusts the visible range and refreshes the three texts.
     */
    public class MileageBarHolder extends ChartViewHolder {
        private TextView mileageView;
        private TextView timeView;
        private TextView spendView;

        public MileageBarHolder(View itemView) {
            super(itemView);
            ImageView mileage = ((ImageView) itemView.findViewById(R.id.iv_mileage));
            mileage.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_tour_mileage));
            ImageView time = ((ImageView) itemView.findViewById(R.id.iv_time));
            time.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_time));
            ImageView spend = ((ImageView) itemView.findViewById(R.id.iv_spend));
            spend.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_spend));
            barChart = (BarChart) itemView.findViewById(R.id.chart);
            mileageView = (TextView) itemView.findViewById(R.id.tv_mileage);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            spendView = (TextView) itemView.findViewById(R.id.tv_spend_money);
            // Styling runs before the axis setup below, so the shared range limits and animation
            // apply first and the per-holder colours are then set on top.
            styleBarChart(barChart);
            Typeface mTf = Typeface.createFromAsset(activity.getResources().getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(Color.argb(255, 0, 181, 207));
            xAxis.setDrawAxisLine(true);
            barChart.getLegend().setEnabled(false);
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            leftAxis.setLabelCount(5, false);
            leftAxis.setSpaceTop(15f);
            leftAxis.setTextColor(Color.argb(255, 0, 181, 207));
        }

        /**
         * The if-chain runs in order, so the smallest threshold that matches wins. 4 or 5 samples
         * show at least 2 bars, 3 samples at least 3, 2 samples at least 4, 0 or 1 samples at
         * least 5, and more than 5 samples at least 1.
         */
        public void bind() {
            if (tourSamples != null) {
                if (tourSamples.size() <= 5) {
                    barChart.setVisibleXRangeMinimum(2);
                }
                if (tourSamples.size() <= 3) {
                    barChart.setVisibleXRangeMinimum(3);
                }
                if (tourSamples.size() <= 2) {
                    barChart.setVisibleXRangeMinimum(4);
                }
                if (tourSamples.size() <= 1) {
                    barChart.setVisibleXRangeMinimum(5);
                }
                if (tourSamples.size() > 5) {
                    barChart.setVisibleXRangeMinimum(1);

                }
            }
            // These strings come from the last chart build, so a bind before any setData shows the
            // empty strings the fields start with.
            mileageView.setText(tripDistance);
            timeView.setText(tripDuration);
            spendView.setText(fuelTotal);
        }
    }

    /**
     * Top summary card with a line chart, used when defaultSlot is 1. Its progress bar reflects
     * searching as it was when the holder was created.
     */
    public class MileageLineHolder extends ChartViewHolder {
        private TextView mileageView;
        private TextView timeView;
        private TextView spendView;
        private ProgressBar LoadingPg;

        public MileageLineHolder(View itemView) {
            super(itemView);
            ImageView mileage = ((ImageView) itemView.findViewById(R.id.iv_mileage));
            mileage.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_tour_mileage));
            ImageView time = ((ImageView) itemView.findViewById(R.id.iv_time));
            time.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_time));
            ImageView spend = ((ImageView) itemView.findViewById(R.id.iv_spend));
            spend.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.status_spend));
            LoadingPg = (ProgressBar) itemView.findViewById(R.id.LoadingPg);
            // Set once, when the holder is created. A later rebind through notifyItemChanged does
            // not change the progress bar's visibility.
            if (searching == false) {
                LoadingPg.setVisibility(View.GONE);
            } else {
                LoadingPg.setVisibility(View.VISIBLE);
            }
            lineChart = (LineChart) itemView.findViewById(R.id.chart);
            mileageView = (TextView) itemView.findViewById(R.id.tv_mileage);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            spendView = (TextView) itemView.findViewById(R.id.tv_spend_money);
            lineChart.setDrawGridBackground(true);
            lineChart.getLegend().setEnabled(false);
            Typeface mTf = Typeface.createFromAsset(activity.getResources().getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(true);
            xAxis.setTextColor(Color.argb(255, 0, 181, 207));
            xAxis.setDrawAxisLine(true);
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            leftAxis.setLabelCount(5, false);
            leftAxis.setSpaceTop(15f);
            leftAxis.setTextColor(Color.argb(255, 0, 181, 207));
            lineChart.getAxisRight().setEnabled(false);
        }

        /**
         * Refreshes only the three summary texts. The chart data is applied separately by the
         * chart item's applyStyle in onBindViewHolder.
         */
        public void bind() {
            mileageView.setText(tripDistance);
            timeView.setText(tripDuration);
            spendView.setText(fuelTotal);
        }
    }

    /**
     * Fuel bar card. Its minimum visible range is set in onBindViewHolder, using the same
     * thresholds as MileageBarHolder.bind.
     */
    public class FuelBarHolder extends ChartViewHolder {
        private TextView tourItemTitle;
        private ProgressBar LoadingPg;

        public FuelBarHolder(View itemView) {
            super(itemView);
            barChart = (BarChart) itemView.findViewById(R.id.chart);
            tourItemTitle = (TextView) itemView.findViewById(R.id.tv_tour_item_tittle);
            LoadingPg = (ProgressBar) itemView.findViewById(R.id.LoadingPg);
            // Read once, when the holder is created, just as in MileageLineHolder.
            if (searching == false) {
                LoadingPg.setVisibility(View.GONE);
            } else {
                LoadingPg.setVisibility(View.VISIBLE);
            }
            styleBarChart(barChart);
            Typeface mTf = Typeface.createFromAsset(activity.getResources().getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(Color.argb(255, 142, 145, 189));
            xAxis.setDrawAxisLine(true);
            barChart.getLegend().setEnabled(false);
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            leftAxis.setLabelCount(5, false);
            leftAxis.setSpaceTop(15f);
            leftAxis.setTextColor(Color.argb(255, 142, 145, 189));
        }
    }

    /**
     * Fuel line card for row types that map to 1. It sets up only the axes and legend, because the
     * data comes from the chart item's applyStyle.
     */
    public class FuelLineHolder extends ChartViewHolder {
        private TextView tourItemTitle;

        public FuelLineHolder(View itemView) {
            super(itemView);
            lineChart = (LineChart) itemView.findViewById(R.id.chart);
            tourItemTitle = (TextView) itemView.findViewById(R.id.tv_tour_item_tittle);
            lineChart.setDrawGridBackground(true);
            lineChart.getLegend().setEnabled(false);
            Typeface mTf = Typeface.createFromAsset(activity.getResources().getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(mTf);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(Color.argb(255, 142, 145, 189));
            xAxis.setDrawAxisLine(true);
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setTypeface(mTf);
            leftAxis.setLabelCount(5, false);
            leftAxis.setSpaceTop(15f);
            leftAxis.setTextColor(Color.argb(255, 142, 145, 189));
            lineChart.getAxisRight().setEnabled(false);
        }
    }

    /**
     * Shows the four behaviour counters in the typeface loaded by setup.
     */
    public class DrivingBehaviorHolder extends RecyclerView.ViewHolder {
        private TextView rapidAccView;
        private TextView rapidDecView;
        private TextView rapidPackView;
        private TextView rapidFatigueView;

        public DrivingBehaviorHolder(View itemView) {
            super(itemView);
            rapidAccView = (TextView) itemView.findViewById(R.id.tv_rapid_acc);
            rapidDecView = (TextView) itemView.findViewById(R.id.tv_rapid_dec);
            rapidPackView = (TextView) itemView.findViewById(R.id.tv_rapid_pack_nostall);
            rapidFatigueView = (TextView) itemView.findViewById(R.id.tv_rapid_fatigue_driving);
            rapidAccView.setTypeface(typeface);
            rapidDecView.setTypeface(typeface);
            rapidPackView.setTypeface(typeface);
            rapidFatigueView.setTypeface(typeface);
        }

        /**
         * Shrinks the font as the count gets longer: 1 digit uses 40sp, 2 digits 35sp, and 3 or
         * more 30sp. For example, "7" is shown at 40sp and "128" at 30sp. An empty string counts
         * as short and uses 40sp.
         */
        public void bind() {
            if (urgentAcceText.length() >= 3) {
                rapidAccView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (urgentAcceText.length() >= 2 && urgentAcceText.length() < 3) {
                rapidAccView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                rapidAccView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }

            rapidAccView.setText(urgentAcceText);

            if (urgentDeceText.length() >= 3) {
                rapidDecView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (urgentDeceText.length() >= 2 && urgentDeceText.length() < 3) {
                rapidDecView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                rapidDecView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }

            rapidDecView.setText(urgentDeceText);

            if (idlingLongText.length() >= 3) {
                rapidPackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (idlingLongText.length() >= 2 && idlingLongText.length() < 3) {
                rapidPackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                rapidPackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }

            rapidPackView.setText(idlingLongText);

            if (tiredDriveText.length() >= 3) {
                rapidFatigueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (tiredDriveText.length() >= 2 && tiredDriveText.length() < 3) {
                rapidFatigueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                rapidFatigueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }

            rapidFatigueView.setText(tiredDriveText);
        }
    }

    /**
     * One holder layout is used for all three pies. bindType restyles it according to the list
     * position.
     */
    public class SpeedPieHolder extends ChartViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private TextView descView;
        private TextView freqView;
        private LinearLayout titleLayout;
        private RelativeLayout itemLayout;
        private LinearLayout labelsLayout;
        private View whiteView;

        public SpeedPieHolder(View itemView) {
            super(itemView);
            pieChart = (PieChart) itemView.findViewById(R.id.chart);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.ly_list_item);
            whiteView = itemView.findViewById(R.id.white_view);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ly_tour_item_tittle);
            titleView = (TextView) itemView.findViewById(R.id.tv_tour_item_tittle);
            iconView = (ImageView) itemView.findViewById(R.id.IV_speed_describe);
            descView = (TextView) itemView.findViewById(R.id.Tv_speed_describe);
            freqView = (TextView) itemView.findViewById(R.id.Tv_often_speed);
            labelsLayout = (LinearLayout) itemView.findViewById(R.id.rightLablely);
        }

        /**
         * The type is the list position that onBindViewHolder passes in: 1 is the time-span pie, 3
         * the fuel pie and 4 the speed pie. Any other value changes nothing. Each case also
         * rebuilds the side legend from labelCache, so that position's entry must already exist.
         */
        void bindType(int type) {
            switch (type) {
                case 1:
                    itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.tour_list_item));
                    titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.tour_list_item_time));
                    titleLayout.setVisibility(View.VISIBLE);
                    titleView.setText(activity.getResources().getString(R.string.tour_item_tittle_trip_time));
                    iconView.setVisibility(View.GONE);
                    String tourFrequencyDesc = activity.getResources().getString(R.string.tour_status_item_Peak_travel);
                    // The span makes the last character of tripCountText 14sp while the rest is
                    // shown at 30. For example, with a one-character unit after "12", only that
                    // unit is shown small.
                    Spannable ss1 = new SpannableString(tripCountText);
                    ss1.setSpan(new AbsoluteSizeSpan(ToastUtil.spToPx(activity, 14)), tripCountText.length() - 1, tripCountText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descView.setText(ss1);
                    descView.setTextSize(30);
                    descView.setTextColor(activity.getResources().getColor(R.color.tour_list_item_time));
                    freqView.setText(String.format(tourFrequencyDesc, timeSpanLabel));
                    ChartLabels chartLabels = labelCache.get(1);
                    // Old legend rows are removed first, because a recycled holder may still hold
                    // rows from an earlier bind or from another pie.
                    labelsLayout.removeAllViews();
                    for (int i = 0; i < chartLabels.colors.size(); i++) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        View mView = LayoutInflater.from(activity).inflate(
                                R.layout.item_lable, null);
                        TextView colorV = (TextView) mView.findViewById(R.id.tv_weight_color);
                        TextView weightV = (TextView) mView.findViewById(R.id.tv_weight);
                        colorV.setBackgroundColor(chartLabels.colors.get(i));
                        weightV.setText(chartLabels.labels.get(i));
                        mView.setLayoutParams(lp);
                        labelsLayout.addView(mView);
                    }
                    break;
                case 3:
                    whiteView.setVisibility(View.GONE);
                    itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.tour_list_item));
                    titleLayout.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    // The icon follows the fuel bucket picked by buildFuelShareChart. Any fuelDesc
                    // that does not match SpendFuelDesc1 to SpendFuelDesc4, including the initial
                    // empty string, falls through to the fuelspend5 icon.
                    if (fuelDesc.equals(activity.getResources().getString(R.string.SpendFuelDesc1))) {

                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.fuelspend1));
                    }
                    else if (fuelDesc.equals(activity.getResources().getString(R.string.SpendFuelDesc2))) {

                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.fuelspend2));
                    }
                    else if (fuelDesc.equals(activity.getResources().getString(R.string.SpendFuelDesc3))) {

                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.fuelspend3));
                    }
                    else if (fuelDesc.equals(activity.getResources().getString(R.string.SpendFuelDesc4))) {

                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.fuelspend4));
                    }
                    else {

                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.fuelspend5));
                    }
                    descView.setText(fuelDesc);
                    descView.setTextColor(activity.getResources().getColor(R.color.black));
                    String tourFuelDesc = activity.getResources().getString(R.string.tour_status_item_fuel_often);
                    freqView.setText(String.format(tourFuelDesc, fuelLabel));
                    freqView.setTextColor(activity.getResources().getColor(R.color.tour_status_fuel_tittle_bg));
                    ChartLabels chartLabels1 = labelCache.get(3);
                    labelsLayout.removeAllViews();
                    for (int i = 0; i < chartLabels1.colors.size(); i++) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        View mView = LayoutInflater.from(activity).inflate(
                                R.layout.item_lable, null);
                        TextView colorV = (TextView) mView.findViewById(R.id.tv_weight_color);
                        TextView weightV = (TextView) mView.findViewById(R.id.tv_weight);
                        colorV.setBackgroundColor(chartLabels1.colors.get(i));
                        weightV.setText(chartLabels1.labels.get(i));
                        mView.setLayoutParams(lp);
                        labelsLayout.addView(mView);
                    }
                    break;
                case 4:
                    itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.speedbk));
                    titleLayout.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    titleView.setText(activity.getResources().getString(R.string.tour_item_tittle_speed));
                    titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.tour_list_item_driving_behavior));
                    // As with fuel, the speed icon is chosen by matching speedDesc against the
                    // speedSpanDec resources, and anything unmatched uses speed6.
                    if (speedDesc.equals(activity.getResources().getString(R.string.speedSpanDec1))) {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed1));
                    }
                    else if (speedDesc.equals(activity.getResources().getString(R.string.speedSpanDec2))) {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed2));
                    }
                    else if (speedDesc.equals(activity.getResources().getString(R.string.speedSpanDec3))) {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed3));
                    }
                    else if (speedDesc.equals(activity.getResources().getString(R.string.speedSpanDec4))) {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed4));
                    }
                    else if (speedDesc.equals(activity.getResources().getString(R.string.speedSpanDec5))) {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed5));
                    }
                    else {
                        iconView.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.speed6));
                    }
                    descView.setTextColor(activity.getResources().getColor(R.color.black));
                    descView.setText("占比最高");
                    String tourFrequencyDesc1 = activity.getResources().getString(R.string.tour_item_often_speed);
                    freqView.setText(String.format(tourFrequencyDesc1, speedLabel));
                    freqView.setTextColor(activity.getResources().getColor(R.color.black));
                    ChartLabels chartLabels2 = labelCache.get(4);
                    labelsLayout.removeAllViews();
                    for (int i = 0; i < chartLabels2.colors.size(); i++) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        View mView = LayoutInflater.from(activity).inflate(
                                R.layout.item_lable, null);
                        TextView colorV = (TextView) mView.findViewById(R.id.tv_weight_color);
                        TextView weightV = (TextView) mView.findViewById(R.id.tv_weight);
                        colorV.setBackgroundColor(chartLabels2.colors.get(i));
                        weightV.setText(chartLabels2.labels.get(i));
                        mView.setLayoutParams(lp);
                        labelsLayout.addView(mView);
                    }
                    break;
            }
        }
    }

    /**
     * Maps list positions to card types and binds each card from the presenter's shared fields.
     * All its counts and types are read live from tourSamples and chartItems, so any change to
     * either must be followed by a notify call.
     */
    class TourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        private final Context context;

        public TourAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // An empty non-null sample list gives two rows: the prompt and a filler. Otherwise
            // there is one row per chart item plus one behaviour row, which is six rows after a
            // normal build.
            if ((tourSamples != null) && (tourSamples.size() <= 0)) {
                return 2;
            } else {
                return chartItems.size() + 1;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // These codes are checked first, so they override the chart-based types for an empty
            // list.
            if ((tourSamples != null) && (tourSamples.size() <= 0)) {
                if (position == 0)
                    return 1004;
                if (position == 1)
                    return 1005;
            }
            // Position 0 is the summary card: 1006 (line) for defaultSlot 1 and 1001 (bar)
            // otherwise. Position 2 is 1002 (fuel bar) unless defaultSlot is 30, in which case the
            // chart item's own type is used.
            if (position == 0) {
                if (VehicleManager.getInstance().defaultSlot == 1) {
                    return 1006;
                } else {
                    return 1001;
                }
            } else if (position == 2) {
                if (VehicleManager.getInstance().defaultSlot == 30) {
                    return chartItems.get(position).getType();
                } else {
                    return 1002;
                }
            } else if (position == chartItems.size()) {
                // The row just after the last chart item is the behaviour row, which is position 5
                // when there are five chart items.
                return 1003;
            } else if (position == chartItems.size() + 1) {
                return 1007;
            } else {
                return chartItems.get(position).getType();
            }
        }

        /**
         * Inflates the layout for a type code. Codes 2 and 1 come from the chart items' getType,
         * and 1001 to 1007 are the adapter's own codes. Any other code returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mHolder = null;
            switch (viewType) {
                case 2:
                    //饼状图
                    mHolder = new SpeedPieHolder(inflater.inflate(R.layout.list_item_speed_piechart, parent, false));
                    break;
                case 1:
                    //线型图
                    mHolder = new FuelLineHolder(inflater.inflate(R.layout.list_item_status_line_fuel, parent, false));
                    break;
                case 1001:
                    mHolder = new MileageBarHolder(inflater.inflate(R.layout.list_item_tour_status_gather, parent, false));
                    break;
                case 1006:
                    //日统计
                    mHolder = new MileageLineHolder(inflater.inflate(R.layout.list_item_tour_status_line_gather, parent, false));
                    break;
                case 1002:
                    mHolder = new FuelBarHolder(inflater.inflate(R.layout.list_item_status_fuel, parent, false));
                    break;
                case 1003:
                    mHolder = new DrivingBehaviorHolder(inflater.inflate(R.layout.list_item_tour_status_driving_behavior, parent, false));
                    break;
                case 1004:
                    mHolder = new NoDataHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item2, parent, false));
                    break;
                case 1005:
                    mHolder = new EmptyHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item3, parent, false));
                    break;
                case 1007: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_tittle_painting, parent, false);
                    mHolder = new PaintingHolder(itemView);
                }
                break;
            }
            return mHolder;
        }

        /**
         * Binds the data for the type of this position. Chart data is applied through the chart
         * item's applyStyle. For the bar and line cards this happens only when the item's getType
         * matches the holder (0 for bar, 1 for line).
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                // For pies, the position is both the key into labelCache and the selector for
                // bindType, so the pies must stay at positions 1, 3 and 4.
                case 2:
                    //饼状图
                    chartItems.get(position).applyStyle((SpeedPieHolder) holder, position);
                    ((SpeedPieHolder) holder).bindType(position);
                    break;
                case 1:
                    //线型图
                    chartItems.get(position).applyStyle((FuelLineHolder) holder, position);
                    break;
                // The getType guard keeps a line chart item from being applied to the bar summary
                // card, and the 1006 case below guards the other way round.
                case 1001:
                    //柱状图，最上面的统计图
                    if ((chartItems != null) && (chartItems.size() != 0) && (chartItems.get(position).getType() == 0))
                        chartItems.get(position).applyStyle((ChartViewHolder) holder, position);
                    ((MileageBarHolder) holder).bind();
                    break;
                case 1006:
                    //线状图，最上面的统计图
                    if ((chartItems != null) && (chartItems.size() != 0) && (chartItems.get(position).getType() == 1))
                        chartItems.get(position).applyStyle((ChartViewHolder) holder, position);
                    ((MileageLineHolder) holder).bind();
                    break;
                case 1002:
                    // The minimum visible range below follows the same threshold rules as
                    // MileageBarHolder.bind: the smallest matching threshold wins.
                    if ((chartItems != null) && (chartItems.size() != 0) && (chartItems.get(position).getType() == 0))
                        chartItems.get(position).applyStyle((FuelBarHolder) holder, position);
                    FuelBarHolder fuelBarHolder = (FuelBarHolder) holder;
                    if (tourSamples != null) {
                        if (tourSamples.size() <= 5) {
                            fuelBarHolder.barChart.setVisibleXRangeMinimum(2);
                        }
                        if (tourSamples.size() <= 3) {
                            fuelBarHolder.barChart.setVisibleXRangeMinimum(3);
                        }
                        if (tourSamples.size() <= 2) {
                            fuelBarHolder.barChart.setVisibleXRangeMinimum(4);
                        }
                        if (tourSamples.size() <= 1) {
                            fuelBarHolder.barChart.setVisibleXRangeMinimum(5);
                        }
                        if (tourSamples.size() > 5) {
                            fuelBarHolder.barChart.setVisibleXRangeMinimum(1);

                        }
                    }
                    break;
                case 1003:
                    //驾驶行为统计
                    ((DrivingBehaviorHolder) holder).bind();
                    break;
                case 1004:
                    //无驾程提醒
                    NoDataHolder noDataHolder = (NoDataHolder) holder;
                    // bind runs first so the holder's default text is set. A tourType of 0, or no
                    // logged-in user, then replaces it with nulldataPrompt; otherwise bind runs
                    // again with the same effect.
                    noDataHolder.bind();
                    if (tourType == 0 || !OLMgrCtrl.GetCtrl().IsLogined()) {
                        noDataHolder.promptView.setText(activity.getResources().getString(R.string.nulldataPrompt));
                    } else {
                        noDataHolder.bind();
                    }
                    break;
                case 1005:
                    //无数据
                    break;
            }
        }
    }

    /**
     * Builds one tall image made of the source bitmap followed by each card, then shares it.
     * onPreExecute creates and lays out a fresh holder for each row. The worker thread and
     * onProgressUpdate then pass bitmaps back and forth through pending until every row has been
     * drawn and the PNG has been written.
     */
    public class ShareBitmapTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private Canvas canvas;
        private Paint paint;
        private RecyclerView.ViewHolder firstHolder;
        private RecyclerView.ViewHolder secondHolder;
        private RecyclerView.ViewHolder thirdHolder;
        private RecyclerView.ViewHolder fourthHolder;
        private RecyclerView.ViewHolder fifthHolder;
        private RecyclerView.ViewHolder sixthHolder;
        private RecyclerView.ViewHolder seventhHolder;
        /**
         * The y offset on the target canvas where the next row is drawn. It grows by each drawn
         * row's height, so the rows stack without overlapping.
         */
        private int drawnHeight = 0;
        private int progressPercent = 0;
        /**
         * This Handler is created when the task is constructed, which shareTourStat does on the UI
         * thread, so the progress ticker runs there.
         */
        private Handler handler = new Handler();
        private RedrawTask redrawTask = new RedrawTask();
        /**
         * Set in onPostExecute to stop scheduleRedraw from posting again.
         */
        private boolean cancelled = false;
        private String filePath;
        private Bitmap target;
        private Bitmap pending;
        private Bitmap source;
        private String savedPath;
        private int childCount;
        /**
         * Which row onProgressUpdate captures next: 0 is the source bitmap, 1 to 7 are the seven
         * holders, and higher values capture nothing.
         */
        private int frameIndex;

        public ShareBitmapTask(Context ctx, Bitmap src) {
            context = ctx;
            savedPath = null;
            childCount = 0;
            target = null;
            pending = null;
            // The same file name is reused on every share, so each share overwrites the previous
            // image.
            filePath = StaticUtil.GetWorkPath(ctx) + "/shareBitmap.png";
            source = src;
        }

        /**
         * Runs on the UI thread. Every row is created, bound, measured at the RecyclerView's width
         * with unlimited height, and laid out. This lets the views be drawn without being
         * attached, and their measured heights give the size of the target bitmap.
         */
        @Override
        protected void onPreExecute() {
            // With six list rows this is 7. doInBackground saves the file once frameIndex passes
            // this value, which is after the source (0) and holders 1 to 7 are drawn and
            // frameIndex has reached 8.
            childCount = recyclerView.getAdapter().getItemCount() + 1;
            /*将所有childview画到view上*/
            if (VehicleManager.getInstance().defaultSlot == 1) {
                // The summary card is created with the same type that getItemViewType returns for
                // position 0 in this mode.
                firstHolder = adapter.createViewHolder(recyclerView, 1006);
                adapter.onBindViewHolder(firstHolder, 0);
                firstHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                firstHolder.itemView
                        .layout(0, 0, firstHolder.itemView.getMeasuredWidth(), firstHolder.itemView.getMeasuredHeight());
            } else {
                firstHolder = adapter.createViewHolder(recyclerView, 1001);
                adapter.onBindViewHolder(firstHolder, 0);
                firstHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                firstHolder.itemView
                        .layout(0, 0, firstHolder.itemView.getMeasuredWidth(), firstHolder.itemView.getMeasuredHeight());
            }
            // The time-span pie is created from its chart item's own type code and bound at
            // position 1, so bindType(1) fills in its legend.
            secondHolder = adapter.createViewHolder(recyclerView, chartItems.get(1).getType());
            adapter.onBindViewHolder(secondHolder, 1);
            secondHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            secondHolder.itemView
                    .layout(0, 0, secondHolder.itemView.getMeasuredWidth(), secondHolder.itemView.getMeasuredHeight());
            // Mirrors getItemViewType for position 2: defaultSlot 30 takes the chart item's type,
            // and every other mode uses the 1002 fuel bar.
            if (VehicleManager.getInstance().defaultSlot == 30) {
                thirdHolder = adapter.createViewHolder(recyclerView, chartItems.get(2).getType());
                adapter.onBindViewHolder(thirdHolder, 2);
                thirdHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                thirdHolder.itemView
                        .layout(0, 0, thirdHolder.itemView.getMeasuredWidth(), thirdHolder.itemView.getMeasuredHeight());
            } else {
                thirdHolder = adapter.createViewHolder(recyclerView, 1002);
                adapter.onBindViewHolder(thirdHolder, 2);
                thirdHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                thirdHolder.itemView
                        .layout(0, 0, thirdHolder.itemView.getMeasuredWidth(), thirdHolder.itemView.getMeasuredHeight());
            }
            fourthHolder = adapter.createViewHolder(recyclerView, chartItems.get(3).getType());
            adapter.onBindViewHolder(fourthHolder, 3);
            fourthHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fourthHolder.itemView
                    .layout(0, 0, fourthHolder.itemView.getMeasuredWidth(), fourthHolder.itemView.getMeasuredHeight());
            fifthHolder = adapter.createViewHolder(recyclerView, chartItems.get(4).getType());
            adapter.onBindViewHolder(fifthHolder, 4);
            fifthHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fifthHolder.itemView
                    .layout(0, 0, fifthHolder.itemView.getMeasuredWidth(), fifthHolder.itemView.getMeasuredHeight());
            // The behaviour row is bound at position 5, which is its list position after five
            // chart items.
            sixthHolder = adapter.createViewHolder(recyclerView, 1003);
            adapter.onBindViewHolder(sixthHolder, 5);
            sixthHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            sixthHolder.itemView
                    .layout(0, 0, sixthHolder.itemView.getMeasuredWidth(), sixthHolder.itemView.getMeasuredHeight());
            // The title-painting row is created but never bound, so it shows its layout's own
            // content.
            seventhHolder = recyclerView.getAdapter().createViewHolder(recyclerView, 1007);
            seventhHolder.itemView
                    .measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            seventhHolder.itemView
                    .layout(0, 0, seventhHolder.itemView.getMeasuredWidth(), seventhHolder.itemView.getMeasuredHeight());

            // The width comes from the source bitmap, while the rows were measured at the
            // RecyclerView's width, so a narrower source crops the rows on the right.
            int width = source.getWidth();
            int height = source.getHeight() + firstHolder.itemView.getMeasuredHeight()
                    + secondHolder.itemView.getMeasuredHeight() + thirdHolder.itemView.getMeasuredHeight()
                    + fourthHolder.itemView.getMeasuredHeight() + fifthHolder.itemView.getMeasuredHeight()
                    + sixthHolder.itemView.getMeasuredHeight() + seventhHolder.itemView.getMeasuredHeight();

            // RGB_565 uses two bytes per pixel, so 720 by 4000 pixels needs 5,760,000 bytes. The
            // format has no alpha channel.
            long byteCount = width * height * 2;
            target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            canvas = new Canvas(target);
            // The white fill shows through wherever a row's drawing cache has transparent areas.
            canvas.drawColor(Color.WHITE);
            paint = new Paint();


            // Starts the percentage ticker in the dialog title. It runs on the UI thread alongside
            // the worker and does not depend on how many rows have been drawn.
            scheduleRedraw();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls for the next captured row. The synchronized block below and the synchronized
            // onProgressUpdate share the task's monitor, so taking pending and advancing
            // frameIndex cannot interleave with the UI thread writing pending.
            while (true) {
                Bitmap frame;
                synchronized (this) {
                    frame = pending;
                    if (frame != null) {
                        pending = null;
                        // frameIndex moves together with taking the pending bitmap. The following
                        // onProgressUpdate then prepares the next row and never repeats one
                        // already on the canvas.
                        frameIndex++;
                    }
                }
                // A captured row is drawn and progress is published right away, so the UI thread
                // prepares the next row. Once nothing is pending and frameIndex is past
                // childCount, the target is written as a PNG.
                if (frame != null) {
                    canvas.drawBitmap(frame, 0, drawnHeight, paint);
                    drawnHeight += frame.getHeight();
                    publishProgress();
                    // Continuing skips the sleep, so the next publishProgress request is sent
                    // right after drawing.
                    continue;
                } else if (frameIndex > childCount) {

                    /* pengding被置为空后即为背景bitmap已经被绘制在了 canvas中，
                     保存图片*/
                    try {
                        File f = new File(filePath);
                        try {
                            FileOutputStream fos = new FileOutputStream(f);
                            long start = System.nanoTime();
                            try {
                                // PNG is lossless and ignores the quality value of 100. The stream
                                // is closed in finally even if compress throws.
                                if (target.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                    fos.flush();
                                }
                            } finally {
                                fos.close();
                            }
                            long end = System.nanoTime();
                            long spendtime = end - start;

                            savedPath = f.toString();
                        } catch (FileNotFoundException e) {
                            savedPath = null;
                            e.printStackTrace();
                        } catch (IOException e) {
                            savedPath = null;
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                        savedPath = null;
                    }
                    // The method returns true even when writing failed. In that case savedPath is
                    // null, and shareFile then sends a text/plain intent with no image.
                    return true;
                } else {
                    publishProgress();
                }

                try {
                    // The 500 ms sleep paces the polling, so each row waits at least one interval
                    // for the UI thread to capture it.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected synchronized void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, where the views' drawing caches are built. frameIndex 0 hands
            // over the source bitmap. Values 1 to 7 capture the matching holder's drawing cache,
            // and any higher value leaves pending null so the worker can finish.
            switch (frameIndex) {
                case 0:
                    pending = source;
                    break;
                case 1:
                    firstHolder.itemView.setDrawingCacheEnabled(true);
                    firstHolder.itemView.buildDrawingCache();
                    pending = firstHolder.itemView.getDrawingCache();
                    break;
                case 2:
                    secondHolder.itemView.setDrawingCacheEnabled(true);
                    secondHolder.itemView.buildDrawingCache();
                    pending = secondHolder.itemView.getDrawingCache();
                    break;
                case 3:
                    thirdHolder.itemView.setDrawingCacheEnabled(true);
                    thirdHolder.itemView.buildDrawingCache();
                    pending = thirdHolder.itemView.getDrawingCache();
                    break;
                case 4:
                    fourthHolder.itemView.setDrawingCacheEnabled(true);
                    fourthHolder.itemView.buildDrawingCache();
                    pending = fourthHolder.itemView.getDrawingCache();
                    break;
                case 5:
                    fifthHolder.itemView.setDrawingCacheEnabled(true);
                    fifthHolder.itemView.buildDrawingCache();
                    pending = fifthHolder.itemView.getDrawingCache();
                    break;
                case 6:
                    sixthHolder.itemView.setDrawingCacheEnabled(true);
                    sixthHolder.itemView.buildDrawingCache();
                    pending = sixthHolder.itemView.getDrawingCache();
                    break;
                // The title-painting row is measured and laid out again just before its cache is
                // built.
                case 7:
                    seventhHolder.itemView
                            .measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    seventhHolder.itemView
                            .layout(0, 0, seventhHolder.itemView.getMeasuredWidth(), seventhHolder.itemView.getMeasuredHeight());
                    seventhHolder.itemView.setDrawingCacheEnabled(true);
                    seventhHolder.itemView.buildDrawingCache();
                    pending = seventhHolder.itemView.getDrawingCache();
                    break;
            }
        }

        /**
         * Raises the percentage in the dialog title by one and schedules itself again after 200,
         * 400 or 600 ms, chosen from a random number mod 3; for example, 47 mod 3 is 2, giving 600
         * ms. It stops at 100 or once cancelled. The percentage does not follow frameIndex.
         */
        private void scheduleRedraw() {
            try {
                progressPercent++;
                progressDialog.setTitleText(activity.getResources()
                        .getString(R.string.creatShareBitmaping) + progressPercent + "%");
                int delay = 0;
                int per = (int) (Math.random() * 100);
                if (per % 3 == 0) {
                    delay = 200;
                } else if (per % 3 == 1) {
                    delay = 400;
                } else if (per % 3 == 2) {
                    delay = 600;
                }
                // Reposting stops at 100 even if the image is not finished yet, so the title can
                // stay at 100% while rows are still being drawn.
                if ((progressPercent < 100) && (!cancelled))
                    handler.postDelayed(redrawTask, delay);
            } catch (Exception e) {
                Log.v("HelpToursStat", e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is hidden before sharing starts, so it does not stay on screen behind the
            // share target.
            progressDialog.hide();
            // Setting cancelled stops the ticker from reposting itself now that the task has
            // finished.
            cancelled = true;
            if (success) {
                /*分享至第三方*/
                shareFile(savedPath);
            }
        }

        /**
         * Runnable posted by scheduleRedraw. It calls scheduleRedraw again, which keeps the ticker
         * going.
         */
        private class RedrawTask implements Runnable {

            @Override
            public void run() {
                scheduleRedraw();
            }
        }
    }

    /**
     * Receives download events. Only the finish event is used; picture updates are ignored.
     */
    class SearchCallback implements IOLSearchDelegate {
        @Override
        public void OnSearchFinished(int trip) {
            // Clearing the flag here affects only holders created afterwards, since the existing
            // progress bars were set when their holders were created.
            searching = false;
            RefreshThread rt = new RefreshThread();
            rt.start();
        }

        @Override
        public void OnSearchPicUpdate(int trip, boolean is) {
        }
    }

    /**
     * Posts the refresh message from a worker thread, and uiHandler then runs the chart rebuild on
     * its own looper thread.
     */
    class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            // A looper is prepared on this thread, but no loop is started. Sending a message only
            // needs the target handler, whose looper delivers it.
            Looper.prepare();
            uiHandler.obtainMessage(0, null).sendToTarget();
        }
    }

    /**
     * Parallel legend lists for one pie: colors.get(i) fills the swatch and labels.get(i) the text
     * of legend row i. The builders fill both lists in the same order as the slices.
     */
    class ChartLabels {
        private List<Integer> colors = new ArrayList<Integer>();
        private List<String> labels = new ArrayList<String>();
    }
}
