/*
 * Draws a gauge background stretched over the view and, on top of it, a pointer bitmap turned by
 * angle degrees about the view center. The pointer comes from a shared bitmap cache on each draw;
 * when the cache returns null nothing is drawn, not even the background.
 */
package com.telsano.playtour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telsano.diag.net.BitmapCache;
import com.telsano.playtour.R;

public class MeterRenderCir extends ImageView {

	private Context context;
	private long updateTime = 0;
	private float angle = 0;

	private Drawable background = null;

	public MeterRenderCir(Context context) {
		super(context);
		this.context = context;
	}
	public MeterRenderCir(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MeterRenderCir(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		if(background == null)
		{
			background = this.context.getResources().getDrawable(R.drawable.bg_speed_on);
			// Bounds are taken once, on the first draw, so the background keeps that size if the
			// view is resized later.
			background.setBounds(0, 0, getWidth(), getHeight());
		}
		
		Bitmap bm = BitmapCache.getInstance().getBitmapArgb8888(R.drawable.speed_pointer);
		if(bm != null)
		{
			canvas.save();

			background.draw(canvas);
			
			float bmWidth = bm.getWidth();
			float bmHeight = bm.getHeight();
			int selfWidth = getWidth();
			int selfHeight = getHeight();
			int left = selfWidth/2; 
			int top = selfHeight/2; 
			
			// Pointer height is 80% of the view height and its width keeps the bitmap's aspect
			// ratio: a 50x200 bitmap in a view 300 tall is drawn 60 wide and 240 tall, centered on
			// the view.
			float realHeight = (float)(selfHeight*0.8);
			float realWidth = (float)(bmWidth/(bmHeight/(selfHeight*0.8)));
			
			Rect dest = new Rect();
			dest.left = (int)(left-realWidth/2);
			dest.right = (int)(dest.left+realWidth);
			dest.top = (int)(top-realHeight/2);
			dest.bottom = (int)(dest.top+realHeight);
			
			// Positive angles turn clockwise; restore() below undoes the rotation for later
			// drawing.
			canvas.rotate(angle, left, top);
			canvas.drawBitmap(bm, null, dest, null);

			canvas.restore();
		}
	}	
	
	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}
	
}
