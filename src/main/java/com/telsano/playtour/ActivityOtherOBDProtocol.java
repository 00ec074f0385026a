/*
 * Lets the user turn a stored OBD device protocol override on or off and pick one of nine
 * protocols, each shown as a row with its own check mark. onCreate binds the rows and marks, then
 * updateProtocolView loads the saved state from OLMgrCtrl into the switch, the list's visibility
 * and selectedProtocol. Taps on rows and on the switch change only the screen and
 * selectedProtocol. Nothing is written until the menu's done item is confirmed in a dialog. The
 * codes 1 to 9 in showProtocol, in ProtocolClickListener and in the stored setting must keep the
 * same row order, with 0 meaning no protocol.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zhy.android.percent.support.PercentRelativeLayout;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityOtherOBDProtocol extends ActivityChildBase {

    /**
     * Its on/off state decides at save time whether a protocol is stored at all. ToggleListener
     * keeps protocolLayout in step with it.
     */
    private ControlSlidButton switchButton;//是否启用obd协议
    private LinearLayout protocolLayout;//协议布局
    private PercentRelativeLayout itemPwm;
    private PercentRelativeLayout itemVpm;
    private PercentRelativeLayout itemIso9141;
    private PercentRelativeLayout itemKwp5Baud;
    private PercentRelativeLayout itemKwpFast;
    private PercentRelativeLayout itemCan11Bit500;
    private PercentRelativeLayout itemCan29Bit500;
    private PercentRelativeLayout itemCan11Bit250;
    private PercentRelativeLayout itemCan29Bit250;

    /**
     * Check marks, one per row. At most one is VISIBLE at a time, because both showProtocol and
     * ProtocolClickListener hide all nine before showing one.
     */
    private TextView checkPwm;
    private TextView checkVpm;
    private TextView checkIso9141;
    private TextView checkKwp5Baud;
    private TextView checkKwpFast;
    private TextView checkCan11Bit500;
    private TextView checkCan29Bit500;
    private TextView checkCan11Bit250;
    private TextView checkCan29Bit250;

    /**
     * Code of the chosen protocol: 1 to 9 as mapped in showProtocol, or 0 while nothing has been
     * loaded or tapped. It survives switch toggles, so turning the switch back on shows the last
     * choice again.
     */
    private int selectedProtocol = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_obd_protocol);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_OBD_protocol_tittle);
        setupToolbar(toolbar);

        switchButton = (ControlSlidButton) findViewById(R.id.switch_id);
        switchButton.setOnStateChangedListener(new ToggleListener());
        // Title and description are set once to the OFF strings and do not change when the switch
        // flips.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.OBD_protocol_OFF);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setText(R.string.OBD_protocol_OFF_Desc);
        protocolLayout = (LinearLayout) findViewById(R.id.ly_protocol);

        itemPwm = (PercentRelativeLayout) findViewById(R.id.ll_item_SAE_J1850_PWM);
        itemVpm = (PercentRelativeLayout) findViewById(R.id.ll_item_SAE_J1850_VPM);
        itemIso9141 = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_9141_2_5_BAUD_INIT);
        itemKwp5Baud = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_14230_4_KWP_5_BAUD_INIT);
        itemKwpFast = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_14230_4_KWP_FAST_INIT);
        itemCan11Bit500 = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_15765_4_CAN_11_BIT_ID_500KBAUD);
        itemCan29Bit500 = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_15765_4_CAN_29_BIT_ID_500KBAUD);
        itemCan11Bit250 = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_15765_4_CAN_11_BIT_ID_250KBAUD);
        itemCan29Bit250 = (PercentRelativeLayout) findViewById(R.id.ll_item_ISO_15765_4_CAN_29_BIT_ID_250KBAUD);

        checkPwm = (TextView) findViewById(R.id.tv_SAE_J1850_PWM);
        checkVpm = (TextView) findViewById(R.id.tv_seled_SAE_J1850_VPM);
        checkIso9141 = (TextView) findViewById(R.id.tv_seled_ISO_9141_2_5_BAUD_INIT);
        checkKwp5Baud = (TextView) findViewById(R.id.tv_seled_ISO_14230_4_KWP_5_BAUD_INIT);
        checkKwpFast = (TextView) findViewById(R.id.tv_seled_ISO_14230_4_KWP_FAST_INIT);
        checkCan11Bit500 = (TextView) findViewById(R.id.tv_seled_ISO_15765_4_CAN_11_BIT_ID_500KBAUD);
        checkCan29Bit500 = (TextView) findViewById(R.id.tv_seled_ISO_15765_4_CAN_29_BIT_ID_500KBAUD);
        checkCan11Bit250 = (TextView) findViewById(R.id.tv_seled_ISO_15765_4_CAN_11_BIT_ID_250KBAUD);
        checkCan29Bit250 = (TextView) findViewById(R.id.tv_seled_ISO_15765_4_CAN_29_BIT_ID_250KBAUD);

        // One shared listener serves all nine rows and tells them apart by view id.
        ProtocolClickListener protocolClickListener = new ProtocolClickListener();
        itemPwm.setOnClickListener(protocolClickListener);
        itemVpm.setOnClickListener(protocolClickListener);
        itemIso9141.setOnClickListener(protocolClickListener);
        itemKwp5Baud.setOnClickListener(protocolClickListener);
        itemKwpFast.setOnClickListener(protocolClickListener);
        itemCan11Bit500.setOnClickListener(protocolClickListener);
        itemCan29Bit500.setOnClickListener(protocolClickListener);
        itemCan11Bit250.setOnClickListener(protocolClickListener);
        itemCan29Bit250.setOnClickListener(protocolClickListener);

        // Runs last, after every view and listener is bound, because it touches switchButton,
        // protocolLayout and the check marks.
        updateProtocolView();
    }

    /**
     * 更新协议显示
     */
    public void updateProtocolView() {
        // When the override is enabled, the saved code is copied into selectedProtocol so that
        // later toggling and saving start from it. For example, a stored 4 marks the itemKwp5Baud
        // row. When it is disabled, the list is hidden and selectedProtocol keeps its current
        // value, which is 0 on a fresh screen.
        if (OLMgrCtrl.GetCtrl().SettingIsEnableObdDeviceTheProtocol()) {
            switchButton.setOn();
            protocolLayout.setVisibility(View.VISIBLE);
            selectedProtocol = OLMgrCtrl.GetCtrl().SettingGetEnabledObdDeviceTheProtocol();
            showProtocol(selectedProtocol);
        } else {
            switchButton.setOff();
            protocolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示传入协议
     */
    public void showProtocol(int protocol) {
        // Clears all nine marks first, so that moving from one code to another never leaves two
        // rows marked.
        checkPwm.setVisibility(View.INVISIBLE);
        checkVpm.setVisibility(View.INVISIBLE);
        checkIso9141.setVisibility(View.INVISIBLE);
        checkKwp5Baud.setVisibility(View.INVISIBLE);
        checkKwpFast.setVisibility(View.INVISIBLE);
        checkCan11Bit500.setVisibility(View.INVISIBLE);
        checkCan29Bit500.setVisibility(View.INVISIBLE);
        checkCan11Bit250.setVisibility(View.INVISIBLE);
        checkCan29Bit250.setVisibility(View.INVISIBLE);
        // Maps a code to its mark; for example, 6 shows checkCan11Bit500. 0, or any value outside
        // 1 to 9, falls to default and leaves every row unmarked.
        switch (protocol) {
            case 1:
                checkPwm.setVisibility(View.VISIBLE);
                break;
            case 2:
                checkVpm.setVisibility(View.VISIBLE);
                break;
            case 3:
                checkIso9141.setVisibility(View.VISIBLE);
                break;
            case 4:
                checkKwp5Baud.setVisibility(View.VISIBLE);
                break;
            case 5:
                checkKwpFast.setVisibility(View.VISIBLE);
                break;
            case 6:
                checkCan11Bit500.setVisibility(View.VISIBLE);
                break;
            case 7:
                checkCan29Bit500.setVisibility(View.VISIBLE);
                break;
            case 8:
                checkCan11Bit250.setVisibility(View.VISIBLE);
                break;
            case 9:
                checkCan29Bit250.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * The save dialog in onOptionsItemSelected is reached only through this menu's
     * action_done_black item.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_vehicle_edit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Only the done item saves. It first asks for confirmation, and nothing is written if the
        // dialog is cancelled.
        if (item.getItemId() == R.id.action_done_black) {
            //保存 加载弹框
            SweetAlertDialog dialog = new SweetAlertDialog(ActivityOtherOBDProtocol.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.OBD_protocol_save))
                    .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                    .setConfirmText(getResources().getString(R.string.btn_sure))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancel only closes the dialog. The screen keeps the unsaved switch
                            // state and selection.
                            sweetAlertDialog.cancel();
                        }
                    });

            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    // The switch decides what is written. When it is off, 0 is stored whatever
                    // selectedProtocol holds. When it is on and no item was ever tapped or loaded,
                    // selectedProtocol is still 0, and the setting is then stored as off.
                    if (switchButton.isChecked() && selectedProtocol != 0) {
                        OLMgrCtrl.GetCtrl().enableObdDeviceTheProtocol(true, selectedProtocol);
                    } else {
                        OLMgrCtrl.GetCtrl().enableObdDeviceTheProtocol(false, 0);
                    }

                    // The activity closes right after the write, so a confirmed save always leaves
                    // this screen.
                    finish();
                    sweetAlertDialog.cancel();
                }

            });
            dialog.show();
            result = true;
        } else {
            // Any other item goes to the base class's handling.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * switchButton状态变化监听器
     */
    class ToggleListener implements ControlSlidButton.OnStateChangedListener {

        @Override
        public void onStateChanged(boolean state) {
            // Turning the switch on shows the list with the mark for the code last held, so a
            // choice made before turning it off reappears. Turning it off only hides the list and
            // keeps selectedProtocol, which the save step then ignores and replaces with 0.
            if (state) {
                protocolLayout.setVisibility(View.VISIBLE);
                //显示协议
                showProtocol(selectedProtocol);
            } else {
                protocolLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records which row was tapped. It hides every mark, shows the tapped row's mark and sets
     * selectedProtocol to the matching code; for example, tapping the itemCan29Bit250 row sets 9.
     * The hiding mirrors showProtocol, and the codes must match its switch.
     */
    class ProtocolClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //默认都隐藏
            checkPwm.setVisibility(View.INVISIBLE);
            checkVpm.setVisibility(View.INVISIBLE);
            checkIso9141.setVisibility(View.INVISIBLE);
            checkKwp5Baud.setVisibility(View.INVISIBLE);
            checkKwpFast.setVisibility(View.INVISIBLE);
            checkCan11Bit500.setVisibility(View.INVISIBLE);
            checkCan29Bit500.setVisibility(View.INVISIBLE);
            checkCan11Bit250.setVisibility(View.INVISIBLE);
            checkCan29Bit250.setVisibility(View.INVISIBLE);
            // A view id not listed here hits default, which leaves all marks hidden but
            // selectedProtocol unchanged.
            switch (view.getId()) {
                case R.id.ll_item_SAE_J1850_PWM:
                    checkPwm.setVisibility(View.VISIBLE);
                    selectedProtocol = 1;
                    break;
                case R.id.ll_item_SAE_J1850_VPM:
                    checkVpm.setVisibility(View.VISIBLE);
                    selectedProtocol = 2;
                    break;
                case R.id.ll_item_ISO_9141_2_5_BAUD_INIT:
                    checkIso9141.setVisibility(View.VISIBLE);
                    selectedProtocol = 3;
                    break;
                case R.id.ll_item_ISO_14230_4_KWP_5_BAUD_INIT:
                    checkKwp5Baud.setVisibility(View.VISIBLE);
                    selectedProtocol = 4;
                    break;
                case R.id.ll_item_ISO_14230_4_KWP_FAST_INIT:
                    checkKwpFast.setVisibility(View.VISIBLE);
                    selectedProtocol = 5;
                    break;
                case R.id.ll_item_ISO_15765_4_CAN_11_BIT_ID_500KBAUD:
                    checkCan11Bit500.setVisibility(View.VISIBLE);
                    selectedProtocol = 6;
                    break;
                case R.id.ll_item_ISO_15765_4_CAN_29_BIT_ID_500KBAUD:
                    checkCan29Bit500.setVisibility(View.VISIBLE);
                    selectedProtocol = 7;
                    break;
                case R.id.ll_item_ISO_15765_4_CAN_11_BIT_ID_250KBAUD:
                    checkCan11Bit250.setVisibility(View.VISIBLE);
                    selectedProtocol = 8;
                    break;
                case R.id.ll_item_ISO_15765_4_CAN_29_BIT_ID_250KBAUD:
                    checkCan29Bit250.setVisibility(View.VISIBLE);
                    selectedProtocol = 9;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake while this activity is in front, but only when the long-light
        // setting is on. onPause clears the flag so that it does not outlast the visit.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
