/*
 * Draws a background and a pointer bitmap that moves up the view in proportion to angle, one unit
 * of angle being 65% of the view height. setVisible hides or shows the pointer while the
 * background stays; when the cached pointer bitmap is null neither is drawn.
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

public class MeterRenderNeedleRight extends ImageView {

	private Context context;
	private float angle = 0;
	private boolean visible = true;

	private Drawable background = null;

	public MeterRenderNeedleRight(Context context) {
		super(context);
		this.context = context;
	}
	public MeterRenderNeedleRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MeterRenderNeedleRight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		if(background == null)
		{
			background = this.context.getResources().getDrawable(R.drawable.bg_oil_surplus);
			// Bounds are fixed on the first draw, so a later resize is not reflected.
			background.setBounds(0, 0, getWidth(), getHeight());
		}
		
		Bitmap bm = BitmapCache.getInstance().getBitmapArgb8888(R.drawable.oil_surplus_pointer);
		if(bm != null)
		{
			canvas.save();

			background.draw(canvas);			
						
			float bmWidth = bm.getWidth();
			float bmHeight = bm.getHeight();
			
			int selfWidth = getWidth();
			int selfHeight = getHeight();
			
			// The base sits 9% of the height above the bottom. Example with a height of 200:
			// angle 0 centers the pointer 18 px up, and each 0.1 adds 13 px.
			int bottomPadding = (int)(selfHeight*0.09);

			int stepHeight = (int)(selfHeight*0.65);
			
			float realWidth = (float)(selfWidth*0.8);
			// Width is 80% of the view and height keeps the aspect ratio: a 100-wide view and a
			// 40x20 bitmap give 80 by 40, spanning x 10 to 90.
			float realHeight = (float)(bmHeight/(bmWidth/(selfWidth*0.8)));
			
			int left = (int)((int)(selfWidth*0.1)+realWidth/2);
			
			RectF destF = new RectF();
			destF.left = left-realWidth/2;
			destF.right = destF.left+realWidth;
			// Angle 1 lifts the pointer by the full 65% of the height: with a height of 200 and a
			// 40-tall pointer, it spans y 32 to 72.
			destF.top = selfHeight-bottomPadding-(stepHeight*angle)-realHeight/2;
			destF.bottom = selfHeight-bottomPadding-(stepHeight*angle)+realHeight/2;			

			if(visible){
				canvas.drawBitmap(bm, null, destF, null);
			}
			
			canvas.restore();
		}
	}	
	
	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidate();
	}
}
