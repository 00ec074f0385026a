/*
 * Draws a vertical bar that fills upward: the on drawable covers the view, then the off drawable
 * is painted only in a clip from the top down to the height minus progress times the height,
 * leaving the on image visible at the bottom.
 */
package com.telsano.playtour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telsano.playtour.R;

public class MeterRenderRectangleToUp extends ImageView {

	private Context context;
	private long updateTime = 0;
	private float progress = 0;

	private Drawable offBackground = null;
	private Drawable onBackground = null;

	public MeterRenderRectangleToUp(Context context) {
		super(context);
		this.context = context;
	}
	public MeterRenderRectangleToUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MeterRenderRectangleToUp(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas){

		if(onBackground == null)
		{
			onBackground = this.context.getResources().getDrawable(R.drawable.bg_rpm_on);
			onBackground.setBounds(0, 0, getWidth(), getHeight());
		}

		if(offBackground == null)
		{
			offBackground = this.context.getResources().getDrawable(R.drawable.bg_rpm_off);
			offBackground.setBounds(0, 0, getWidth(), getHeight());
		}		
		
		int viewHeight = getBottom()-getTop();
		RectF rect = new RectF();
		rect.left = 0;
		rect.right = getWidth();
		rect.top = 0;
		// The product is cut to an int before subtracting. Example: height 200 and progress 0.25
		// give a clip from 0 to 150, so the bottom 50 pixels show the on image.
		rect.bottom = viewHeight-(int)((viewHeight)*progress);		
		
		canvas.save();

		onBackground.draw(canvas);
		canvas.clipRect(rect);
		offBackground.draw(canvas);

		// restore() removes the clip so it does not carry into later drawing on this canvas.
		canvas.restore();
	}

	public void setProgress(float newProgress) {
		this.progress = newProgress;
		invalidate();
	}
}
