/*
 * Registers a new account from an account, password, confirmation and telephone form, and then
 * leads into vehicle registration. A tap on the register button validates the form, calls
 * RegisterAccount on the shared OLMgrCtrl and shows a non-cancellable spinner. Success is reported
 * through the global OnUserLoginedOnline callback, which opens vehicle registration. When that
 * returns, this screen finishes with RESULT_OK, which also closes the login screen that started
 * it. A static regState flag marks a pending registration and is consulted by the callbacks and by
 * onResume.
 */
package com.telsano.playtour;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

public class ActivityUserReg extends  ActivityChildBase implements IOLGobalDelegate {
    /**
     * The request code only needs to be distinct within this activity; it does not collide with
     * the codes the login screen uses.
     */
    private final int requestCodeVehicleReg = 100;
    /**
     * 1 while a registration started here awaits its callback, 0 otherwise. It is static and also
     * kept in the bundle under "mStatus".
     */
    private static int regState = 0;

    private ProgressDialog progressDialog = null;

    private EditText accountInput = null;
    private EditText passwordInput = null;
    private EditText confirmPasswordInput = null;
    private EditText telInput = null;
    private Button registerButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_reg);
        setupToolbar(toolbar);

        // 获取控件
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_pw);
        telInput = (EditText)findViewById(R.id.et_TVTel);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confpw);
        registerButton = (Button) findViewById(R.id.btn_reg);

        // Built once and hidden; it is shown during a pending registration and dismissed in
        // onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.VMUserRegRPTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setMessage(getResources().getString(R.string.VMUserRegRPDesc));// 设置提示信息
        progressDialog.setIcon(R.drawable.ic_launcher);// 设置提示的title的图标，默认是没有的
        progressDialog.setIndeterminate(true);// 设置进度条是否明确
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.hide();

        // 读取临时保存的
        if (savedInstanceState != null) {
            // Only the account, password and confirmation texts are saved and restored by this
            // activity's bundle code; the telephone text is not among them.
            accountInput.setText(savedInstanceState.getString("mETAccount"));
            passwordInput.setText(savedInstanceState.getString("mETPassword"));
            confirmPasswordInput.setText(savedInstanceState.getString("mETConfirmPassword"));
        }

        // Registration results arrive as global login events, so this listener must be in place
        // before the register button can be used.
        OLMgrCtrl.GetCtrl().AddListener(this);

        registerButton.setOnClickListener(new ActivityUserReg.RegisterAccountClickListener());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
            }
            break;

            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }


    protected void onResume() {
        super.onResume();
        // If registration was pending and the user is already logged in when the screen returns,
        // the flag is reset and the screen closes instead of waiting again. Otherwise the spinner
        // is shown again for the pending request.
        if (regState == 1) {
            if (OLMgrCtrl.GetCtrl().IsLogined()) {
                regState = 0;
                finish();
            }
            else {
                progressDialog.show();
            }
        }
        // Keep-screen-on follows the user setting while this screen is in front; onPause clears
        // it.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0); //强制隐藏键盘
        // Each field's window token is used, so the keyboard closes whichever field had focus.
        imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and the listener removed, so later login events no longer reach
        // this activity.
        progressDialog.dismiss();
        OLMgrCtrl.GetCtrl().RemoveListener(this);
    }


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mETAccount", accountInput.getText().toString());
        outState.putString("mETPassword", passwordInput.getText().toString());
        outState.putString("mETConfirmPassword", confirmPasswordInput.getText().toString());
        // Saves the pending flag with the form text; onRestoreInstanceState writes it back into
        // the static field.
        outState.putInt("mStatus", regState);
    }


    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        regState = savedInstanceState.getInt("mStatus");
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Whatever vehicle registration returns, this screen reports RESULT_OK. The login
            // screen started this one with its register code, so it then finishes as well.
            case requestCodeVehicleReg: {
               setResult(RESULT_OK, null);
               finish();
            }
            break;

            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only the Back key is intercepted; every other key goes to the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:{
                // On key down the screen closes with RESULT_CANCELED and a left-to-right slide,
                // the reverse of the slide used when it was opened. The method then returns true,
                // consuming the event. The matching key-up is passed to super.
                if (action == KeyEvent.ACTION_DOWN) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                    overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
                }
                else {
                    ret = super.dispatchKeyEvent(event);
                }
            }
            break;

            default:{
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }


    /**
     * Returns the first failing check's message, or null when all pass. The account and password
     * checks match the login screen's, and then the confirmation must be non-empty and identical
     * to the password. For example, "abc123" with a confirmation of "abc124" yields
     * ModifyPWInputError_SurePWRegule.
     */
    private String validateInput() {
        String err = null;

        String accountStr = accountInput.getText().toString();
        if (accountStr == null || accountStr.length() == 0) {
            err = getResources().getString(R.string.UserLoginInputError_AccountNull);
        }
        else if (!ToastUtil.isValidUsername(accountStr)) {
            err = getResources().getString(R.string.UserLoginInputError_AccountRegule);
        }
        else {
            String passwordStr = passwordInput.getText().toString();
            if (passwordStr == null || passwordStr.length() == 0) {
                err = getResources().getString(R.string.UserLoginInputError_PWNull);
            }
            else if (!ToastUtil.isValidPassword(passwordStr)) {
                err = getResources().getString(R.string.UserLoginInputError_PWRegule);
            }
            else {
                String confPasswordStr = confirmPasswordInput.getText().toString();
                if (confPasswordStr == null || confPasswordStr.length() == 0) {
                    err = getResources().getString(R.string.ModifyPWInputError_SurePWNull);
                }
                else if (passwordStr.compareTo(confPasswordStr) != 0) {
                    err = getResources().getString(R.string.ModifyPWInputError_SurePWRegule);
                }
            }
        }

        return err;
    }

    class RegisterAccountClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            String err = validateInput();
            if (err != null) {
                ToastUtil.showToastText(err, Toast.LENGTH_LONG);
            }
            else {
                // 执行注册
                OLUserSecondaryInfo secondaryInfo = new OLUserSecondaryInfo();
                // The telephone text is the only value set on the secondary info, and it goes into
                // the request as typed.
                secondaryInfo.tel = telInput.getText().toString();
                OLMgrCtrl.GetCtrl().RegisterAccount(accountInput.getText().toString(), passwordInput.getText().toString(), secondaryInfo);
                // Marks the registration as pending so the login callbacks act on it.
                regState = 1;
                progressDialog.show();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //回调函数
    // 在线登录
    @Override
    public void OnUserLoginedOnline(boolean isFirst, OLUserEncourageStatusInfo encourageStatusInfo) {
        // A successful registration is reported as an online login, so the new account is already
        // signed in when vehicle registration opens.
        if (regState == 1) {
            progressDialog.hide();
            // 转入指定车辆信息
            Intent intent = new Intent();
            intent.setClass(ActivityUserReg.this, ActivityVehicleReg.class);
            startActivityForResult(intent, requestCodeVehicleReg);
            // The flag is cleared after the vehicle screen is started, so a later online event
            // does nothing here.
            regState = 0;
        }
    }

    @Override
    public void OnUserLoginedFailed(int errCode) {
        if (regState == 1) {
            switch (errCode) {
                case -25: {
                    ToastUtil.showToastResId(R.string.OLI_Ret_Repeat_User_error, 1);
                }
                break;

                case -24: {
                    ToastUtil.showToastResId(R.string.OLI_Ret_PW_error, 1);
                }
                break;

                case -21: {
                    // For network and unknown errors, a non-empty message from
                    // OLMgrNet.LastErrorReg is shown in place of the generic text.
                    if (OLMgrNet.LastErrorReg != null && OLMgrNet.LastErrorReg.length() > 0) {
                        ToastUtil.showToastText(OLMgrNet.LastErrorReg, 1);
                    }
                    else {
                        ToastUtil.showToastResId(R.string.OLI_Ret_net_error, 1);
                    }
                }
                break;

                default: {
                    if (OLMgrNet.LastErrorReg != null && OLMgrNet.LastErrorReg.length() > 0) {
                        ToastUtil.showToastText(OLMgrNet.LastErrorReg, 1);
                    }
                    else {
                        ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
                    }
                }
                break;
            }
            // Every failure clears the pending flag and hides the spinner so the form can be
            // submitted again.
            regState = 0;
            progressDialog.hide();
        }
    }

    /**
     * This and the remaining callbacks are required by IOLGobalDelegate and do nothing on this
     * screen.
     */
    @Override
    public void OnUserOnline(OLUserEncourageStatusInfo encourageStatusInfo) {
    }

    @Override
    public void OnUserOffline() {
    }

    @Override
    public void OnUserLogout() {
    }

    @Override
    public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo encourageStatusInfo) {
    }

    @Override
    public void OnVehicleStatusUpdated(OLUuid vehicleUuid, OLConnectStatusContent newStatus) {
    }

    @Override
    public void OnVehicleFuelUpdate(OLUuid vehicleUuid) {
    }

    @Override
    public void OnVehicleDRUpdate(OLUuid vehicleUuid) {
    }

    @Override
    public void OnVehiclePosUpdate(OLUuid vehicleUuid) {
    }

    @Override
    public void OnVehicleMileageUpdate(OLUuid vehicleUuid) {
    }

    @Override
    public void OnVehicleDriveInfoUpdate(OLUuid vehicleUuid) {
    }

    @Override
    public void OnVehicleWarnUnitHappened(OLUuid vehicleUuid, OLUuid warnUnitUuid, OLWarningContent warnContent) {
    }

    @Override
    public void OnVehicleSelChanged() {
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
    public void OnEnterPause() {
    }

    @Override
    public void OnRemainSecondEnterPause(int remainSecond) {
    }

    @Override
    public void OnTourFinished(OLTourSample tourSample) {
    }

    @Override
    public void OnAutoDiagBegin(String error) {
    }

    @Override
    public void OnAutoDiagStep(String step, int kind) {
    }

    @Override
    public void OnAutoDiagFinish(int errdiagCode, OLUuid vehicleUuid) {
    }
}
