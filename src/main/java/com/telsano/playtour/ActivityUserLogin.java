/*
 * Signs a user in from a username and password form and then decides where to go next. A tap on
 * the login button checks the fields, calls LoginAccount on the shared OLMgrCtrl and shows a wait
 * dialog. The answer comes back through the global listener callbacks. On success the credentials
 * are saved and the first vehicle's base data is checked: complete data closes the screen with
 * RESULT_OK, incomplete data opens vehicle registration. Registration and vehicle registration are
 * started for a result, and their return also closes this screen.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

public class ActivityUserLogin extends  ActivityChildBase implements IOLGobalDelegate {
    private final int requestCodeRegister = 100;
    private final int requestCodeVehicleReg = 101;
    /**
     * 1 while a login started from this screen is waiting for its callback, 0 otherwise. It is
     * static, so it outlives a recreated instance and is shared by all instances. It is also
     * written to and read back from the instance bundle under "mStatus".
     */
    private static int loginState = 0;

    private Button loginButton = null;
    private EditText accountInput = null;
    private EditText passwordInput = null;

    private TextView registerText = null;
    private TextView resetPasswordText = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_Login);
        setupToolbar(toolbar);

        // 获取控件
        accountInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.btn_reg);
        resetPasswordText = (TextView) findViewById(R.id.tv_reset_pw);

        // 用户名和密码初始值，先读取已保存的
        accountInput.setText(ToastUtil.getSavedUsername(this));
        // The saved credentials are only the starting values; a bundle from a recreated instance
        // overrides them below.
        passwordInput.setText(ToastUtil.getSavedPassword(this));

        // 读取临时保存的
        if (savedInstanceState != null) {
            // Text the user typed before the activity was recreated wins over the stored
            // credentials.
            accountInput.setText(savedInstanceState.getString("mETAccount"));
            passwordInput.setText(savedInstanceState.getString("mETPassword"));
        }

        // Every login result arrives through this registration. It is paired with RemoveListener
        // in onDestroy, so callbacks stop once the screen is gone.
        OLMgrCtrl.GetCtrl().AddListener(this);

        loginButton.setOnClickListener(new ActivityUserLogin.LoginClickListener());
        registerText.setOnClickListener(new ActivityUserLogin.OpenRegisterClickListener());
        resetPasswordText.setOnClickListener(new ActivityUserLogin.ResetPasswordClickListener());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toolbar home button was handled here; other items are left to the
        // base class.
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


    @Override
    protected void onResume() {
        super.onResume();
        // The keep-screen-on flag is set only while the setting is enabled, and onPause clears it,
        // so it applies only while this screen is in front.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields are hidden separately because either one may hold the keyboard focus.
        imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0); //强制隐藏键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    protected void onDestroy() {
        super.onDestroy();
        // The wait dialog is dismissed before the screen goes away so it does not outlive the
        // activity.
        dismissWaitDialog();
        OLMgrCtrl.GetCtrl().RemoveListener(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Registration returns RESULT_OK only after the new account is logged in and its
            // vehicle is set, so this screen has nothing left to do.
            case requestCodeRegister: {// 注册
                if (resultCode == RESULT_OK) {
                    finish();
                }
            }
            break;

            case requestCodeVehicleReg:{// 指定车辆信息
                // This screen finishes whatever result code the vehicle screen returns, because
                // the login itself has already succeeded.
                finish();
            }
            break;

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mETAccount", accountInput.getText().toString());
        outState.putString("mETPassword", passwordInput.getText().toString());
        // Saves the pending-login flag along with the typed text; onRestoreInstanceState writes it
        // back into the static field.
        outState.putInt("mStatus", loginState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loginState = savedInstanceState.getInt("mStatus");
    }

    /**
     * Returns the first failing check's message, or null when every check passes. The checks run
     * in this order: empty account, account format, empty password, password format. For example,
     * an empty account yields the AccountNull text and the password is not examined.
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
        }

        return err;
    }

    /**
     * Opens the verification-code screen with no request code, so nothing that screen does affects
     * this one.
     */
    class ResetPasswordClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(ActivityUserLogin.this, ActivityUserVerCode.class);
            startActivity(intent);
        }
    }

    class OpenRegisterClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(ActivityUserLogin.this, ActivityUserReg.class);
            // The request code lets onActivityResult close this screen when registration reports
            // RESULT_OK.
            startActivityForResult(intent, requestCodeRegister);
            overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
        }
    }


    class LoginClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            String err = validateInput();
            if (err != null) {
                ToastUtil.showToastText(err, Toast.LENGTH_LONG);

            }
            else {
                // 执行登录
                OLMgrCtrl.GetCtrl().LoginAccount(accountInput.getText().toString(), passwordInput.getText().toString());
                // Marks the login as pending so the global callbacks act on it; callbacks that
                // arrive while this is 0 are ignored.
                loginState = 1;
                showWaitDialog(R.string.VMUserLoginRPDesc);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 回调函数
    @Override
    public void OnUserLoginedOnline(boolean isFirst, OLUserEncourageStatusInfo encourageStatusInfo) {
        // Acts only on a login this screen started, then clears the flag so a later online event
        // does nothing here.
        if (loginState == 1) {
            loginState = 0;
            dismissWaitDialog();
            // Credentials are stored only after a successful login; onCreate reads them back to
            // fill the fields next time.
            ToastUtil.saveLoginCredentials(ActivityUserLogin.this, accountInput.getText().toString(), passwordInput.getText().toString());
            // 检查车辆信息是否完整
            OLVehicleInfo vehicleInfo = new OLVehicleInfo();
            // Only the vehicle at index 0 is inspected; its data is copied into the freshly
            // created vehicleInfo.
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(0, vehicleInfo);
            boolean isVehicleBaseInfoOK = true;
            // A zero in any one of the five fields counts as incomplete. For example, a gasPrice
            // of 0 with the other four set still sends the user to vehicle registration.
            if (vehicleInfo.baseInfo.gasKind == 0
                 || vehicleInfo.baseInfo.gasPrice == 0
                 || vehicleInfo.baseInfo.gearBoxKind == 0
                 || vehicleInfo.baseInfo.vehicleED == 0
                 || vehicleInfo.baseInfo.vehicleType == 0
                    ) {
                isVehicleBaseInfoOK = false;
            }
            if (isVehicleBaseInfoOK) {
                // RESULT_OK tells the caller that the user is logged in with complete vehicle
                // data.
                setResult(RESULT_OK, null);
                finish();
            }
            else {
                // 提示补充完车辆信息
                ToastUtil.showToastResId(R.string.ImproveVehicleVnformation, 1);
                // 打开车辆注册
                Intent intent = new Intent();
                intent.setClass(ActivityUserLogin.this, ActivityVehicleReg.class);
                // When this returns, onActivityResult closes the login screen.
                startActivityForResult(intent, requestCodeVehicleReg);
            }
        }
    }

    @Override
    public void OnUserLoginedFailed(int errCode) {
        if (loginState == 1) {
            // Each known code shows its own message resource, and any other code shows the generic
            // failure text.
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
                    ToastUtil.showToastResId(R.string.OLI_Ret_net_error, 1);
                }
                break;

                default: {
                    ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
                }
                break;
            }
            // Whatever the error, the pending flag and the wait dialog are cleared so the user can
            // try again.
            loginState = 0;
            dismissWaitDialog();
        }
    }

    /**
     * This and the remaining callbacks are required by IOLGobalDelegate but have no effect on this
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
    public void OnVehicleSelChanged() {
    }

    @Override
    public void OnVehicleWarnUnitHappened(OLUuid vehicleUuid, OLUuid warnUnitUuid, OLWarningContent warnContent) {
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
