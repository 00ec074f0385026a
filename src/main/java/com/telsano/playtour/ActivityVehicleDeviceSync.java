/*
 * Lets the user choose tour records stored on the current vehicle's device and either sync or
 * delete them through the user manager's device file operations, showing progress for each file.
 * onCreate ends any earlier operation, begins a new one for the selected vehicle and requests the
 * file stats, keeping a spinner dialog up until OnFileStatRecved hides it. Taps on list rows, the
 * select-all checkbox and the select button build slctedRecords. The sync and delete buttons pass
 * that selection to the manager, then count down one finish callback per file, blocking selection
 * through the operating flag and hiding the buttons until the count reaches zero. The adapter
 * reads every row straight from the manager, so each callback only needs notifyDataSetChanged.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.IOLDeviceFileOptDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLDeviceTourRecordIdx;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityVehicleDeviceSync extends ActivityChildBase implements
        IOLDeviceFileOptDelegate {

    private ListView fileListView;
    private Button syncButton;
    private Button deleteButton;
    private Button selectButton;
    private CheckBox selectAllCheckBox;
    private ProgressDialog progressDialog = null;
    private TextView totalStatText;
    /**
     * Records the user has picked, matched by recordId rather than by object identity, because
     * each tap or select-all builds fresh record objects from the manager.
     */
    private ArrayList<OLDeviceTourRecordIdx> slctedRecords = new ArrayList<>();
    /**
     * Scratch record reused by getView for every row and by the error callbacks to look up a file
     * name; Clear() is called before each fill in getView so fields from an earlier row don't
     * leak.
     */
    private OLDeviceTourRecordIdx tmpRecordIdx = new OLDeviceTourRecordIdx();
    FileListAdapter fileListAdapter = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    /**
     * Set by OnVehicleNotConnected and never reset here, so once the device drops, sync and delete
     * only show a toast for the rest of this screen's life.
     */
    private boolean deviceDisconnected = false;
    /**
     * True from a successful sync or delete request until its last finish callback; while set, row
     * taps and select-all are ignored and the stat line shows remaining time instead of the
     * selection total.
     */
    private boolean operating = false;
    /**
     * Callbacks still expected for the current delete; set to the selection size when the request
     * is accepted and decremented in OnSyncFileDeled.
     */
    private int operatingDeletingCount = 0;
    /**
     * Callbacks still expected for the current sync; decremented in OnSyncFileFinished, and
     * reaching zero restores the buttons.
     */
    private int operatingSyncingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle_device_sync);
        PlayTourApp.instance.addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_dervice_software_info);
        setupToolbar(toolbar);
        /** 同步 */
        syncButton = (Button) this.findViewById(R.id.btn_sync);
        /** 删除 */
        deleteButton = (Button) this.findViewById(R.id.btn_del);
        /** 全选 */
        selectButton = (Button) this.findViewById(R.id.btn_select);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_all);
        fileListView = (ListView) findViewById(R.id.list_file);
        totalStatText = (TextView) findViewById(R.id.tv_total_sync_stat);
        fileListAdapter = new FileListAdapter();
        fileListView.setAdapter(fileListAdapter);
        syncButton.setOnClickListener(new SyncClickListener());
        deleteButton.setOnClickListener(new DeleteClickListener());
        selectButton.setOnClickListener(new SelectAllClickListener());
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isSelected) {
                // Ignored while a sync or delete runs, because the selection was already handed to
                // the manager and cleared.
                if ( operating )
                    return;
                // Checking the box selects every listed file by copying each index from the
                // manager into a new record; unchecking empties the selection. The button label
                // flips so it always offers the opposite action.
                int count = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileCount();
                if (!isSelected) {
                    slctedRecords.clear();
                    selectButton.setText(R.string.VMVehicleDeviceFileAllSelect);
                } else {
                    slctedRecords.clear();
                    for (int i = 0;i < count;i++) {
                        OLDeviceTourRecordIdx rec = new OLDeviceTourRecordIdx();
                        OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileByIdx(i,rec);
                        slctedRecords.add(rec);
                    }
                    selectButton.setText(R.string.VMVehicleDeviceFileUnAllSelect);
                }
                fileListAdapter.notifyDataSetChanged();
                // false makes the stat line show the summed spend seconds of the new selection,
                // since nothing is running here.
                updateTotalStat(false);
            }
        });
        // Built hidden and shown only once the stat request below is accepted; OnFileStatRecved or
        // OnVehicleNotConnected hides it again.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(ToastUtil
                .getStringRes(this, R.string.VMVehicleSyncFileStatRPTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(ToastUtil
                .getStringRes(this, R.string.VMVehicleSyncFileStatRPDesc));
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.hide();
        // Ends any file operation left open before beginning a fresh one, then resets the run
        // state so a recreated screen starts unlocked.
        OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptEnd();
        deviceDisconnected = false;
        operating = false;
        operatingDeletingCount = 0;
        operatingSyncingCount = 0;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        // Looks up the currently selected vehicle and passes its device info to
        // DeviceFileOptBegin, registering this activity as the delegate for all later callbacks.
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), vehicle);
        if (!OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptBegin(this,vehicle.deviceInfo)) {
            ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
        } else {
            // If the stat request fails the session just opened is ended again, so no operation
            // stays open while the list stays empty.
            if (!OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptRecvStat()) {
                OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptEnd();
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
            } else {
                progressDialog.show();
            }
        }
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose status is 0, meaning not being synced or deleted, can be
                // toggled; tapping any other row just refreshes the stat line.
                if ( operating )
                    return;
                OLDeviceTourRecordIdx rec = new OLDeviceTourRecordIdx();
                OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileByIdx(position,rec);
                int status = OLMgrCtrl.GetCtrl().mMgrUser
                        .DeviceFileOptGetNeedSyncFileStatus(rec.recordId);
                if (status == 0) {
                    if (isRecordSelected(rec.recordId)) {
                        // isRecordSelected returned true, so this scan always stops on a matching
                        // recordId and the remove below never runs past the end.
                        int index = 0;
                        for (index = 0; index < slctedRecords
                                .size(); index++) {
                            if (slctedRecords.get(index).recordId == rec.recordId) {
                                break;
                            }
                        }
                        slctedRecords.remove(index);
                    } else {
                        slctedRecords.add(rec);
                    }
                    fileListAdapter.notifyDataSetChanged();
                }
                updateTotalStat(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Keeps the screen lit while this screen is in front if the user setting asks for it;
        // onPause always clears the flag again.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the device file session so the manager stops calling back into this destroyed
        // activity, then dismisses the dialog so it doesn't leak its window.
        OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptEnd();
        PlayTourApp.instance.removeActivity(this);
        progressDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the total line in one of three modes: bSynced shows the manager's total synced
     * seconds; a running operation shows its remaining seconds; otherwise the selected records'
     * spend seconds are summed.
     */
    private void updateTotalStat(boolean bSynced) {
        String s;
        if ( bSynced ) {
            int synced = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFilesSyncedSecond();
            s = ToastUtil.getStringRes(this, R.string.syncTotalStat1_title);
            s += this.formatDuration(synced);
            totalStatText.setText(s);
        }
        else {
            if ( operating) {
                int remain = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFilesRemainSecond();
                s = ToastUtil.getStringRes(this, R.string.syncTotalStat0_title);
                // Values above 10 are rounded to the nearest multiple of 5: 22 becomes 24 and then
                // 20, while 23 becomes 25 and stays 25. Values of 10 or less are shown exactly.
                if ( remain > 10 ) {
                    remain += 2;
                    remain = 5 * ( remain / 5);
                }
                s += this.formatDuration(remain);
                totalStatText.setText(s);
            }
            else {
                int total = 0;
                for (int i = 0; i < slctedRecords.size(); i++) {
                    OLDeviceTourRecordIdx t = slctedRecords.get(i);
                    total += t.gujiSpendSecond;
                }
                if ( total > 10 ) {
                    total += 2;
                    total = 5 * ( total / 5);
                }
                s = ToastUtil.getStringRes(this, R.string.syncTotalStat0_title);
                s += this.formatDuration(total);
                totalStatText.setText(s);
            }
        }
    }

    /**
     * Linear scan by recordId; reaching the end of the list without a break means no match. An
     * empty selection returns false at once.
     */
    private boolean isRecordSelected(int recId) {
        int i = 0;
        int count = slctedRecords.size();
        for (i = 0; i < count; i++) {
            if (slctedRecords.get(i).recordId == recId) {
                break;
            }
        }
        if (i == count) {
            return false;
        }
        return true;
    }

    /**
     * Splits seconds into minutes and remainder: 125 gives "2" + minute text + "5" + second text,
     * while 45 has no minute part and gives "45" + second text.
     */
    private String formatDuration(int second) {
        int s = second % 60;
        int m = second / 60;
        String r = "";
        if (m == 0) {
            r = String.format(Locale.getDefault(),"%d%s",s, ToastUtil.getStringRes(this, R.string.Second));
        } else {
            r = String.format(Locale.getDefault(),"%d%s%d%s",m, 
                    ToastUtil.getStringRes(this, R.string.Minite),s, ToastUtil.getStringRes(this, R.string.Second));
        }
        return r;
    }

    @Override
    public void OnFileStatRecved(int vihicleId) {
        progressDialog.hide();
        if (vihicleId == 0) {
            fileListAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToastResId(R.string.VMVehicleSyncFileNo, 1);
        }
    }

    @Override
    public void OnSyncFileProcStep(int recId, int proc) {
        fileListAdapter.notifyDataSetChanged();
        updateTotalStat(false);
    }

    @Override
    public void OnSyncFileFinished(int recId, int errCode) {
        // On error the file name is looked up by recordId into the shared scratch record so the
        // toast can name the file that failed.
        if ( errCode != 0 ) {
            OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileById(recId,tmpRecordIdx);
            String s = String.format(ToastUtil.getStringRes(this, R.string.VMVehicleSyncFileErrorFormat),tmpRecordIdx.fileName);
            ToastUtil.showToastText(s, 1);
        }
        operatingSyncingCount--;
        // The last expected callback unlocks selection, shows the final synced total and brings
        // the buttons back; earlier callbacks just refresh the remaining total.
        if ( operatingSyncingCount == 0 ) {
            operating = false;
            updateTotalStat(true);
            syncButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        }
        else {
            updateTotalStat(false);
        }
        // Drops the finished record from the selection if it is still there, so later actions
        // can't include it.
        int i = 0;
        for (i = 0; i < slctedRecords.size(); i++) {
            OLDeviceTourRecordIdx t = slctedRecords.get(i);
            if (recId == t.recordId) {
                slctedRecords.remove(i);
                break;
            }
        }
        fileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnVehicleNotConnected() {
        deviceDisconnected = true;
        progressDialog.hide();
        ToastUtil.showToastResId(R.string.VMVehicleDeviceDisconnectedNoSyncFile, 1);
    }

    @Override
    public void OnSyncFileDeled(int recId, int errCode) {
        if ( errCode != 0 ) {
            OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileById(recId,tmpRecordIdx);
            String s = String.format(ToastUtil.getStringRes(this, R.string.VMVehicleDelSyncFileErrorFormat),tmpRecordIdx.fileName);
            ToastUtil.showToastText(s, 1);
        }
        // Mirrors the sync path: the last delete callback unlocks selection and restores the
        // buttons, but the total line keeps the text set when the delete started.
        operatingDeletingCount--;
        if ( operatingDeletingCount == 0 ) {
            operating = false;
            syncButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        }
        int i = 0;
        for (i = 0; i < slctedRecords.size(); i++) {
            OLDeviceTourRecordIdx t = slctedRecords.get(i);
            if (recId == t.recordId) {
                slctedRecords.remove(i);
                break;
            }
        }
        fileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnSyncFileDeling(int recId) {
        fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts deleting the selected files. It does nothing when the selection is empty, and shows a
     * toast instead when the device has reported a disconnect.
     */
    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (deviceDisconnected) {
                ToastUtil.showToastResId(R.string.VMVehicleDeviceDisconnectedNoSyncFile, 1);
                return;
            }
            if (slctedRecords.size() <= 0) {
                return;
            }
            // The manager takes an array, so the selection is copied in order before the call.
            OLDeviceTourRecordIdx[] recs = new OLDeviceTourRecordIdx[slctedRecords.size()];
            for (int i = 0; i < slctedRecords.size(); i++) {
                recs[i] = slctedRecords.get(i);
            }
            if (OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptDelFiles(recs)) {
                operating = true;
                // The callback count must be taken from the selection before it is cleared, or the
                // countdown would start at zero.
                operatingDeletingCount = slctedRecords.size();
                slctedRecords.clear();
                fileListAdapter.notifyDataSetChanged();
                String s;
                // Only the title string is shown while deleting, with no duration after it.
                s = ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.syncTotalStat1_title);
                totalStatText.setText(s);
                syncButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
            }
            else {
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
            }
        }
    }

    /**
     * Toggles select-all based on the checkbox state. setChecked changes the state and so also
     * fires the checkbox listener from onCreate, which rebuilds the same selection and refreshes
     * the view a second time.
     */
    class SelectAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if ( operating )
                return;
            int count = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileCount();
            if (selectAllCheckBox.isChecked()) {
                slctedRecords.clear();
                selectAllCheckBox.setChecked(false);
                selectButton.setText(R.string.VMVehicleDeviceFileAllSelect);
            } else {
                slctedRecords.clear();
                for (int i = 0;i < count;i++) {
                    OLDeviceTourRecordIdx rec = new OLDeviceTourRecordIdx();
                    OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileByIdx(i,rec);
                    slctedRecords.add(rec);
                }
                selectAllCheckBox.setChecked(true);
                selectButton.setText(R.string.VMVehicleDeviceFileUnAllSelect);
            }
            fileListAdapter.notifyDataSetChanged();
            updateTotalStat(false);
        }
    }

    /**
     * Starts syncing the selected files with the same guards and array copy as the delete button;
     * the remaining time then appears through OnSyncFileProcStep.
     */
    class SyncClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (deviceDisconnected) {
                ToastUtil.showToastResId(R.string.VMVehicleDeviceDisconnectedNoSyncFile, 1);
                return;
            }
            if (slctedRecords.size() <= 0) {
                return;
            }
            OLDeviceTourRecordIdx[] recs = new OLDeviceTourRecordIdx[slctedRecords.size()];
            for (int i = 0; i < slctedRecords.size(); i++) {
                recs[i] = slctedRecords.get(i);
            }
            if (OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptSyncFiles(recs)) {
                operating = true;
                // Counted before the clear for the same reason as the delete path;
                // OnSyncFileFinished decrements it once per file.
                operatingSyncingCount = slctedRecords.size();
                slctedRecords.clear();
                fileListAdapter.notifyDataSetChanged();
                syncButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
            }
            else {
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
            }
        }
    }

    /**
     * Adapter with no cached data: the count and each row come from the manager on every call, so
     * any state change just needs notifyDataSetChanged.
     */
    public class FileListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FileListAdapter() {
            this.inflater = LayoutInflater.from(ActivityVehicleDeviceSync.this);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses one layout, so view recycling never has to pick between types.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows are fetched by index inside getView, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: a new row inflates its layout and caches its child views in
            // the tag, and a recycled row reuses them.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater
                        .inflate(R.layout.list_item_device_sync_file, null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.tv_status);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.rb_waiting);
                holder.selectedIcon = (ImageView) convertView
                        .findViewById(R.id.iv_seled);
                holder.timeTitleText = (TextView) convertView.findViewById(R.id.tv_time_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows may still carry a finished row's green text or another row's state, so
            // the visibility and color shared by all states are reset before the switch.
            holder.timeText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.BLACK);
            tmpRecordIdx.Clear();
            // A failed lookup for this index goes to the else branch, which blanks the row instead
            // of showing stale data.
            if (OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileByIdx(position,tmpRecordIdx)) {
                int status = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileStatus(tmpRecordIdx.recordId);
                int ratio = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileRatio(tmpRecordIdx.recordId);
                String title = dateFormat.format(tmpRecordIdx.beginTime);
                holder.titleText.setText(title);
                holder.timeText.setText(formatDuration(tmpRecordIdx.gujiSpendSecond));
                // Default time label with the recorded spend time; the finished and syncing states
                // below replace the time text.
                holder.timeTitleText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileTimeTitle0));
                // 0 normal / 1 prepareSync / 2 Syncing / 3 fin / 4 prepareDel / 5 deling
                switch ( status ) {
                case 0:
                    // Idle rows show only the selection mark, driven by the selection list so it
                    // survives scrolling and redraws.
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    if (!isRecordSelected(tmpRecordIdx.recordId)) {
                        holder.selectedIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileStatusSyncPrepare));
                    holder.selectedIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    // While syncing, the time column shows this file's remaining seconds and the
                    // bar shows the manager's ratio.
                    int remainSecond = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileRemainSecond(tmpRecordIdx.recordId);
                    holder.timeText.setText(formatDuration(remainSecond));
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileStatusSyncing));
                    holder.progressBar.setProgress(ratio);
                    holder.selectedIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    // Finished rows turn the status text green and switch the time column to the
                    // synced seconds with its own label.
                    holder.statusText.setTextColor(0xFF209020);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileStatusSyncFinish));
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.timeTitleText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileTimeTitle1));
                    int synced = OLMgrCtrl.GetCtrl().mMgrUser.DeviceFileOptGetNeedSyncFileSyncedSecond(tmpRecordIdx.recordId);
                    holder.timeText.setText(formatDuration(synced));
                    break;
                case 4:
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileStatusDelPrepare));
                    holder.selectedIcon.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setText(ToastUtil.getStringRes(ActivityVehicleDeviceSync.this, R.string.VMVehicleSyncFileStatusDeling));
                    holder.selectedIcon.setVisibility(View.GONE);
                    break;
                }
            }
            else {
                holder.statusText.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.titleText.setText("");
                holder.timeText.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    public final class ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public TextView statusText;
        public TextView timeTitleText;
        public ProgressBar progressBar;
        public ImageView selectedIcon;
    }

    @Override
    public void showWaitDialog() {
        try {
            if ( progressDialog != null) {
                if ( progressDialog.isShowing())
                    return;
            }
            super.showWaitDialog();
        } catch (Exception e) {}
    }

    @Override
    protected void showWaitDialog(int delay) {
        try {
            if ( progressDialog != null) {
                if ( progressDialog.isShowing())
                    return;
            }
            super.showWaitDialog(delay);
        } catch (Exception e) {}
    }
}
