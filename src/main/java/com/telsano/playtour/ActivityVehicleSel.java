/*
 * Lists the user's stored vehicles and switches the current selection to a tapped row. Tapping the
 * already selected vehicle does nothing. If the current vehicle's connect status is non-zero, the
 * user must first confirm a disconnect. If the tapped vehicle has an empty btAddr, the user is
 * offered the device-search screen. Otherwise the switch starts at once. Disconnecting and
 * selecting run on worker threads that post messages 0 and 1 to VehicleHandler. The handler chains
 * a disconnect into a select and closes the screen after the select, while two LoadingDialogs
 * cover each wait. Rows are read from the user manager by position every time they are drawn.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.diag.net.SpeechManager;
import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.lang.ref.WeakReference;

/**
 * Description:车辆选择界面
 */
public class ActivityVehicleSel extends ActivityChildBase {

    /**
     * selectedUuid starts as the current selection and is replaced after a disconnect.
     * selectedVehicle is filled by the click handler and holds the clicked row. getView loads
     * each row into its own object.
     */
    private ListView vehicleList;
    /**
     * Read from the user manager once in onCreate. getView compares it with each row's uuid to
     * place the selected mark, and the click handler compares it to ignore taps on the current
     * vehicle.
     */
    private OLUuid selectedUuid;
    /**
     * Reused for every tap. The worker threads and VehicleHandler read its uuid after the tap that
     * filled it.
     */
    private OLVehicleInfo selectedVehicle = new OLVehicleInfo();

    /**
     * Request code for the device-search screen; onActivityResult matches it as the literal 103.
     */
    private final int requestCode = 103;

