/*
 * Lets a user set a new password in one of two modes. If a Message2 comes from the code screen, it
 * hides the old-password field and calls UserRetrievePWByCode. Otherwise it calls ModifyPassword
 * with the old and new text and this activity as delegate. Both paths end in OnFinished, which
 * hides the progress dialog and closes the screen on success. The static modifyPending and
 * currentInstance let a request outlive a recreated activity: the new screen shows the spinner
 * again and receives the result.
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

import com.telsano.data.Message2;
import com.syrozo.obd_logic_frame.IOLDelegate;
import com.syrozo.obd_logic_frame.IOLDelegateBack;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityUserResetPW
		extends ActivityChildBase
			implements IOLDelegate {
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private Button submitButton;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Set to 1 when a request is accepted and back to 0 in OnFinished. It is static and is also
	 * saved under "mStatus", so a recreated screen still knows a request is running.
	 */
	private static int modifyPending = 0;
	
	/** The live instance, so a result that arrives after recreation reaches the visible screen. */
	private static ActivityUserResetPW currentInstance = null;
	
	// 忘记密码: 用户名和验证码由 ActivityUserVerCode 传入, 有验证码时不需要旧密码
	private String userName;
	/**
	 * Non-null only when opened from the verification-code screen with a "num" extra. It decides
	 * whether the old password is hidden, validated and sent.
	 */
	private Message2 verifyInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_modify_pw);
		// Registered before any request can start, so OnFinished can reach the newest instance.
		currentInstance = this;

		// 设置ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.activity_user_change_pw);
		setupToolbar(toolbar);

	
		oldPasswordInput = (EditText) findViewById(R.id.et_oldpw);
		newPasswordInput = (EditText) findViewById(R.id.et_newpw);
		submitButton = (Button) findViewById(R.id.btn_ok);
		
		userName = getIntent().getStringExtra("username");
		verifyInfo = (Message2) getIntent().getSerializableExtra("num");
		if ( verifyInfo!=null )
			oldPasswordInput.setVisibility(View.GONE);
		
		progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle(getResources().getString(R.string.VMUserModifyPWRPTitle));
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
    	progressDialog.setMessage(getResources().getString(R.string.VMUserModifyPWRPDesc));
    	progressDialog.setIcon(R.drawable.ic_launcher);// 设置提示的title的图标，默认是没有的
    	progressDialog.setIndeterminate(true);// 设置进度条是否是不明确
    	progressDialog.setCancelable(false);
    	// Created hidden. The submit paths show it, and so does onResume while modifyPending is 1.
    	progressDialog.hide();
		
		// Restores the typed text after recreation; the pending flag is restored separately in
		// onRestoreInstanceState.
		if ( savedInstanceState!=null ) {
			oldPasswordInput.setText(savedInstanceState.getString("mETOldPassword"));
			newPasswordInput.setText(savedInstanceState.getString("mETNewPassword"));
		}
		
		submitButton.setOnClickListener(new SubmitClickListener());
	}
	
	// 图标点击事件
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onRestoreInstanceState runs before onResume, so a restored modifyPending of 1 brings the
		// spinner back on the new instance.
		if ( modifyPending==1 )
			progressDialog.show();		
		// 设置屏幕长亮
		if ( OLMgrCtrl.GetCtrl().SettingIsScreenLongLight() )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Both fields are passed because either may hold focus. The keep-screen-on flag that
		// onResume may add is cleared here to match.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0); //强制隐藏键盘
        // 清除屏幕长亮
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		// The identity check keeps an older instance that is being destroyed from clearing the
		// reference held by a newer one.
		if ( currentInstance==this )
			currentInstance = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mETNewPassword", newPasswordInput.getText().toString());
		outState.putString("mETOldPassword", oldPasswordInput.getText().toString());
		outState.putInt("mStatus", modifyPending);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		modifyPending = savedInstanceState.getInt("mStatus");
	}
	
	/**
	 * Returns the first failing check's message, or null when both fields pass. The new password
	 * is checked before the old one; the old one is not asked for with a verification code.
	 */
	private String validateNewPassword()
	{
		// Example: in code mode, a new password that fails isValidPassword returns
		// ModifyPWInputError_PWRegule, and the old field is never read.
		String retMsg = null;
		String txt;
		
		txt = newPasswordInput.getText().toString();
		if ( txt==null || txt.length()==0 )
			retMsg = getResources().getString(R.string.ModifyPWInputError_PWNull);
		else if ( !ToastUtil.isValidPassword(txt))
			retMsg = getResources().getString(R.string.ModifyPWInputError_PWRegule);
		else if ( verifyInfo==null ) {
			txt = oldPasswordInput.getText().toString();
			if ( txt==null || txt.length()==0 )
				retMsg = getResources().getString(R.string.ModifyPWOldPWInputError_PWNull);
			else if ( !ToastUtil.isValidPassword(txt))
				retMsg = getResources().getString(R.string.ModifyPWOldPWInputError_PWRegule);
		}
		
		return retMsg;
	}
	
	class SubmitClickListener implements View.OnClickListener{
		public void onClick(View v){
			String errorMsg = validateNewPassword();
			if ( errorMsg!=null )
				ToastUtil.showToastText(errorMsg, Toast.LENGTH_LONG);
			else if ( verifyInfo!=null ) {
				// 用验证码重置密码, 结果回到 OnFinished
				modifyPending = 1;
				progressDialog.show();
				// runOnUiThread moves the result onto the main thread before OnFinished touches
				// the dialog or finishes the screen.
				OLMgrCtrl.GetCtrl().mMgrUser.UserRetrievePWByCode(userName, newPasswordInput.getText().toString(), verifyInfo, new IOLDelegateBack() {
					@Override
					public void OnFinished(final int iOperation, String sRet, Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ActivityUserResetPW.this.OnFinished(iOperation);
							}
						});
					}
				});
			}
			else {
				// ModifyPassword returns at once. A 0 means the request went out and its result
				// will come to OnFinished through this delegate. A -24 gives the old-password
				// toast and any other value gives the network toast; in both cases modifyPending
				// stays 0.
				switch ( 
					OLMgrCtrl.GetCtrl().mMgrUser.ModifyPassword(
															oldPasswordInput.getText().toString(), 
															newPasswordInput.getText().toString(), 
															ActivityUserResetPW.this
															)
						) {
				case 0:
					modifyPending = 1;
					// 显示进度条
					progressDialog.show();
					break;
				case -24:
					ToastUtil.showToastResId(R.string.VMUserModifyOldPWError, Toast.LENGTH_SHORT);
					break;
				default:
					ToastUtil.showToastResId(R.string.VMUserModifyNetError, Toast.LENGTH_SHORT);
					break;
				}				
			}
		}
	}

	@Override
	public void OnFinished(int iRet		// 返回值
	) {	
		modifyPending = 0;

		// Uses the registered live instance if there is one, so after recreation the dialog hidden
		// and the screen finished are the visible ones. It falls back to this when none is
		// registered.
		ActivityUserResetPW target = (currentInstance!=null) ? currentInstance : this;
		target.progressDialog.hide();
		
		// 0 closes the screen and -21 gives the network-error toast. Any other code gives the
		// generic failure toast and leaves the form open for another try.
		switch (iRet) {
		case 0:
			target.finish();
			break;
		case -21:
			ToastUtil.showToastResId(R.string.OLI_Ret_net_error, Toast.LENGTH_LONG);	// 网络错误
			break;
		default:
			ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);		// 操作失败
			break;
		}
	}
	
}
