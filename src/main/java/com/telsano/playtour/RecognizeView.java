/*
 * Draws an animated voice waveform as a smooth curve across the view's middle, with bumps that
 * appear at the centre and drift to both edges over three seconds. Each frame drops expired
 * WaveBars and, while animating, adds a small random one every 200 ms. It then turns the bars into
 * points and fits a cubic spline through their x and y values separately. start and stop switch a
 * 50 ms redraw loop on and off, and setVolume adds bars sized by the input volume.
 */
package com.telsano.playtour;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecognizeView extends View {	
	
	private boolean animating = false;
	private Paint paint = new Paint();
	private Path path = new Path();
	/**
	 * Oldest first; each bar's age sets its horizontal distance from the centre.
	 */
	private List<WaveBar> waves = new ArrayList<WaveBar>();	
	private Handler handler = new Handler();
	
	private static final int greenColor = Color.argb(255, 30, 200, 100);
	private static final int backgroundColor = Color.argb(255, 232, 247, 252);
	
	private RedrawTask redrawTask = new RedrawTask();
	private float[] gradientStops = {0.00f, 0.50f, 1.00f};
	private int[] gradientColors =  {backgroundColor, greenColor, backgroundColor};
	private LinearGradient gradient;
	private long lastVolumeTime = 0;
	
	public RecognizeView(Context context) {
		super(context);
	}

	public RecognizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gradient = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = this.getWidth();
		int h = this.getHeight();
		if(w <= 0 || h <= 0) {
			return;
		}
		
		long now = System.currentTimeMillis();
		
		// 删除过期
		removeExpiredWaves(now);
		if(animating) {
			addWaveIfNeeded(now);
		}
		
		List<Point> points = buildPoints(now);
		
		Paint paint = this.paint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4f);				
		
		// h2 is the usable half-height after a 10% margin at top and bottom: for h = 200 it is
		// (200 - 40) / 2 = 80, with hm = 100.
		int h2 = (int) (h - h * 0.10f * 2) / 2;
		int hm = h / 2;
		
		// The gradient is built from the size at the first drawn frame after each size change.
		if(gradient == null) {
			gradient = new LinearGradient(0, hm-h2, w, hm+h2, gradientColors, gradientStops, Shader.TileMode.REPEAT);
		}
		paint.setShader(gradient);
		drawCurve(canvas, points, paint);
				
		// Removing any pending task before posting keeps at most one redraw queued, so extra
		// invalidate calls do not raise the frame rate.
		if(animating) {
			handler.removeCallbacks(redrawTask);
			handler.postDelayed(redrawTask, 50);
		}
	}
		
	/**
	 * Fits one spline to the x list and one to the y list, using the point index as the shared
	 * parameter, then approximates each segment with 12 straight lines.
	 */
	private void drawCurve(Canvas canvas, List<Point> points, Paint paint) {
		
		List<Integer> p1 = new ArrayList<Integer>();
		List<Integer> p2 = new ArrayList<Integer>();
		p1.clear();
		p2.clear();
		for(int i = 0; i < points.size(); i += 1) {
			p1.add(points.get(i).x);
			p2.add(points.get(i).y);  
		}
		
		// 计算控制点的x坐标
		List<CubicSegment> ps1 = computeSpline(p1);
		// 计算控制点的y坐标
		List<CubicSegment> ps2 = computeSpline(p2);

		Path p = path;
		p.rewind();		
		// buildPoints always adds the two end points at mid-height, so there is at least one
		// segment here.
		p.moveTo(ps1.get(0).evaluate(0), ps2.get(0).evaluate(0));
		
		for (int i = 0; i < ps1.size(); i++) {
			for (int j = 1; j <= WAYPOINTS_PER_SEGMENT; j++) {
				float u = (float) j / WAYPOINTS_PER_SEGMENT;
				p.lineTo(ps1.get(i).evaluate(u), ps2.get(i).evaluate(u));
			}
		}
		canvas.drawPath(p, paint);
	}
	
	public void start() {
		animating = true;
		invalidate();
	}
	
	public void stop() {
		// With no bars, the next draw is a flat line from (0, hm) to (w, hm).
		animating = false;
		waves.clear();		
		invalidate();
	}
	
	public void setVolume(int volume) {
		// Volumes of 4 or less are ignored, and at most one bar is added per 200 ms. A volume of
		// 15 gives a bar half of h2, since barHeight divides by 30.
		if(System.currentTimeMillis() - lastVolumeTime > 200 && volume > 4) {
			if(volume == 0) {
				waves.add(new WaveBar((int) (Math.random() * 2), waves.size() % 2 == 0 ? 1 : -1));
			} else {
				waves.add(new WaveBar(volume, waves.size() % 2 == 0 ? 1 : -1));
			}			
			invalidate();
			lastVolumeTime = System.currentTimeMillis();	
		}
	}

	/**
	 * Points run left to right: the left end, a mid-height point below the oldest bar, and each
	 * bar from oldest (farthest out) to newest on the left. The same bars follow mirrored on the
	 * right from newest to oldest, then another mid-height point and the right end.
	 */
	private List<Point> buildPoints(long now) {
		int w = this.getWidth();
		int h = this.getHeight();
		int w2 = w / 2;
		int h2 = (int) (h - h * 0.10f * 2) / 2;
		int hm = h / 2;
		
		List<Point> points = new ArrayList<Point>();
		
		// 起始点
		points.add(new Point(0, hm));
		for(int i = 0; i < waves.size(); i++) {
			WaveBar wb  = waves.get(i);
			if(i == 0) {
				points.add(new Point(w2 - wb.scaledOffset(now, w2), hm));
			}
			points.add(new Point(w2 - wb.scaledOffset(now, w2), hm - wb.barHeight(h2)));
		}
		
		for(int i = waves.size() - 1; i >= 0; i--) {
			WaveBar wb  = waves.get(i);
			points.add(new Point(w2 + wb.scaledOffset(now, w2), hm - wb.barHeight(h2)));
			if(i == 0) {
				points.add(new Point(w2 + wb.scaledOffset(now, w2), hm));	
			}
		}
		
		// 终点
		points.add(new Point(w, hm));
		return points;
	}
	
	private void addWaveIfNeeded(long now) {
		boolean needAddWave;
		if(waves.size() == 0) {
			needAddWave = true;
		} else {
			// A bar of amplitude 0 or 1 is added once the newest is older than 200 ms, and
			// direction alternates with the list size.
			needAddWave = now - waves.get(waves.size() - 1).startTime > 200;
		}
		if(needAddWave) {
			waves.add(new WaveBar((int) (Math.random() * 2), waves.size() % 2 == 0 ? 1 : -1));
		}
	}
	
	private void removeExpiredWaves(long now) {
		// Bars are in creation order, so expired ones form the leading run and are removed up to
		// the first live bar. If no bar is alive, all but the last are removed.
		int numToRemove = waves.size() - 1;
		for(int i = 0; i < waves.size(); i++) {
			if(waves.get(i).isAlive(now)) {
				numToRemove = i;
				break;
			}
		}
			
		for(int i = 0; i < numToRemove; i++) {
			waves.remove(0);
		}
	}
	
	private static final int WAYPOINTS_PER_SEGMENT = 12;
	
	// 三次样条插值，返回每段的多项式系数
	private List<CubicSegment> computeSpline(List<Integer> points) {
	    // Natural cubic spline solved by tridiagonal elimination: B holds the elimination factors,
	    // D the reduced right-hand side, and back-substitution gives the slope m at each point.
	    // Example with values 0 and 10: B = 0.5 and 2/3, D = 15 and 10, m = 10 and 10, giving a =
	    // 0, b = 10, c = 0, d = 0, a straight line.
	    final int n = points.size() - 1;
	    float[] D, B, m;
	    D = new float[n+1];
	    B = new float[n+1];
	    m = new float[n+1];
	    B[0] = 0.5f;
	    for (int i=1; i<n; i++) {
	      B[i] = 1 / (4.0f - B[i-1]);
	    }
	    B[n] = 1 / (2.0f - B[n-1]);
	    D[0] = 3 * (points.get(1) - points.get(0)) * B[0];
	    for (int i=1; i<n; i++) {
	      D[i] = (3 * (points.get(i+1) - points.get(i-1)) - D[i-1]) * B[i];
	    }
	    D[n] = (3 * (points.get(n) - points.get(n-1)) - D[n-1]) * B[n];
	    m[n] = D[n];
	    for (int i=n-1; i>=0; i--) {
	      m[i] = D[i] - B[i]*m[i+1];
	    }
	    List<CubicSegment> segments = new LinkedList<CubicSegment>();
	    for (int i=0; i<n; i++) {
	      segments.add(new CubicSegment(
	          points.get(i), 
	          m[i], 
	          3*(points.get(i + 1) - points.get(i)) - 2*m[i] - m[i+1], 
	          2*(points.get(i) - points.get(i+1)) + m[i] + m[i+1]));
	    }
	    return segments;
	}
	
	private static class CubicSegment {
		float a;
		float b;
		float c;
		float d;
		public CubicSegment(float a, float b, float c, float d) {
			this.a = a;
			this.b = b;
			this.c = c;
			this.d = d;
		}
		public float evaluate(float u) {
			// Horner form of a + b u + c u^2 + d u^3 for u in 0..1.
			return ((d*u + c)*u + b)*u + a;
		}
	}
	
	private class RedrawTask implements Runnable {
		@Override
		public void run() {
			invalidate();
		}		
	}
	
	private static class WaveBar {
		long startTime = 0;
		int amplitude;
		int direction = 1; // -1, 1向下，向上
		WaveBar(int amplitude, int direction) {
			this.amplitude = amplitude;
			this.startTime = System.currentTimeMillis();
			this.direction = direction;
		}
		
		float progress(long now) {
			// Goes from 0 at creation to 1 at 3000 ms, so scaledOffset reaches half the width just
			// as the bar expires.
			return (float) ((now - startTime) / 3000.0);
		}
		
		int scaledOffset(long now, int maxLength) {
			return (int) (progress(now) * maxLength);
		}
		
		int barHeight(int maxValue) {
			// The value is truncated before the sign is applied: amplitude 10 with maxValue 80
			// gives 26.67, truncated to 26.
			return (int) ((float) amplitude / 30 * maxValue) * direction;
		}
		
		boolean isAlive(long now) {
			return now - startTime <= 3000;
		}
	}
}
