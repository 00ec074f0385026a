/*
 * Collects a username, mobile number and verification code for password recovery, then hands over
 * to ActivityUserResetPW. The get-code button validates username then mobile, calls UserRetrievePW
 * and shows a spinner. RetrieveCallback stores the outcome and the returned Message2 in fields and
 * posts to messageHandler, which hides the spinner and shows a toast. The Next button validates
 * username and code. Only if a callback has left a non-null verifyInfo does it pass that object,
 * with the typed code set on it, plus the username to the reset screen and finish.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telsano.data.Message2;
import com.syrozo.obd_logic_frame.IOLDelegateBack;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityUserVerCode
	extends ActivityChildBase {
	
	private EditText usernameInput;
	private EditText codeInput;
	private EditText mobileInput;
	private Button getCodeButton;
	private Button nextButton;

	/**
	 * Written only by RetrieveCallback. goToResetPassword treats null as no code requested yet.
	 */
	private Message2 verifyInfo;
	
	private String resultMessage;
	/**
	 * Stays -1 until the first callback arrives, so it never reads as success (0) before then.
	 */
	private int resultCode = -1;
	
	private ProgressDialog progressDialog = null;

	private RetrieveCallback retrieveCallback = new RetrieveCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_verification_code);

		// 设置ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.activity_user_ver_code);
		setupToolbar(toolbar);

		usernameInput = (EditText) findViewById(R.id.et_username);
		mobileInput   = (EditText) findViewById(R.id.et_mobile);
		codeInput     = (EditText) findViewById(R.id.et_identifyingCode);
		getCodeButton = (Button) findViewById(R.id.btn_identifyingCode);
		nextButton    = (Button) findViewById(R.id.btn_Next);
		
		progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle(getResources().getString(R.string.VMUserResetPWTitle));
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
    	progressDialog.setMessage(getResources().getString(R.string.VMUserResetPWDesc));
    	progressDialog.setIcon(R.drawable.ic_launcher);// 设置提示的title的图标，默认是没有的
    	progressDialog.setIndeterminate(true);// 设置进度条是否是不明确
    	progressDialog.setCancelable(false);
    	progressDialog.hide();

		// 获取验证码事件
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String errorMsg = null;
				String txt = usernameInput.getText().toString();
				if ( txt==null || txt.length()==0 )
					errorMsg = getResources().getString(R.string.UserLoginInputError_AccountNull);
				else if ( !ToastUtil.isValidUsername(txt))
					errorMsg = getResources().getString(R.string.UserLoginInputError_AccountRegule);
				else {
					txt = mobileInput.getText().toString();	
					if ( txt==null || txt.length()==0 )
						errorMsg = getResources().getString(R.string.UserLoginInputError_TelNull);
					else if ( !ToastUtil.isValidPhone(txt))
						errorMsg = getResources().getString(R.string.UserInfoInputError_TelRegule);
					else {
						// 发送获取验证码请求
						requestVerifyCode();
						// Hidden only in messageHandler, once the callback reports back.
						progressDialog.show();
						return;
					}
				}			
				// Reached only when a check failed, because the request branch returns early.
				if ( errorMsg!=null )
					ToastUtil.showToastText(errorMsg, Toast.LENGTH_LONG);
			}
		});

		// 下一步事件
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String errorMsg = validateAccountAndCode();
				if ( errorMsg!=null )
					ToastUtil.showToastText(errorMsg, Toast.LENGTH_LONG);
				else
					goToResetPassword();
			}
		});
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

	protected void goToResetPassword() {
		// verifyInfo alone decides whether to continue. resultCode is not consulted, so any
		// non-null object left by the last callback lets the user go on.
		if ( verifyInfo!=null )
		{
			// The code typed now is stored in the object that ActivityUserResetPW passes to
			// UserRetrievePWByCode. The username is likewise read from its field at this moment.
			verifyInfo.setCode(codeInput.getText().toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("num", verifyInfo);
			Intent intent = new Intent();
			intent.setClass(this, ActivityUserResetPW.class);
			intent.putExtra("username", usernameInput.getText().toString());
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so pressing back on the reset
			// screen does not return here.
			finish();
		}
		else {
			// 没有获取到验证码信息，提示用户点击获取验证码
			ToastUtil.showToastText(getResources().getString(R.string.UserLoginInputError_GetVerCode), Toast.LENGTH_LONG);
		}
	}
	
	// 获取验证码请求
	public void requestVerifyCode() {
		String  sName = usernameInput.getText().toString();
		String  sTel  = mobileInput.getText().toString();
		OLMgrCtrl.GetCtrl().mMgrUser.UserRetrievePW(sName,sTel,retrieveCallback);
	}
	

	public class RetrieveCallback implements IOLDelegateBack 
	{
		@Override
		public void OnFinished(int iOperation, String sRet, Object obj) {
			// 0，成功
			// 其它，失败
			resultCode = iOperation;
			resultMessage = sRet;
			verifyInfo = (Message2)obj;
			Message msg = new Message();
			// The handler belongs to the thread that constructed the activity, the main thread.
			// The dialog and toasts are therefore touched there, whatever thread calls OnFinished.
			messageHandler.sendMessage(msg);
		}		
	}
	
	// 消息
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 隐藏对话框
			progressDialog.hide();
			
			// Example: resultCode 0 shows the fixed success text. A nonzero code shows sRet if it
			// is non-null; otherwise only the dialog is hidden.
			if ( resultCode==0 ) {
				// 获取验证码成功
				String succTxt = getResources().getString(R.string.VMUserLoginController_identifyingCodeSuccess);
				ToastUtil.showToastText(succTxt, Toast.LENGTH_LONG);				
			} else if ( resultMessage!=null ) {
				ToastUtil.showToastText(resultMessage, Toast.LENGTH_LONG);
			}
		}
	};

	private String validateAccountAndCode() {
		String retMsg = null;
		String txt;

		txt = usernameInput.getText().toString();
		if (txt == null || txt.length() == 0) {
			retMsg = getResources().getString(
					R.string.UserLoginInputError_AccountNull);
		} else if (!ToastUtil.isValidUsername(txt)) {
			retMsg = getResources().getString(
					R.string.UserLoginInputError_AccountRegule);
		} else {
			// The code is checked only for emptiness, and the mobile number is not rechecked here.
			txt = codeInput.getText().toString();
			if (txt == null || txt.length() == 0) {
				retMsg = getResources().getString(
						R.string.UserLoginInputError_IdentifyingCodeNull);
			}
		}

		return retMsg;
	}
	
}
