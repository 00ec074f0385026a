/*
 * Shows one vehicle diagnosis report as a list: a header row with the time and the pass or fail
 * state, then one row per fault code, or a single pass row when the report has no codes.
 * loadReport fills four lists from the diagnosis manager, and the adapter reads them. When no
 * local report is open, loadReport tries to open one and otherwise starts a download, and
 * SearchDelegate reloads the list when that download ends. Buttons and exit keys start a new auto
 * check or clear the fault codes, and their results come back through AutoDiagListener and
 * ClearTCDelegate. onDestroy ends the download and report sessions.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsano.diag.net.VehicleManager;
import com.syrozo.obd_logic_frame.IOLDiagDelegate;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagReportInfo;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagTCInfo;
import com.syrozo.obd_logic_frame.mgr_diag.OLMgrDiag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityDiag extends ActivityChildBase {
    /**
     * View types: row 0 is always the header, and the pass row appears only at position 1 when the
     * report has no codes. Every other row is a fault row.
     */
    private final int TYPE_HEAD = 0;
    private final int TYPE_BREAKDOWN = 1;
    private final int TYPE_PASS = 2;

    /**
     * The rows are the header followed by reportTCs shifted down by one, so adapter position p
     * shows reportTCs.get(p - 1).
     */
    class DiagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view_group, int type) {
            if (type == TYPE_HEAD) {
                return new ReportViewHolder(LayoutInflater.from(ActivityDiag.this)
                        .inflate(R.layout.list_item_diag_head, view_group, false));
            } else if (type == TYPE_PASS) {
                return new PassReportViewHolder(LayoutInflater.from(ActivityDiag.this)
                        .inflate(R.layout.list_item_diag_pass_report, view_group, false));
            } else {
                return new FaultViewHolder(LayoutInflater.from(ActivityDiag.this)
                        .inflate(R.layout.list_item_diag_breakdown, view_group, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder view_holder, int location) {
            // Fault rows subtract one to skip the header. For example, with 3 codes, positions 1
            // to 3 bind reportTCs entries 0 to 2. The pass row gets no data.
            if (getItemViewType(location) == TYPE_HEAD) {
                ((ReportViewHolder) view_holder).bindReport();
            } else if(getItemViewType(location) == TYPE_PASS){
            } else {
                ((FaultViewHolder) view_holder).bindFault(location - 1);
            }
        }

        @Override
        public int getItemCount() {
            // With no codes the list still has 2 rows, the header and the pass row. With 4 codes
            // it has 5 rows, the header and one row per code.
            if(reportTCs.size() == 0){
                return 2;
            }else{
                return reportTCs.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Breakdown is the default, so any position other than 0 is a fault row unless the
            // code list is empty, in which case position 1 is the pass row.
            int type = TYPE_BREAKDOWN;
            if (position == 0) {
                type = TYPE_HEAD;
            } else if(reportTCs.size() == 0 && position == 1){
                type = TYPE_PASS;
            }

            return type;
        }

        class ReportViewHolder extends RecyclerView.ViewHolder {
            ImageView resultIcon;
            TextView timeText;
            TextView defectsDesc;
            TextView defectsCount;
            RelativeLayout notPassLayout;
            RelativeLayout passLayout;
            ImageView passIcon;
            /**
             * Holds the drawable the layout first gave passIcon. The no-report branch replaces
             * that image, so the OK branch puts this one back when the holder is bound again.
             */
            Drawable passIconDefault;

            public ReportViewHolder(View v) {
                super(v);
                resultIcon = (ImageView) v.findViewById(R.id.iv_DetectionResult);
                timeText = (TextView) v.findViewById(R.id.tv_DetectionTime);
                defectsDesc = (TextView) v.findViewById(R.id.tv_DefectsDescribe);
                defectsCount = (TextView) v.findViewById(R.id.tv_DefectsNumber);
                notPassLayout = (RelativeLayout)v.findViewById(R.id.ry_notPassTest);
                passLayout = (RelativeLayout)v.findViewById(R.id.ry_PassTest);
                passIcon = (ImageView) v.findViewById(R.id.Img_pass);
                passIconDefault = passIcon.getDrawable();
            }

            /**
             * Shows one of three states. No report: the time is hidden and a no-result image is
             * shown. A passing report: the pass block is shown. A failing report: the fail block
             * is shown with the fault count.
             */
            void bindReport() {
                if (reportInfo != null) {
                    // Formats reportInfo.beginTime to the minute and prefixes it with a fixed
                    // label.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timeText.setText("检测时间 " + sdf.format(reportInfo.beginTime) + "");
                    if (reportInfo.isOK) {
                        timeText.setVisibility(View.VISIBLE);
                        notPassLayout.setVisibility(View.GONE);
                        passLayout.setVisibility(View.VISIBLE);
                        passIcon.setImageDrawable(passIconDefault);
                        defectsDesc.setText(getResources().getString(R.string.passDetection));
                        resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.diag_regular));
                    } else {
                        timeText.setVisibility(View.VISIBLE);
                        notPassLayout.setVisibility(View.VISIBLE);
                        passLayout.setVisibility(View.GONE);
                        resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.diag_fault));
                        String format = getResources().getString(R.string.NoPassDetection);
                        int cnt = mgrDiag.GetRelModeReportItemCnt(0);
                        int failed_cnt = 0;
                        for (int i = 0; i < cnt; i++) {
                            if (!mgrDiag.GetRelModeReportItemValue(0, i).isOk) {
                                failed_cnt++;
                            }
                        }
                        // The count shown and the number put into the NoPassDetection format
                        // string both come from reportTCs, the mode 0 list that loadReport filled.
                        defectsCount.setText(reportTCs.size()+"");
                        defectsDesc.setText(String.format(format,reportTCs.size()));
                    }
                } else {
                    // reportInfo is null until loadReport succeeds, so this branch also covers a
                    // screen opened without a report id.
                    timeText.setVisibility(View.GONE);
                    notPassLayout.setVisibility(View.GONE);
                    passLayout.setVisibility(View.VISIBLE);
                    passIcon.setImageDrawable(getResources().getDrawable(R.drawable.diag_no_result2));
                    defectsDesc.setText(getResources().getString(R.string.passDetectionConnect));
                    resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.diag_no_result));
                }
            }
        }
        class PassReportViewHolder extends RecyclerView.ViewHolder {
            public PassReportViewHolder(View v) {
                super(v);

            }
        }
        class FaultViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView systemText;
            TextView codeText;
            TextView descText;

            public FaultViewHolder(View v) {
                super(v);

                icon = (ImageView) v.findViewById(R.id.iv_FaultType);
                codeText = (TextView) v.findViewById(R.id.tv_FaultCode);
                systemText = (TextView)v.findViewById(R.id.tv_FaultSystem);
                descText = (TextView)v.findViewById(R.id.tv_Faultescribe);
            }

            /**
             * The position passed in is already offset past the header. The row shows the base and
             * detail descriptions, and getFaultType picks the icon and the type label.
             */
            public void bindFault(int position) {
                OLDiagTCInfo tcinfo = reportTCs.get(position);
                systemText.setText(tcinfo.baseDesc);
                descText.setText("--" + tcinfo.detailDesc);

                String faultType = "";
                // getFaultType returns only 3, 6 or 8, so one of these cases always runs and the
                // label is set.
                switch (getFaultType(tcinfo)) {
                    case 3: {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.fault_code));
                        faultType = "故障码";
                        break;
                    }
                    case 6: {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.pending_fault_code));
                        faultType = "未决故障码";
                        break;
                    }
                    case 8: {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.persistent_fault_code));
                        faultType = "持久故障码";
                        break;
                    }
                }

                // The type label is placed directly before the code title with no separator.
                codeText.setText(faultType + tcinfo.codeTitle);
            }
        }
    }

    // Report modes: 3 confirmed, 6 pending, 8 permanent fault codes
    public int getFaultType(OLDiagTCInfo info) {
        // Matches on code value against the confirmed list first, then the pending list, then the
        // permanent list. A code found in more than one list gets the first match, so a code that
        // is both confirmed and pending shows as confirmed.
        for (int i = 0; i < confirmedTCs.size(); i++) {
            if (info.code == confirmedTCs.get(i).code) {
                return 3;
            }
        }

        for (int i = 0; i < pendingTCs.size(); i++) {
            if (info.code == pendingTCs.get(i).code) {
                return 6;
            }
        }

        for (int i = 0; i < permanentTCs.size(); i++) {
            if (info.code == permanentTCs.get(i).code) {
                return 8;
            }
        }

        // A code found in none of the three lists is treated as confirmed.
        return 3;
    }

    RecyclerView list;

    /**
     * Taken from the OLMgrCtrl singleton in onCreate. Every load, check and clear call in this
     * class goes through it.
     */
    protected OLMgrDiag mgrDiag;
    /**
     * Identifies the report to show. onCreate takes it from ToastUtil, and OnAutoDiagFinish
     * replaces it after each auto check.
     */
    OLUuid reqReportUuid;

    /**
     * The adapter reads the four lists below directly, so each change to them must be followed by
     * notifyDataSetChanged.
     */
    private DiagAdapter adapter = new DiagAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diag);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_diag_tittle);
        setSupportActionBar(toolbar);

        mgrDiag = OLMgrCtrl.GetCtrl().mMgrDiag;
        // Registered here and removed in onDestroy, so auto-check results only reach this screen
        // while it exists.
        OLMgrCtrl.GetCtrl().AddListener(autoDiagListener);
        reqReportUuid = ToastUtil.getReportVehicleUuid(this);

        // The clear and re-detect buttons run the same methods as exit keys 40 and 39.
        final RippleView clearUpFaultCodeButton = (RippleView) findViewById(R.id.rv_ClearUpFaultCode);
        final RippleView detectionAgainButton = (RippleView) findViewById(R.id.rv_DetectionAgain);
        final RippleView ckOpenButton = (RippleView)findViewById(R.id.rv_CKOpen);
        clearUpFaultCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFaultCodes();
            }
        });

        detectionAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoCheck();
            }
        });

        ckOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the target package is installed, this launches its launcher activity; if not,
                // it opens a download page with ACTION_VIEW.
                if (isPackageInstalled(ActivityDiag.this,"rocket.vehiclemgr.android.obd2")) {
                    PackageManager packageManager = getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("rocket.vehiclemgr.android.obd2");
                    // When the package has no launch intent, the click does nothing.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    }
                }else{
                    Uri uri = Uri.parse("http://download.example/a");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        list = (RecyclerView) findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DiagAdapter();
        list.setAdapter(adapter);

        // Without a report id nothing is loaded, so the list shows 2 rows: the no-result header
        // and the pass row.
        if (reqReportUuid != null) {
            loadReport();
        }
    }

    /**
     * Scans every installed package and compares names without regard to case, returning on the
     * first match.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++)
            if (packages.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        return false;
    }

    /**
     * All four lists are cleared first, so codes from an earlier report never mix with the new
     * one.
     */
    private void loadReport() {
        confirmedTCs.clear();
        pendingTCs.clear();
        permanentTCs.clear();
        reportTCs.clear();

        // A non-null result means a report session is open and its data can be read at once.
        reportInfo = mgrDiag.GetRelReportInfo();
        if (reportInfo != null) {
            int count = 0;

            // Modes 3, 6 and 8 fill the lists that getFaultType searches. Mode 0 fills reportTCs,
            // which sets the row count.
            count = mgrDiag.GetModeReportTCCount(3);
            for(int i = 0; i < count; i++)
            {
                OLDiagTCInfo info = mgrDiag.GetModeReportTCInfo(3, i);
                confirmedTCs.add(info);
            }

            count = mgrDiag.GetModeReportTCCount(6);
            for(int i = 0; i < count; i++)
            {
                OLDiagTCInfo info = mgrDiag.GetModeReportTCInfo(6, i);
                pendingTCs.add(info);
            }

            count = mgrDiag.GetModeReportTCCount(8);
            for(int i = 0; i < count; i++)
            {
                OLDiagTCInfo info = mgrDiag.GetModeReportTCInfo(8, i);
                permanentTCs.add(info);
            }

            // Mode 0 holds all fault codes of the report
            count = mgrDiag.GetModeReportTCCount(0);
            for(int i = 0; i < count; i++)
            {
                OLDiagTCInfo info = mgrDiag.GetModeReportTCInfo(0, i);
                reportTCs.add(info);
            }

            // The adapter is refreshed only after all four lists are filled, so it never sees a
            // partial report.
            adapter.notifyDataSetChanged();
        } else {
            // Any previous report session is closed before a new one is started.
            mgrDiag.EndRelReport();

            String obtoken = OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
            String rtoken = OLMgrCtrl.GetCtrl().GetUuidToString(reqReportUuid);
            // When at least one auto-diagnosis unit exists, the first one's uuid is used.
            // Otherwise autoDiagUuid keeps its current value.
            if (mgrDiag.GetAutoDiagUnitCnt() > 0) {
                autoDiagUuid = mgrDiag.GetAutoDiagUnitUuidByIdx(0);
            }
            String diagtoken = OLMgrCtrl.GetCtrl().GetUuidToString(autoDiagUuid);
            String vehitoken = OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());

            // If the report opens locally, calling loadReport again now finds report info and
            // fills the lists.
            boolean beginRet = mgrDiag.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), autoDiagUuid, reqReportUuid);
            if (beginRet) {
                loadReport();
            } else {
                // Any running download is ended before a new one starts. SearchDelegate gets the
                // result and opens the report when the download finishes.
                mgrDiag.EndDownloadReport();
                mgrDiag.BeginDownloadReport(reqReportUuid, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), autoDiagUuid, searchDelegate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any progress shown by a check or clear that is still running when the screen
        // closes.
        hideLoading();

        // Removes the listener and ends both sessions, so the manager does not keep calling into
        // or holding state for this screen.
        OLMgrCtrl.GetCtrl().RemoveListener(autoDiagListener);
        mgrDiag.EndDownloadReport();
        mgrDiag.EndRelReport();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ReqReportUuid", reqReportUuid);
    }

    protected void startAutoCheck() {
        // Checking needs a logged-in user and connection status 3. The loading view is shown only
        // if BeginAutoCheck accepts the request, and AutoDiagListener.OnAutoDiagFinish hides it.
        if (OLMgrCtrl.GetCtrl().IsLogined()) {
            int connStatus = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
            switch (connStatus) {
                // 3: vehicle connected
                case 3: {
                    boolean ret = mgrDiag.BeginAutoCheck();
                    if (ret) {
                        showLoading(R.string.checking);
                    }
                    break;
                }
                default: {
                    ToastUtil.showToastResId(R.string.VMDiagCheckNoVehicle, 0);
                }
            }
        } else {
            ToastUtil.showToastResId(R.string.NoOperator_DemoUser, 0);
        }
    }

    /**
     * Uses the same login and connection checks as startAutoCheck. The result arrives in
     * clearTCDelegate.OnDiagFinished.
     */
    void clearFaultCodes() {
        boolean isLogin = OLMgrCtrl.GetCtrl().IsLogined();
        if (isLogin) {
            int connectState = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
            switch (connectState) {
                case 3: {
                    // A false return means the clear never started, so a failure toast is shown
                    // and no loading view appears.
                    boolean ret = OLMgrCtrl.GetCtrl().mMgrDiag.BeginClearTC(clearTCDelegate);
                    if (!ret) {
                        ToastUtil.showToastResId(R.string.VMDiagClearTCFailed, 0);
                    } else {
                        showLoading(R.string.cleanUphitching);
                    }

                    break;
                }
                default: {
                    ToastUtil.showToastResId(R.string.VMDiagCheckNoVehicle, 0);
                    break;
                }
            }
        } else {
            ToastUtil.showToastResId(R.string.NoOperator_DemoUser, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_diag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The share item is consumed and does nothing else. Other items go
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_share) {

        } else {
            return super.onOptionsItemSelected(item); //需调用之类或者说父类的方法
        }

        return true;
    }

    @Override
    protected void handleExitKey(int key) {
        super.handleExitKey(key);
        // After the base class handles the key, key 39 starts an auto check and key 40 clears
        // fault codes.
        if (key == 39) {
            startAutoCheck();
        } else if (key == 40) {
            clearFaultCodes();
        }
    }

    /**
     * Null until a report session is open. bindReport uses null to choose the no-report state.
     */
    private OLDiagReportInfo reportInfo;

    /**
     * Filled only by loadReport: one list each for modes 3, 6 and 8, and reportTCs for mode 0.
     */
    private List<OLDiagTCInfo> confirmedTCs = new ArrayList<OLDiagTCInfo>();
    private List<OLDiagTCInfo> pendingTCs = new ArrayList<OLDiagTCInfo>();
    private List<OLDiagTCInfo> permanentTCs = new ArrayList<OLDiagTCInfo>();
    private List<OLDiagTCInfo> reportTCs = new ArrayList<OLDiagTCInfo>();

    /**
     * Gets the result of BeginClearTC and shows the loading view when the manager reports that
     * clearing has begun.
     */
    class ClearTCDelegate implements IOLDiagDelegate {

        @Override
        public void OnDiagModeDiagBegined(String token) {

        }


        @Override
        public void OnDiagFinished(int diagRet, OLUuid reportToken) {
            // The clear session is ended before the result is checked, whether it succeeded or
            // not.
            OLMgrCtrl.GetCtrl().mMgrDiag.EndClearTC();

            // On result 0 the report is reloaded, so the list shows the codes that are left after
            // clearing.
            if (diagRet == 0) {
                ToastUtil.showToastResId(R.string.VMDiagClearTCSuccess, 0);
                loadReport();
            } else {
                ToastUtil.showToastResId(R.string.VMDiagClearTCErrorTishi, 0);
            }
            // The loading view is hidden whatever the result, matching the showLoading in
            // clearFaultCodes and OnDiagTraceDiagBegin.
            hideLoading();
        }


        @Override
        public void OnDiagModeDiagStepd(String token, int step) {
        }


        @Override
        public void OnDiagTraceDiagBegin() {
            showLoading(R.string.cleanUphitching);
        }


        @Override
        public void OnDiagTraceDiagUpdate() {

        }

    }

    private ClearTCDelegate clearTCDelegate = new ClearTCDelegate();

    /**
     * Gets auto-check progress and the final result from the vehicle manager, and always passes
     * each event to the default listener first.
     */
    class AutoDiagListener extends VehicleManager.DefaultVehicleListener {

        @Override
        public void OnAutoDiagFinish(int diagRet, OLUuid reportToken) {
            super.OnAutoDiagFinish(diagRet, reportToken);
            // The new report token is stored even when the check failed, so later loads and
            // downloads use it.
            reqReportUuid = reportToken;
            if (diagRet == 0) {
                OLUuid retToken = new OLUuid();
                // On success the check unit and the old report session are ended before the new
                // report is opened, using the same local-then-download fallback as loadReport.
                mgrDiag.EndCheckUnit(false, retToken);
                mgrDiag.EndRelReport();

                boolean beginRet = mgrDiag.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), autoDiagUuid, reqReportUuid);
                if (beginRet) {
                    loadReport();
                } else {
                    mgrDiag.EndDownloadReport();
                    mgrDiag.BeginDownloadReport(reqReportUuid, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), autoDiagUuid, searchDelegate);
                }
            } else {
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
            }
            // Runs for both success and failure, closing the loading view that startAutoCheck
            // opened.
            hideLoading();
        }


        @Override
        public void OnAutoDiagStep(String token, int step) {
            super.OnAutoDiagStep(token, step);
            // The loading text shows the step token followed directly by the step number and a
            // percent sign.
            updateLoading("正在检测:" + token + step + "%");
        }


        @Override
        public void OnAutoDiagBegin(String token) {
            super.OnAutoDiagBegin(token);
        }

    }

    private AutoDiagListener autoDiagListener = new AutoDiagListener();

    /**
     * Finishes the download that loadReport or OnAutoDiagFinish started.
     */
    class SearchDelegate implements IOLSearchDelegate {

        @Override
        public void OnSearchPicUpdate(int step, boolean netOnly) {
        }

        @Override
        public void OnSearchFinished(int searchRet) {
            // Result 0 means the report is now available, so it is opened and loaded. Any other
            // result only shows a toast.
            switch (searchRet) {
                // -21: network error
                case -21: {
                    ToastUtil.showToastResId(R.string.OLI_Ret_net_error, 0);
                    break;
                }
                case 0: {
                    // The same end-then-begin order as loadReport. If the report still cannot be
                    // opened, an error toast is shown instead of starting another download.
                    mgrDiag.EndRelReport();

                    boolean beginRet = mgrDiag.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), autoDiagUuid, reqReportUuid);
                    if (beginRet) {
                        loadReport();
                    } else {
                        ToastUtil.showToastResId(R.string.OLI_Ret_error, 0);
                    }
                    break;
                }
                default: {
                    ToastUtil.showToastResId(R.string.OLI_Ret_failed, 0);
                    break;
                }
            }

            // The download session is ended after every result, so a later BeginDownloadReport
            // starts with no download open.
            mgrDiag.EndDownloadReport();
        }
    }

    private SearchDelegate searchDelegate = new SearchDelegate();
    /**
     * Starts as a new OLUuid. loadReport replaces it with the first auto-diagnosis unit's uuid
     * when one exists, and every begin-report and download call passes it.
     */
    OLUuid autoDiagUuid = new OLUuid();
}
