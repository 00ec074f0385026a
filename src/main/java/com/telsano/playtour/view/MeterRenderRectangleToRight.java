/*
 * Draws a horizontal bar: the on drawable fills the view, then the off drawable is painted only
 * inside a clip that runs from progress times the width to the right edge, so the on image shows
 * from the left up to that point. Progress 0 shows only the off image, 1 only the on image, and
 * negative values show only the off image.
 */
package com.telsano.playtour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telsano.playtour.R;

public class MeterRenderRectangleToRight extends ImageView {

	private Context context;
	private long updateTime = 0;
	private float progress = 0;

	private Drawable offBackground = null;
	private Drawable onBackground = null;

	public MeterRenderRectangleToRight(Context context) {
		super(context);
		this.context = context;
	}
	public MeterRenderRectangleToRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MeterRenderRectangleToRight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas){

		if(onBackground == null)
		{
			onBackground = this.context.getResources().getDrawable(R.drawable.bg_fuel_on);
			// Both drawables get their bounds once, on the first draw.
			onBackground.setBounds(0, 0, getWidth(), getHeight());
		}

		if(offBackground == null)
		{
			offBackground = this.context.getResources().getDrawable(R.drawable.bg_fuel_off);
			offBackground.setBounds(0, 0, getWidth(), getHeight());
		}		
		
		int viewWidth = getRight()-getLeft();
		Rect rect = new Rect();
		// Example: width 300 and progress 0.4 put the clip at x 120 to 300, so the left 120 pixels
		// show the on image.
		rect.left = (int)((viewWidth)*progress);
		rect.right = viewWidth;
		rect.top = 0;
		rect.bottom = getBottom()-getTop();		
		
		canvas.save();
		Paint paint = new Paint();
		paint.setAlpha(0);
				
		onBackground.draw(canvas);
		canvas.clipRect(rect);
		offBackground.draw(canvas);

		canvas.restore();
	}	
	
	public void setProgress(float newProgress) {
		this.progress = newProgress;
		invalidate();
	}
	
}
