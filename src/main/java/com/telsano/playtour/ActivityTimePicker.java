/*
 * Shows a WLQQTimePicker that starts at the time passed in the DateTime extra, in milliseconds, or
 * at the current time when that extra is missing or 0; the home item closes the screen.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telsano.playtour.view.WLQQTimePicker;

import java.util.Date;

public class ActivityTimePicker extends ActivityChildBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker);


		enableDefaultBehavior = false;
		enableExtraBehavior = false;
		

		Intent intent = getIntent();
		// A missing extra yields the default 0, so an absent extra and an explicit 0 are treated
		// alike.
		long intime = intent.getLongExtra("DateTime", 0);
		Date from = null;
		// without a passed time the picker starts at the current time
		if (intime == 0) {
			from = new Date();
		} else {
			from = new Date(intime);
		}

		WLQQTimePicker view = (WLQQTimePicker) findViewById(R.id.timepicker);
		// Receives the start time as milliseconds from Date.getTime.
		view.setDate(from.getTime());

	}
	/**
	 * Passes straight through to the base class.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_diag, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; all other items go to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
