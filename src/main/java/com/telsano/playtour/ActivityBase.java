/*
 * Base screen that registers itself in the app's activity list on create and removes itself on
 * destroy. While resumed it may keep the display awake, depending on a controller setting. It owns
 * at most one loading dialog at a time. It passes recognized commands to the exit handling only
 * while in the foreground.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.telsano.model.CmdInfo;
import com.telsano.model.RecognizeResult;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityBase extends AppCompatActivity {

	/**
	 * True only between onResume and onPause; handleMessage2 ignores results while false.
	 */
	protected boolean resumed = false;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PlayTourApp.instance.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// GetCtrl is null-checked before reading the setting; onPause clears the flag whether or
		// not it was set.
		if(null != OLMgrCtrl.GetCtrl() && OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

		if(loadingDialog!=null){
			loadingDialog.cancel();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void closeActivity(){
    	finish();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();

		if(loadingDialog!=null){
			loadingDialog.cancel();
		}

		// Pairs with addActivity in onCreate so that getActivityCount reflects only live screens.
		PlayTourApp.instance.removeActivity(this);
	}

	public void handleMessage2(RecognizeResult result) {
		// Only action 1 with a non-null command info reaches handleExitKey.
		if (resumed && result.action == 1) {
			CmdInfo cmdInfo = result.getCmdInfo();
			if (cmdInfo != null) {
				handleExitKey(cmdInfo.cmdId);
			}
		}
	}

	public void showLoading(int resId) {
		// Cancel the previous dialog first so two loading dialogs never stack.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(this, getResources().getString(resId));
		loadingDialog.show();
	}

	public void showLoading(String textId) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(this, textId);
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	public void updateLoading(int resId) {
		// Does nothing unless showLoading has created a dialog.
		if (loadingDialog != null) {
			loadingDialog.setMessage(getResources().getString(resId));
		}
	}

	public void updateLoading(String msg) {
		if (loadingDialog != null) {
			loadingDialog.setMessage(msg);
		}
	}

	// Command 2 closes this screen, or goes to the home screen when it is the last one.
	protected void handleExitKey(int cmdId) {
		if (2 == cmdId) {
			// With other registered screens left, finishing reveals one of them; the last screen
			// instead launches the home screen and stays alive.
			if (PlayTourApp.instance.getActivityCount(this) > 1) {
				finish();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		}
	}
	
}