    /**
     * 车辆选择
     */
    VehicleHandler handler = new VehicleHandler(this);
    /**
     * Shown while DisconnectVehicleThread runs and hidden when message 0 arrives.
     */
    private LoadingDialog disconnectDialog = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_user_vehicle_sel);
        // 添加Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleSelViewController_title);
        setupToolbar(toolbar);
        // 取得已选择的车辆
        selectedUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
        // 获取控件
        vehicleList = (ListView) findViewById(R.id.list_vehicle);

        // Both dialogs are built once, made non-cancelable and kept hidden until a switch starts.
        // The showWaitDialog overrides check them before showing the base dialog.
        changeDialog = new LoadingDialog(this, ToastUtil.getStringRes(this, R.string.VMVehicleChangeDesc));
        changeDialog.setCancelable(false);
        changeDialog.hide();
        disconnectDialog = new LoadingDialog(this, ToastUtil.getStringRes(this, R.string.VMVehicleDisconnectPBDesc));
        disconnectDialog.setCancelable(false);
        disconnectDialog.hide();

        adapter = new VehicleListAdapter(this);
        vehicleList.setAdapter(adapter);
        vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Loads the tapped row by position, the same index getView uses to draw it.
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(position, selectedVehicle);
                // Only a tap on a different vehicle continues; a tap on the selected vehicle
                // changes nothing.
                if (!selectedUuid.IsEqual(selectedVehicle.uuid)) {
                    // A non-zero status for the current vehicle means it must be disconnected
                    // first. The confirm button starts DisconnectVehicleThread, whose message 0
                    // then starts the select step.
                    if (OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(selectedUuid) != 0) {
                        new AlertDialog.Builder(ActivityVehicleSel.this)
                                .setTitle(R.string.app_name)
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.VMVehicleDisConnectTishi))
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.btn_sure),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                disconnectDialog.show();
                                                new DisconnectVehicleThread().start();
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(
                                        getResources().getString(
                                                R.string.btn_cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                dialog.cancel();
                                            }
                                        }).show();
                    } else {
                        // When nothing is connected, a vehicle with an empty btAddr is not
                        // selected. Instead the user may open device search with that vehicle's
                        // uuid, and a RESULT_OK from there finishes this screen.
                        if (selectedVehicle.deviceInfo.btAddr == null || selectedVehicle.deviceInfo.btAddr.length() == 0) {
                            new AlertDialog.Builder(ActivityVehicleSel.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(
                                            ToastUtil.getStringRes(ActivityVehicleSel.this, R.string.VMVehicleNoBindConnectTishi))
                                    .setIcon(R.drawable.ic_launcher)
                                    .setPositiveButton(
                                            getResources().getString(
                                                    R.string.btn_sure),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    dialog.cancel();
                                                    Intent intent = new Intent();
                                                    intent.setClass(ActivityVehicleSel.this, ActivityVehicleDeviceSearch.class);
                                                    intent.putExtra("ReqParamVehicleUuidKey",
                                                            selectedVehicle.uuid);
                                                    startActivityForResult(intent, requestCode);
                                                }
                                            })
                                    .setNegativeButton(
                                            getResources().getString(
                                                    R.string.btn_cancel),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                        } else {
                            // Direct switch: the change dialog stays up until message 1 arrives.
                            changeDialog.show();
                            new SelectVehicleThread().start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Belongs to this instance. The static handler reaches it through the activity reference.
     */
    private LoadingDialog changeDialog = null;

    /**
     * Holds a row's views on its tag, so a recycled row skips the findViewById lookups.
     */
    public final class VehicleViewHolder {
        ImageView vehicleArrow;
        TextView selectedMark;
        TextView titleText;
        TextView numberText;
        ImageView typeImage;
        TextView typeText;
        TextView otherText;
        TextView statusText;
    }

    // 车辆列表
    private VehicleListAdapter adapter;

    /**
     * 车辆列表Adapter
     */
    public class VehicleListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public VehicleListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * One row layout only, so any recycled view can be reused for any position.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleViewHolder holder;
            // Views are inflated and looked up only for a new row. The arrow is hidden once here
            // and stays hidden when the row is reused.
            if (convertView == null) {
                holder = new VehicleViewHolder();
                convertView = inflater.inflate(R.layout.list_item_vehicle, null);
                holder.vehicleArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.selectedMark = (TextView) convertView
                        .findViewById(R.id.tv_seled);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tv_vehicle_title);
                holder.numberText = (TextView) convertView
                        .findViewById(R.id.tv_vehicle_number);
                holder.typeImage = (ImageView) convertView.findViewById(R.id.iv_vehicle_type);
                holder.typeText = (TextView) convertView
                        .findViewById(R.id.tv_vehicle_type);
                holder.otherText = (TextView) convertView
                        .findViewById(R.id.tv_vehicle_other);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.tv_vehicle_status);
                convertView.setTag(holder);
                holder.vehicleArrow.setVisibility(View.INVISIBLE);
            } else {
                holder = (VehicleViewHolder) convertView.getTag();
            }
            // Loads this row's data into a local object, leaving the shared selectedVehicle alone.
            OLVehicleInfo selectedVehicle = new OLVehicleInfo();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(position, selectedVehicle);
            // The mark shows only on the row whose uuid equals selectedUuid; a null selectedUuid
            // marks no row.
            if (selectedUuid != null && selectedUuid.IsEqual(selectedVehicle.uuid)) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
            }
            String titleFormat = ToastUtil.getStringRes(ActivityVehicleSel.this,
                    R.string.VehicleDefTitleFormat);
            // Row titles are numbered from 1, so position 0 formats the title with 1.
            holder.titleText.setText(String.format(titleFormat, position + 1));
            if (selectedVehicle.baseInfo.vehicleID != null && selectedVehicle.baseInfo.vehicleID.length() > 0)
                holder.numberText.setText(selectedVehicle.baseInfo.vehicleID);
            else
                holder.numberText.setText(R.string.NoVehicleNumber);
            // Type 0 hides the brand image. Otherwise a brand id derived from the type selects a
            // picture file, and an empty path clears the image so a recycled row does not keep the
            // previous vehicle's picture.
            if (selectedVehicle.baseInfo.vehicleType == 0)
                holder.typeImage.setVisibility(View.INVISIBLE);
            else {
                holder.typeImage.setVisibility(View.VISIBLE);
                int brandId = StaticUtil.VehicleTypeGetBrandID(selectedVehicle.baseInfo.vehicleType);
                OLVehicleType vehicleType = new OLVehicleType();
                OLMgrCtrl.GetCtrl().GetVehicleTypeBrandById(brandId, vehicleType);
                if (vehicleType.picFilePath != null && !vehicleType.picFilePath.equals(""))
                    holder.typeImage.setImageBitmap(ToastUtil.loadBitmapFromFile(vehicleType.picFilePath));
                else
                    holder.typeImage.setImageDrawable(null);
            }
            holder.typeText.setText(ToastUtil.getVehicleTypeName(ActivityVehicleSel.this, selectedVehicle.baseInfo.vehicleType));
            // Joins the gear box name and vehicleED with four spaces; a vehicleED of 1.6f prints
            // as "1.6".
            holder.otherText.setText(
                    ToastUtil.getGearBoxKindName(ActivityVehicleSel.this, selectedVehicle.baseInfo.gearBoxKind)
                            + "    "
                            + Float.toString(selectedVehicle.baseInfo.vehicleED));
            // Connect status is queried only for rows whose device info is valid; other rows show
            // the unbound text.
            if (selectedVehicle.deviceInfo.isValid()) {
                int connectStatus = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(selectedVehicle.uuid);
                holder.statusText.setText(ToastUtil.getVehicleStatusText(ActivityVehicleSel.this, connectStatus));
            } else {
                holder.statusText.setText(R.string.VehicleDeviceUnbinded);
            }
            return convertView;
        }
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep the activity
     * reachable. A message that arrives after the activity has been collected is ignored.
     */
    static class VehicleHandler extends Handler {
        WeakReference<ActivityVehicleSel> activityRef;

        VehicleHandler(ActivityVehicleSel activity) {
            activityRef = new WeakReference<ActivityVehicleSel>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityVehicleSel activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 0 follows a finished disconnect. The tapped vehicle becomes
                    // selectedUuid, and a SelectVehicleThread completes the switch, which ends in
                    // message 1.
                    case 0:
                        activity.disconnectDialog.hide();

                        SpeechManager.getInstance().showPrompt(1,
                                activity.getResources().getString(R.string.DisConnected));
                        activity.selectedUuid = activity.selectedVehicle.uuid;
                        activity.new SelectVehicleThread().start();
                        break;
                    // Message 1 ends a switch. The selected uuid is passed to onChildResult in an
                    // intent, and the screen closes.
                    case 1:
                        activity.changeDialog.hide();
                        Intent intent = new Intent();
                        intent.putExtra("vehicleUuid", activity.selectedVehicle.uuid);
                        activity.onChildResult(RESULT_OK, intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * Selects the tapped vehicle, connects it and notifies the control of the changed selection,
     * in that order, on its own thread. It then posts message 1 to the handler.
     */
    final class SelectVehicleThread extends Thread {
        public SelectVehicleThread() {
            super();
        }

        public void run() {
            super.run();
            Looper.prepare();
            OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(selectedVehicle.uuid);
            OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
            OLMgrCtrl.GetCtrl().OnVehicleSelChanged();
            handler.obtainMessage(1, null).sendToTarget();
        }
    }

    /**
     * Disconnects the current vehicle, then selects the tapped one, and posts message 0 so the
     * handler starts the connect step.
     */
    final class DisconnectVehicleThread extends Thread {
        public DisconnectVehicleThread() {
            super();
        }

        public void run() {
            super.run();
            Looper.prepare();
            OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
            OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(selectedVehicle.uuid);
            handler.obtainMessage(0, null).sendToTarget();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_diag, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        // Home cancels with RESULT_CANCELED, the same as the back key in dispatchKeyEvent.
        if (item.getItemId() == android.R.id.home) {
            this.setResult(RESULT_CANCELED, null);
            finish();
        } else if (item.getItemId() == R.id.action_share) {

        } else {
            bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 子activity返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful device-search result, code 103, closes this screen; any other result
        // leaves the list shown.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clears the flag that onResume adds only when the long-light setting is on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both loading dialogs while the activity is destroyed.
        disconnectDialog.cancel();
        changeDialog.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Handles the back key's down event itself and returns true, so no further handling follows.
     * All other keys and events go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bResult = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    this.setResult(RESULT_CANCELED, null);
                    finish();
                    bResult = true;
                    break;
                }
                // other back-key actions fall through to the default handling
            default:
                bResult = super.dispatchKeyEvent(event);
                break;
        }
        return bResult;
    }

    /**
     * 子activity返回
     *
     * @param resultCode
     * @param data
     */
    public void onChildResult(int resultCode, Intent data) {
    }

    /**
     * The base wait dialog appears only when neither vehicle dialog is showing, with a null dialog
     * counted as not showing, so the dialogs do not stack. Any exception from the check or from
     * showing the dialog is ignored.
     */
    @Override
    public void showWaitDialog() {
        try {
            if ((changeDialog != null && !changeDialog.isShowing()) || changeDialog == null) {
                if ((disconnectDialog != null && !disconnectDialog.isShowing()) || disconnectDialog == null) {
                    super.showWaitDialog();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies the same rule as showWaitDialog() to the variant that takes a code.
     */
    @Override
    protected void showWaitDialog(int code) {
        try {
            if ((changeDialog != null && !changeDialog.isShowing()) || changeDialog == null) {
                if ((disconnectDialog != null && !disconnectDialog.isShowing()) || disconnectDialog == null) {
                    super.showWaitDialog(code);
                }
            }
        } catch (Exception ex) {
        }
    }
}
