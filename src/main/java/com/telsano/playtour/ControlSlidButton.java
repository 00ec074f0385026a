/*
 * Draws a two-state slide switch from three image resources and lets the user drag its thumb by
 * touch. The background and thumb bitmaps are built on the first draw at the view's size, and
 * onTouch reads them, so touches rely on a prior draw. While dragging, position follows the finger
 * and onDraw centers the thumb under it. On release or cancel, the state is set by the half the
 * finger ends in or by the direction of a quick flick, and the listener is told only when that
 * state differs from the last one reported.
 */
package com.telsano.playtour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ControlSlidButton extends View implements View.OnTouchListener {
	public interface OnStateChangedListener {
		void onStateChanged(boolean state);
	}

	private Context context;
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap thumbBitmap;
	private Paint paint;
	private Matrix matrix;
	private boolean checked = false;
	/**
	 * While dragging, position is the finger x; otherwise it is 0 or 10000, a value past any
	 * width, so onDraw picks the matching background.
	 */
	private float downX, position, lastPosition;
	private Rect leftRect, rightRect;
	/**
	 * This is the last state reported to the listener or set by setOn/setOff; notifyListener
	 * compares against it to suppress repeat notifications.
	 */
	private boolean lastChecked = checked;
	private boolean dragging = false;
	private OnStateChangedListener listener;
	private boolean hasListener = false;

	/**
	 * This is the uptime of the last down or move; a release within 100 ms of it counts as a
	 * flick.
	 */
	private long lastEventTime;

	public ControlSlidButton(Context context) {
		super(context);
		paint = new Paint();
		matrix = new Matrix();
		this.context = context;
		if (!this.isInEditMode())
			this.setOnTouchListener(this);
	}

	public ControlSlidButton(Context context, AttributeSet attri) {
		super(context, attri);
		paint = new Paint();
		matrix = new Matrix();
		this.context = context;
		if (!this.isInEditMode())
			this.setOnTouchListener(this);
	}

	// Lazily builds the scaled background and thumb bitmaps once the view has a size
	private void initBitmaps() {
		if (onBitmap == null) {
			int vw = getWidth();
			int vh = getHeight();

			onBitmap = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_4444);
			offBitmap = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_4444);
			Bitmap tmpOnBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.sild_bg_on);
			Bitmap tmpOffBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.sild_bg_off);
			Bitmap tmpThumbBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.sild_btn);
			Matrix m = new Matrix();
			
			Canvas canvas = new Canvas(onBitmap);
			// The background scale factors stretch the source to fill the view, e.g. a 100x40
			// source in a 200x60 view gives sx 2 and sy 1.5.
			double sx = ((double) vw)/((double) tmpOnBitmap.getWidth());
			double sy = ((double) vh)/((double) tmpOnBitmap.getHeight());
			m.postScale((float) sx, (float) sy, 0, 0);
			
			canvas.drawARGB(0,0,0,0);
			canvas.drawBitmap(tmpOnBitmap, m, null);

			canvas = new Canvas(offBitmap);
			canvas.drawARGB(0,0,0,0);
			canvas.drawBitmap(tmpOffBitmap, m, null);

			m.reset();
			// The thumb is scaled by sy on both axes, so it keeps its aspect ratio and matches the
			// view height; a 40x40 source becomes 60x60 with sy 1.5.
			m.postScale((float) sy, (float) sy, 0, 0);
			
			
			thumbBitmap = Bitmap.createBitmap(
					(int) (tmpThumbBitmap.getWidth() * sy),
					(int) (tmpThumbBitmap.getHeight() * sy), Bitmap.Config.ARGB_4444);
			canvas = new Canvas(thumbBitmap);
			canvas.drawARGB(0,0,0,0);
			canvas.drawBitmap(tmpThumbBitmap, m, null);

			tmpOnBitmap.recycle();
			tmpOffBitmap.recycle();
			tmpThumbBitmap.recycle();
			System.gc();
			// These are the thumb's rest spots, flush left when off and flush right when on, e.g.
			// left 140 for a 200-wide view and a 60-wide thumb.
			leftRect = new Rect(0, 0, thumbBitmap.getWidth(),
					thumbBitmap.getHeight());
			rightRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(),
					0, offBitmap.getWidth(), thumbBitmap.getHeight());
		}
	}

	/**
	 * setOn and setOff update lastChecked too, so programmatic changes never reach the listener.
	 */
	public void setOn() {
		checked = true;
		lastChecked = checked;
		dragging = false;
		position = 10000;
		invalidate();
	}

	public void setOff() {
		checked=false;
		lastChecked = checked;
		dragging = false;
		position = 0;
		invalidate();
	}
	
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!this.isInEditMode()) {
			initBitmaps();
			float left;
			matrix.reset();
			// The background switches at half width, so a drag past the middle already shows the
			// on image.
			if (position < onBitmap.getWidth() / 2) {
				canvas.drawBitmap(offBitmap, matrix, paint);
			} else {
				canvas.drawBitmap(onBitmap, matrix, paint);
			}

			if (dragging) {
				if (position >= onBitmap.getWidth()) {
					left = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
				} else {
					// This centers the thumb on the finger, and the clamp below keeps it inside:
					// width 200, thumb 60 and finger at 190 give 160, clamped to 140.
					left = position - thumbBitmap.getWidth() / 2;
				}
			} else if (checked) {
				left =  rightRect.left;
			} else {
				left = leftRect.left;
			}
			if (left < 0.00) {
				left = 0;
			} else if (left > onBitmap.getWidth() - thumbBitmap.getWidth()) {
				left = onBitmap.getWidth() - thumbBitmap.getWidth();
			}
			canvas.drawBitmap(thumbBitmap, left, 0, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("ContrlSlidButton","onTouch event"+String.valueOf(event.getAction()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch starting outside the background returns false without starting a drag or
			// redrawing.
			if (event.getX() > onBitmap.getWidth()
					|| event.getY() > onBitmap.getHeight()) {
				return false;
			}
			dragging = true;
			downX = event.getX();
			position = downX;
			lastPosition = downX;
			lastEventTime = SystemClock.uptimeMillis();
			Log.i("ContrlSlidButton","onTouch down");
			break;
		case MotionEvent.ACTION_MOVE:
			// The previous x is kept so that a quick release can tell which way the finger was
			// moving.
			lastPosition = position;
			position = event.getX();
			Log.i("ContrlSlidButton","onTouch move");
			lastEventTime = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// Cancel decides from the last recorded move position, not from the cancel event's
				// own coordinates.
				if (position >= onBitmap.getWidth() / 2) {
					checked = true;
				} else {
					checked = false;
				}
				long now = SystemClock.uptimeMillis();
				// A quick flick decides the state by its direction
				if((now - lastEventTime)<100) {
					if(position>lastPosition) {
						checked = true;
					} else if(position<lastPosition) {
						checked = false;
					}
				}
				Log.i("ContrlSlidButton","onTouch cancelmt="+String.valueOf(now - lastEventTime));
				if (checked)
					position = 10000;
				else
					position = 0;
				notifyListener();
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			if (event.getX() >= onBitmap.getWidth() / 2) {
				checked = true;
			} else {
				checked = false;
			}
			
			long now = SystemClock.uptimeMillis();
			// On up, the flick test compares the release x with the last move x and snaps position
			// to an end; otherwise position stays at the last down or move x.
			if((now - lastEventTime)<100) {
				if(event.getX()>position) {
					checked = true;
					position = 10000;
				} else if(event.getX()<position) {
					checked = false;
					position = 0;
				}
			}
			notifyListener();
			Log.i("ContrlSlidButton","onTouch upmt="+String.valueOf(now - lastEventTime));
			break;

		}
		invalidate();
		return true;
	}

	public void setOnStateChangedListener(OnStateChangedListener l) {
		this.hasListener = (l != null);
		this.listener = l;
	}

	/**
	 * This fires only when a listener is set and the state changed since the last report, so two
	 * releases on the same side notify once.
	 */
	void notifyListener() {
		if (hasListener && lastChecked != checked) {
			listener.onStateChanged(checked);
			lastChecked = checked;
		}

	}
}
