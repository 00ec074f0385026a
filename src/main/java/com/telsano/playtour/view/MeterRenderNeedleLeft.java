/*
 * Draws a background and a pointer bitmap that slides up the view in proportion to angle instead
 * of rotating: angle 0 puts the pointer's center 9% of the height above the bottom, and each whole
 * unit raises it by 65% of the height. Nothing is drawn when the cached pointer bitmap is null,
 * and only the pointer is skipped while visible is false.
 */
package com.telsano.playtour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telsano.diag.net.BitmapCache;
import com.telsano.playtour.R;

public class MeterRenderNeedleLeft extends ImageView {

	private Context context;
	private long updateTime = 0;
	private float angle = 0;
	private boolean visible = true;

	private Drawable background = null;

	public MeterRenderNeedleLeft(Context context) {
		super(context);
		this.context = context;
	}
	public MeterRenderNeedleLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MeterRenderNeedleLeft(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		if(background == null)
		{
			background = this.context.getResources().getDrawable(R.drawable.bg_water_temp);
			// Bounds are fixed on the first draw, so a later resize is not reflected.
			background.setBounds(0, 0, getWidth(), getHeight());
		}
		
		Bitmap bm = BitmapCache.getInstance().getBitmapArgb8888(R.drawable.water_temp_pointer);
		if(bm != null)
		{
			canvas.save();

			background.draw(canvas);			
						
			float bmWidth = bm.getWidth();
			float bmHeight = bm.getHeight();
			
			int selfWidth = getWidth();
			int selfHeight = getHeight();

			int stepHeight = (int)(selfHeight*0.65);
			int offsetBottom = (int)(selfHeight*0.09);
			int offsetX = (int)(selfWidth*0.1);
			
			float realWidth = (float)(selfWidth*0.8);
			// The height keeps the aspect ratio for a width of 90% of the view, and the rectangle
			// below also spans 90%. Example: a 100x200 view and a 40x20 bitmap give height 45, x
			// from 10 to 100, and at angle 0.5 y from 94.5 to 139.5.
			float realHeight = (float)(bmHeight/(bmWidth/(selfWidth*0.9)));
			
			int left = (int)(offsetX+realWidth/2);
			
			RectF destF = new RectF();
			destF.left = left-realWidth/2;
			destF.right = realWidth+(destF.left+offsetX);
			destF.top = selfHeight-offsetBottom-(stepHeight*angle)-realHeight/2;
			destF.bottom = selfHeight-offsetBottom-(stepHeight*angle)+realHeight/2;			
			if(visible) {
				canvas.drawBitmap(bm, null, destF, null);
			}
			
			canvas.restore();
		}
	}	
	
	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}
	
}
