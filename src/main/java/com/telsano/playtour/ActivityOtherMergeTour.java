package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActivityOtherMergeTour extends ActivityChildBase  implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView intervalText;
	private int interval = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		enableDefaultBehavior = false;
		setContentView(R.layout.activity_other_merge_tour);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.other_setting_merge_tour_desc);
		setupToolbar(toolbar);
		interval = ToastUtil.getMergeTourIntervalTime(ActivityOtherMergeTour.this);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		intervalText = (TextView) findViewById(R.id.Timeinterval);
		// The range is 0 to 60 (240/4). The progress is used and stored directly as minutes.
		seekBar.setMax(240/4);
		seekBar.setOnSeekBarChangeListener(this);
		// Done after the listener is set so that the label is filled. A stored 0 causes no change
		// and no callback, so the label is also set directly. A value above 60 is clamped and saved as 60.
		seekBar.setProgress(interval);
		intervalText.setText(seekBar.getProgress() + getResources().getString(R.string.unit_minute));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change is saved immediately, including each step of a drag.
		interval = progress;
		intervalText.setText(progress + getResources().getString(R.string.unit_minute));
		ToastUtil.setMergeTourIntervalTime(interval, ActivityOtherMergeTour.this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {  }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
