/*
 * Builds a settings screen as one RecyclerView whose rows are addressed purely by list position.
 * buildItems fills itemTitles with fixed titles, then one title per warn unit of the selected
 * vehicle, then four trailing titles, and derives the positions of the trailing rows from the warn
 * unit count. SettingAdapter asks getItemViewType which kind of row a position is and hands
 * binding to the matching holder. Switch rows read their state from OLMgrCtrl, OLDetecorCtrl or
 * SpeakController and write each toggle straight back. buildItems must run after warnMgr and
 * curVehicle are set, because every position check depends on the fields it computes.
 */
package com.telsano.playtour;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsano.audio.SpeakController;
import com.telsano.diag.net.SpeechManager;
import com.telsano.speech.XunfeiHelper;
import com.syrozo.OLDetecorCtrl;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_warn.OLMgrWarn;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarnUnitIdxInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetting extends ActivityChildBase {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; TYPE_ITEM is
     * the fallback that yields a switch row.
     */
    public static int TYPE_SECTION = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_INFO = 2;
    public static int TYPE_TTS = 3;

    /**
     * Fixed row positions; each must equal the index of its title in the order buildItems adds
     * titles, so inserting or reordering a title means shifting every constant after it.
     */
    private static int POS_HEADER_A = 0;
    private static int POS_SCREEN_LIGHT = 1;
    private static int POS_HEADER_B = 2;
    private static int POS_DATA_SYNC = 3;
    private static int POS_DATA_TOGGLE = 4;
    private static int POS_HEADER_C = 5;
    /**
     * Positions 6 and 7, between HEADER_C and HEADER_D, belong to POS_MERGE_TOUR and
     * POS_AUTO_SYNC, which are declared further down.
     */
    private static int POS_HEADER_D = 8;
    private static int POS_GPS = 9;
    private int POS_NAVI = 10;
    private int POS_OFFLINE_MAP = 11;
    private static int POS_HEADER_E = 12;
    private static int POS_WEATHER = 13;
    private static int POS_WASH_VEHICLE = 14;
    private static int POS_TRAFFIC_CONTROL = 15;

    private static int POS_HEADER_F = 16;
    private static int POS_ELECTRONIC_DOG = 17;
    private static int POS_ROAD_SOFT_EARLY = 18;
    private static int POS_HEADER_G = 19;
    /**
     * Row of the first warn-section switch; the per-unit warn rows start right after it at 21, so
     * the unit count moves every position computed in buildItems.
     */
    private static int POS_WARN_BASE = 20;

    /**
     * Holds the speech preferences that the switch rows at POS_DATA_SYNC, POS_DATA_TOGGLE,
     * POS_WARN_BASE and warnSectionEnd read and write.
     */
    private SpeakController settingsStore = null;

    private OLMgrCtrl ctrl = null;
    private OLMgrWarn warnMgr;
    /**
     * Position of the switch right after the last warn-unit row; it, switchTypePos, logItemPos and
     * protocolItemPos stay 0 until buildItems computes them.
     */
    private int warnSectionEnd;
    private OLUuid curVehicle;
    private int switchTypePos;
    private int logItemPos;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private int protocolItemPos;
    private int POS_MERGE_TOUR = 6;
    private int POS_AUTO_SYNC = 7;

    /**
     * Warn units of curVehicle in the order the manager reports them; entry j backs row
     * POS_WARN_BASE + 1 + j.
     */
    private List<OLWarnUnitIdxInfo> warnUnits = new ArrayList<>();
    /**
     * Title of every row in position order; its size is the adapter's item count.
     */
    private List<String> itemTitles = new ArrayList<>();
    private SettingCallback settingCallback = new SettingCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_setting_tittle);
        setSupportActionBar(toolbar);

        ctrl = OLMgrCtrl.GetCtrl();
        settingsStore = SpeakController.getInstance();

        warnMgr = OLMgrCtrl.GetCtrl().mMgrWarn;
        // Read once, so the warn rows show the units of the vehicle selected when the screen was
        // created.
        curVehicle = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter but still inside onCreate, so titles and computed positions are in
        // place before the list is laid out.
        buildItems();

        // Registered here and removed in onDestroy, so SpeechManager does not keep this callback,
        // which touches adapter, after the screen is gone.
        SpeechManager.getInstance().addListener(settingCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechManager.getInstance().removeListener(settingCallback);
    }

    /**
     * Collects the warn units first, because their count sets both the number of titles and the
     * trailing positions computed at the end.
     */
    public void buildItems() {
        warnUnits.clear();
        // Asks the manager for each unit index from 0 to count-1 of curVehicle and fills a fresh
        // info object for each index.
        for (int i = 0; i < warnMgr.GetUnitCntInVehicle(curVehicle); i++) {
            OLWarnUnitIdxInfo unitIdxInfo = new OLWarnUnitIdxInfo();
            warnMgr.GetUnitIdxInfoByUnitIdxInVehicle(i, curVehicle, unitIdxInfo);
            if (unitIdxInfo != null) {
                warnUnits.add(unitIdxInfo);
            }
        }

        itemTitles.add(getResources().getString(R.string.setting_item1));
        itemTitles.add(getResources().getString(R.string.setting_item2));
        itemTitles.add(getResources().getString(R.string.setting_item3));
        itemTitles.add(getResources().getString(R.string.setting_item4));
        itemTitles.add(getResources().getString(R.string.setting_item5));
        itemTitles.add(getResources().getString(R.string.setting_item21));
        itemTitles.add(getResources().getString(R.string.setting_item22));
        itemTitles.add(getResources().getString(R.string.setting_item23));
        itemTitles.add(getResources().getString(R.string.setting_item27));
        itemTitles.add(getResources().getString(R.string.setting_item25));
        itemTitles.add(getResources().getString(R.string.setting_item26));
        itemTitles.add(getResources().getString(R.string.VMOtherSetting_OfflineMap));
        itemTitles.add(getResources().getString(R.string.setting_item7));
        itemTitles.add(getResources().getString(R.string.setting_item8));
        itemTitles.add(getResources().getString(R.string.setting_item9));
        itemTitles.add(getResources().getString(R.string.setting_item10));
        itemTitles.add(getResources().getString(R.string.setting_item11));
        itemTitles.add(getResources().getString(R.string.setting_item12));
        itemTitles.add(getResources().getString(R.string.setting_item13));
        itemTitles.add(getResources().getString(R.string.setting_item14));
        itemTitles.add(getResources().getString(R.string.setting_item15));

        for (int j = 0; j < warnUnits.size(); j++) {
            OLWarnUnitIdxInfo unitIdxInfo = warnUnits.get(j);
            // A unit with a null or empty title gets the shared placeholder title, so the row
            // still shows text and the title count stays aligned with warnUnits.
            if (unitIdxInfo.title == null || unitIdxInfo.title.length() == 0) {
                itemTitles.add(getResources().getString(R.string.VMWarnNoTitleUnit));
            } else {
                itemTitles.add(unitIdxInfo.title);
            }
        }
        itemTitles.add(getResources().getString(R.string.setting_item16));
        itemTitles.add(getResources().getString(R.string.setting_item17));
        itemTitles.add(getResources().getString(R.string.setting_item18));

        itemTitles.add(getResources().getString(R.string.OBD_protocol_OFF));

        // Example with 3 warn units: their rows are 21 to 23, so warnSectionEnd = 20 + 3 + 1 = 24,
        // switchTypePos 25, logItemPos 26 and protocolItemPos 27, matching the indexes of the four
        // titles added last; itemTitles then holds 28 entries.
        warnSectionEnd = POS_WARN_BASE + warnUnits.size() + 1;
        switchTypePos = warnSectionEnd + 1;
        logItemPos = switchTypePos + 1;
        protocolItemPos = logItemPos + 1;
    }

    /**
     * Starts the launcher activity of an installed package. An unknown package name only prints
     * the NameNotFoundException and does nothing, and a package with no launcher activity also
     * does nothing.
     */
    private void launchApp(String packageName /* 包名 */) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            //通过getPackageManager()的queryIntentActivities方法遍历
            List<ResolveInfo> resolveinfoList = getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            // When the package has several launcher activities, the first one returned is used.
            ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                //packagename = 参数packname
                String packageName1 = resolveinfo.activityInfo.packageName;
                //这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
                String className = resolveinfo.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                // An explicit component targets exactly the resolved activity instead of letting
                // the system choose one.
                ComponentName cn = new ComponentName(packageName1, className);
                intent.setComponent(cn);
                startActivity(intent);
            }
        }
    }

    /**
     * Called by SpeechManager when it reports an app install or removal; it switches
     * SpeakController to mode 1 on install or mode 2 on removal, then rebinds every row.
     */
    public class SettingCallback implements SpeechManager.AppChangeListener {

        @Override
        public void onAppInstalled() {
            SpeakController.getInstance().switchMode(1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAppRemoved() {
            SpeakController.getInstance().switchMode(2);
            adapter.notifyDataSetChanged();
        }
    }

    //开关item
    class SwitchViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, descView;
        ControlSlidButton switchButton;

        /**
         * The description line starts hidden; bind shows it only for POS_GPS and POS_AUTO_SYNC.
         */
        public SwitchViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.descView = (TextView) v.findViewById(R.id.tv_desc);
            this.switchButton = (ControlSlidButton) v.findViewById(R.id.switch_id);

            descView.setVisibility(View.GONE);
        }

        /**
         * Sets the switch from the stored setting for this position, then attaches a listener that
         * writes toggles back. The listener is replaced on every bind because holders are recycled
         * across positions and each listener captures the position it was bound for. Every
         * position that getItemViewType treats as a switch has a branch here.
         */
        public void bind(final int position) {
            titleView.setText(itemTitles.get(position));
            // Hidden again on each bind, since a recycled holder may still show the GPS or
            // auto-sync description.
            descView.setVisibility(View.GONE);
            if (position == POS_SCREEN_LIGHT) {
                if (ctrl.SettingIsScreenLongLight()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_DATA_SYNC) {
                // Inverted: the switch is on when isVoiceOpen is false, and the listener stores
                // !checkState, so reading and writing agree.
                if (settingsStore.isVoiceOpen()) {
                    switchButton.setOff();
                } else {
                    switchButton.setOn();
                }
            } else if (position == POS_DATA_TOGGLE) {
                if (settingsStore.isTtsBackgroundVoice()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_GPS) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(getResources().getString(R.string.setting_item25_desc));
                if (ctrl.SettingIsUseDeviceGPS()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_AUTO_SYNC) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(getResources().getString(R.string.setting_item23_desc));
                if (ctrl.SettingIsEnableAutoSyncDeviceFile()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_WEATHER) {
                if (OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideWeather()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_WASH_VEHICLE) {
                if (OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideWashVehicle()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_TRAFFIC_CONTROL) {
                if (OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideTrafficControl()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_ELECTRONIC_DOG) {
                if (OLDetecorCtrl.GetCtrl().SettingIsEnableSGAEnableElectronicDog()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_ROAD_SOFT_EARLY) {
                if (OLDetecorCtrl.GetCtrl().SettingIsEnableSGAEnableRoadSoftEarly()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == POS_WARN_BASE) {
                if (settingsStore.isConnectTipOpen()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (position == warnSectionEnd) {
                if (settingsStore.isTtsTourFinishTipOpen()) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            } else if (warnSectionEnd > position && position > POS_WARN_BASE) {
                // Row 21 maps to warnUnits index 0. With 3 units, rows 21 to 23 map to 0 to 2, and
                // warnSectionEnd 24 is left out by the strict bound.
                OLWarnUnitIdxInfo unitIdxInfo = warnUnits.get((position - POS_WARN_BASE) - 1);
                if (OLMgrCtrl.GetCtrl().SettingIsWarnUnitGuide(unitIdxInfo.uuid)) {
                    switchButton.setOn();
                } else {
                    switchButton.setOff();
                }
            }
            switchButton.setOnStateChangedListener(new ControlSlidButton.OnStateChangedListener() {
                @Override
                public void onStateChanged(boolean checkState) {
                    if (position == POS_SCREEN_LIGHT) {
                        ctrl.SettingSetScreenLongLight(checkState);
                        if (checkState) {
                            // Besides saving the setting, applies or clears the keep-screen-on
                            // flag on this window at once.
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } else if (position == POS_DATA_SYNC) {
                        settingsStore.setVoiceOpen(!checkState);
                    } else if (position == POS_DATA_TOGGLE) {
                        settingsStore.setTtsBackgroundVoice(checkState);
                    } else if (position == POS_GPS) {
                        ctrl.SettingEnableUseDeviceGPS(checkState);
                    } else if (position == POS_AUTO_SYNC) {
                        ctrl.SettingEnableAutoSyncDeviceFile(checkState);
                    } else if (position == POS_WEATHER) {
                        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.setGuideWeather(checkState);
                    } else if (position == POS_WASH_VEHICLE) {
                        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.setGuideWashVehicle(checkState);
                    } else if (position == POS_TRAFFIC_CONTROL) {
                        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.setGuideTrafficControl(checkState);
                    } else if (position == POS_ELECTRONIC_DOG) {
                        OLDetecorCtrl.GetCtrl().SettingSetEnableSGAEnableElectronicDog(checkState);
                    } else if (position == POS_ROAD_SOFT_EARLY) {
                        OLDetecorCtrl.GetCtrl().SettingSetEnableSGAEnableRoadSoftEarly(checkState);
                    } else if (position == POS_WARN_BASE) {
                        // One switch sets three SpeakController tips together, while bind reads
                        // back only isConnectTipOpen.
                        settingsStore.setConnectTipOpen(checkState);
                        settingsStore.setTourFinishTipOpen(checkState);
                        settingsStore.setBgRunTipOpen(checkState);
                    } else if (position == warnSectionEnd) {
                        settingsStore.setTtsTourFinishTipOpen(checkState);
                    } else if (warnSectionEnd > position && position > POS_WARN_BASE) {
                        // Same index mapping as in bind: position minus POS_WARN_BASE minus 1.
                        OLWarnUnitIdxInfo unitIdxInfo = warnUnits.get((position - POS_WARN_BASE) - 1);
                        OLMgrCtrl.GetCtrl().SettingSetWarnUnitGuide(unitIdxInfo.uuid, checkState);
                    }
                }
            });
        }
    }

    /**
     * Speech engine row. When XunfeiHelper does not report the engine installed, the row shows a
     * download icon, and a click opens a confirm dialog whose confirm button starts
     * XunfeiHelper.download. Otherwise it shows an open icon, and a click launches the package
     * through launchApp.
     */
    class TtsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView titleView, displayView;
        ImageView arrowView;

        public TtsViewHolder(View v) {
            super(v);
            this.itemLayout = (LinearLayout) v.findViewById(R.id.ly_item);
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.displayView = (TextView) v.findViewById(R.id.tv_titleDisplay);
            this.arrowView = (ImageView) v.findViewById(R.id.iv_list_arrow);

            displayView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        }

        public void bind(final int position) {

            // Installation is checked at bind time for the text and icon, and again at click time
            // for the action, so each uses the state of its own moment.
            if (!XunfeiHelper.isInstalled()) {
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_download));
                titleView.setText(getResources().getString(R.string.setting_tts_tittle1));
                displayView.setText(getResources().getString(R.string.setting_tts_dec1));
            } else {
                titleView.setText(getResources().getString(R.string.setting_tts_tittle2));
                displayView.setText(getResources().getString(R.string.setting_tts_dec2));
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_in_new));
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!XunfeiHelper.isInstalled()) {
                        new SweetAlertDialog(ActivitySetting.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getResources().getString(R.string.app_name))
                                .setContentText(getResources().getString(R.string.setting_tts_loadxunfei))
                                .setCancelText(getResources().getString(
                                        R.string.navi_Location_dialog_cancel))
                                .setConfirmText(getResources().getString(R.string.btn_sure))
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                XunfeiHelper.download(ActivitySetting.this);
                                sDialog.cancel();
                            }
                        }).show();
                    } else {
                        launchApp("com.iflytek.vflynote");
                    }
                }
            });
        }
    }

    //信息item
    class InfoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView titleView;
        ImageView arrowView;

        /**
         * Navigation row with a right arrow; the arrow is set once here because it is the same for
         * every info row.
         */
        public InfoViewHolder(View v) {
            super(v);
            this.itemLayout = (LinearLayout) v.findViewById(R.id.ly_item);
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.arrowView = (ImageView) v.findViewById(R.id.iv_list_arrow);

            arrowView.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
            arrowView.setVisibility(View.VISIBLE);
        }

        /**
         * Each position that getItemViewType classes as TYPE_INFO (protocolItemPos, logItemPos,
         * POS_OFFLINE_MAP, POS_MERGE_TOUR, POS_NAVI) matches exactly one branch below, and each
         * branch opens its own activity on click.
         */
        public void bind(final int position) {
            titleView.setText(itemTitles.get(position));
            if (position == protocolItemPos) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this,
                                ActivityOtherOBDProtocol.class);
                        ActivitySetting.this.startActivity(intent);
                    }
                });
            }
            if (position == logItemPos) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this, ActivityOtherLog.class);
                        ActivitySetting.this.startActivity(intent);
                    }
                });
            }
            if (position == POS_OFFLINE_MAP) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this,
                                ActivityOtherOfflineMapMgr.class);
                        startActivity(intent);
                    }
                });
            }
            if (position == POS_MERGE_TOUR) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this,
                                ActivityOtherMergeTour.class);
                        startActivity(intent);
                    }
                });
            }
            if (position == POS_NAVI) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this,
                                ActivityNaviSetting.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    //分割线
    class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, descView;

        /**
         * Header rows show only their title; the description view stays hidden from construction
         * onward.
         */
        public SectionViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.descView = (TextView) v.findViewById(R.id.tv_desc);
            descView.setVisibility(View.GONE);

        }

        public void bind(int position) {
            titleView.setText(itemTitles.get(position));
        }
    }

    /**
     * Maps positions to row kinds and holders; it keeps no data of its own and reads itemTitles
     * and the activity's position fields.
     */
    class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public SettingAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any viewType other than section, info or TTS, which includes TYPE_ITEM, falls
            // through to a switch row.
            if (viewType == TYPE_SECTION) {
                return new SectionViewHolder(LayoutInflater.from(ActivitySetting.this)
                        .inflate(R.layout.list_section0, parent, false));
            } else if (viewType == TYPE_INFO) {
                return new InfoViewHolder(LayoutInflater.from(ActivitySetting.this)
                        .inflate(R.layout.list_item_info1, parent, false));
            } else if (viewType == TYPE_TTS) {
                return new TtsViewHolder(LayoutInflater.from(ActivitySetting.this)
                        .inflate(R.layout.list_item_tts, parent, false));
            }

            return new SwitchViewHolder(LayoutInflater.from(ActivitySetting.this)
                    .inflate(R.layout.list_item_switch, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts rely on getItemViewType giving the same answer here as when the holder was
            // created for this position's type.
            if (getItemViewType(position) == TYPE_SECTION) {
                ((SectionViewHolder) holder).bind(position);
            } else if (getItemViewType(position) == TYPE_INFO) {
                ((InfoViewHolder) holder).bind(position);
            } else if (getItemViewType(position) == TYPE_TTS) {
                ((TtsViewHolder) holder).bind(position);
            } else {
                ((SwitchViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The header positions plus switchTypePos are plain section rows; with 3 warn units,
            // switchTypePos is 25.
            if (position == POS_HEADER_D || position == POS_HEADER_C || position == POS_HEADER_A ||
                    position == POS_HEADER_B || position == POS_HEADER_D || position == POS_HEADER_E ||
                    position == POS_HEADER_F || position == POS_HEADER_G || position == switchTypePos) {
                return TYPE_SECTION;
            } else if (position == protocolItemPos
                    || position == POS_MERGE_TOUR || position == POS_OFFLINE_MAP
                    || position == logItemPos || position == POS_NAVI) {
                return TYPE_INFO;
            }
            // Every other position, including all warn-unit rows, is a switch.
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The count follows itemTitles, so it includes the warn-unit rows added in buildItems.
            return itemTitles.size();
        }
    }
}
