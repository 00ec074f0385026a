package com.telsano.playtour;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.telsano.diag.net.NaviManager;

/**
 * Base of the child screens (every screen below ActivityMain). It adds the toolbar with its back
 * arrow, the back handling, the wait dialog and the stop-navigation hook to ActivityBase. Voice
 * and remote commands arrive through ActivityBase.handleMessage2/handleExitKey.
 */
public class ActivityChildBase extends ActivityBase {

	/**
	 * When true, an action bar that the screen set itself gets the back arrow once onCreate is
	 * done. Screens clear it in onCreate.
	 */
	protected boolean enableDefaultBehavior = true;

	/**
	 * When true, the toolbar back arrow is handled here (goBack). Screens that handle
	 * android.R.id.home themselves may clear it.
	 */
	protected boolean enableExtraBehavior = true;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (enableDefaultBehavior && actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Makes the toolbar the action bar, with the back arrow.
	 */
	public void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (enableExtraBehavior && item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Leaves the screen; screens override it to refuse while busy.
	 */
	public void goBack() {
		finish();
	}

	/**
	 * Shows the wait dialog with the default text.
	 */
	public void showWaitDialog() {
		showWaitDialog(R.string.listview_loading);
	}

	protected void showWaitDialog(int resId) {
		showLoading(resId);
	}

	public void dismissWaitDialog() {
		hideLoading();
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The child screens use the layouts without the bottom button bar.
	 */
	protected boolean usesBottomBar() {
		return false;
	}

	/**
	 * The child screens use the local layouts (return button), not the network ones.
	 */
	protected boolean isNetworkLayout() {
		return false;
	}

	/**
	 * BLE key double click: stops a running navigation.
	 */
	public void onStopNavi() {
		NaviManager.getInstance().stopNavi(false);
	}
}
