/*
 * Changes the logged-in user's password. The form takes an old and a new password, and the
 * ModifyPassword request gets a direct answer and, when accepted, a later answer through
 * OnFinished. A static state flag and a static instance reference tie the two answers together
 * across activity recreation. While the request is pending, a spinner dialog is shown, and it is
 * shown again on resume. A final result of 0 closes the screen; any other result shows a message
 * and leaves the form open.
 */
package com.telsano.playtour;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.IOLDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

// 修改密码
public class ActivityUserModifyPW extends ActivityChildBase implements IOLDelegate {
    /**
     * 1 between an accepted ModifyPassword request and its OnFinished call, 0 otherwise. It is
     * static, so it survives recreation, and it is also kept in the bundle under "mStatus".
     */
    private static int modifyState = 0;
    /** The live instance, so a result that reaches an older instance is passed on to it. */
    private static ActivityUserModifyPW currentInstance = null;
    /**
     * Created once in onCreate, shown while the request is pending, hidden when the result arrives
     * and dismissed in onDestroy.
     */
    private ProgressDialog progressDialog = null;

    private EditText oldPasswordInput = null;
    private EditText newPasswordInput = null;
    private Button okButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_pw);
        currentInstance = this;


        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_modify_pw);
        setupToolbar(toolbar);

        // 获取控件
        oldPasswordInput = (EditText) findViewById(R.id.et_oldpw);
        newPasswordInput = (EditText) findViewById(R.id.et_newpw);
        okButton = (Button) findViewById(R.id.btn_ok);



        // The dialog cannot be cancelled with Back, so the user waits until OnFinished hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.VMUserModifyPWRPTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setMessage(getResources().getString(R.string.VMUserModifyPWRPDesc));// 设置提示信息
        progressDialog.setIcon(R.drawable.ic_launcher);// 设置提示的title的图标，默认是没有的
        progressDialog.setIndeterminate(true);// 设置进度条是否明确
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        // The dialog starts hidden and is shown only when a request is accepted or when onResume
        // finds one still pending.
        progressDialog.hide();

        // 读取临时保存的
        if (savedInstanceState != null) {
            oldPasswordInput.setText(savedInstanceState.getString("mETOldPassword"));
            newPasswordInput.setText(savedInstanceState.getString("mETNewPassword"));
        }

        okButton.setOnClickListener(new ActivityUserModifyPW.ModifyPasswordClickListener());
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
        // A recreated instance sees the static flag still at 1 and shows its own dialog, so the
        // wait stays visible across recreation.
        if (modifyState == 1) {
            progressDialog.show();
        }
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0); //强制隐藏键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    protected void onDestroy() {
        super.onDestroy();
        // The slot is cleared only when it still points at this instance; a newer instance created
        // before this one is destroyed keeps its place.
        if (currentInstance == this) {
            currentInstance = null;
        }

        // dismiss, unlike the hide used elsewhere, removes the dialog for good, so it does not
        // outlive the activity.
        progressDialog.dismiss();
    }


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mETNewPassword", newPasswordInput.getText().toString());
        outState.putString("mETOldPassword", oldPasswordInput.getText().toString());
        // Saves the pending flag so onRestoreInstanceState can put it back into the static field.
        outState.putInt("mStatus", modifyState);
    }


    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        modifyState = savedInstanceState.getInt("mStatus");
    }


    /**
     * The new password is checked before the old one; accountStr holds the new password text. For
     * example, an empty new field yields ModifyPWInputError_PWNull whatever the old field holds.
     * Both fields must pass the same isValidPassword format test.
     */
    private String validateInput() {
        String err = null;

        String accountStr = newPasswordInput.getText().toString();
        if (accountStr == null || accountStr.length() == 0) {
            err = getResources().getString(R.string.ModifyPWInputError_PWNull);
        }
        else if (!ToastUtil.isValidPassword(accountStr)) {
            err = getResources().getString(R.string.ModifyPWInputError_PWRegule);
        }
        else {
            String passwordStr = oldPasswordInput.getText().toString();
            if (passwordStr == null || passwordStr.length() == 0) {
                err = getResources().getString(R.string.ModifyPWOldPWInputError_PWNull);
            }
            else if (!ToastUtil.isValidPassword(passwordStr)) {
                err = getResources().getString(R.string.ModifyPWOldPWInputError_PWRegule);
            }
        }

        return err;
    }

    class ModifyPasswordClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            String err = validateInput();
            if (err != null) {
                ToastUtil.showToastText(err, Toast.LENGTH_LONG);
            }
            else {
                // This activity is passed as the delegate, so OnFinished is called on it directly;
                // it is not registered as a global listener. ModifyPassword takes the old password
                // first and the new password second.
                IOLDelegate delegate = ActivityUserModifyPW.this;
                // 执行更新
                int ret = OLMgrCtrl.GetCtrl().mMgrUser.ModifyPassword(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(), delegate);
                // The return value is the immediate answer. 0 means the request went out and
                // OnFinished will follow; the other codes end the attempt at once, with a toast
                // and no dialog.
                switch (ret) {
                    case 0: {// 成功
                        // The flag is set before the dialog is shown, so a pause and resume in
                        // between still shows the dialog again.
                        modifyState = 1;
                        progressDialog.show();
                    }
                    break;

                    case -24: {// 旧密码不正确
                        ToastUtil.showToastResId(R.string.VMUserModifyOldPWError, Toast.LENGTH_SHORT);
                    }
                    break;

                    default: {// 其他错误
                        ToastUtil.showToastResId(R.string.VMUserModifyNetError, Toast.LENGTH_SHORT);
                    }
                    break;
                }
            }
        }
    }


    @Override
    public void OnFinished(int ret) {
        // The result may reach an instance that has since been replaced; it is handed on to the
        // live one so that its dialog and state are updated.
        ActivityUserModifyPW target = currentInstance;
        if (target != null && target != this) {
            target.OnFinished(ret);
            return;
        }
        // The flag and the dialog are cleared before the branch, so every result ends the waiting
        // state.
        modifyState = 0;
        progressDialog.hide();
        switch (ret) {
            case  0: {// 成功
                // Only a result of 0 closes the screen; other results keep the typed text so the
                // user can retry.
                finish();
            }
            break;

            case -21: {// 网络错误
                ToastUtil.showToastResId(R.string.OLI_Ret_net_error, 1);
            }
            break;

            default: {// 失败
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
            }
            break;
        };
    }
}
