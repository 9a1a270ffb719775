/*
 * Draws a progress ring: a thin grey circle, a thick blue arc swept by the stored degree, and a
 * larger grey circle around it. setDegree does not invalidate the view, so a new sweep appears on
 * the next draw.
 */
package com.BelnoMex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class DrawView extends View {
	private final Paint circlePaint;
	private final Paint arcPaint;
	private float degree = 0;

	private final Context context;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.circlePaint = new Paint();
		this.circlePaint.setAntiAlias(true);
		this.circlePaint.setStyle(Paint.Style.STROKE);
		this.circlePaint.setARGB(255, 0xC6, 0xC6, 0xC6);
		this.circlePaint.setStrokeWidth(2);

		this.arcPaint = new Paint();
		this.arcPaint.setAntiAlias(true);
		this.arcPaint.setStyle(Paint.Style.STROKE);
		this.arcPaint.setARGB(255, 0x33, 0x99, 0xFF);
	}

	protected void onDraw(Canvas canvas) {

		int centerx = getWidth() / 2;
		int centery = getHeight() / 2;
		// 获取系统服务
		// 获取窗口管理器
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The screen width in pixels, divided by 7, is treated as dp and scaled; e.g. width 1080
		// at density 2 gives 154 dp, so r = 308 px.
		int r = dip2px(this.context, (width / 7));
		int w = dip2px(this.context, 10);
		// The arc's box has radius r + w - 4 and its stroke is centred on it; with w = 20 the
		// stroke covers r + 6 to r + 26, touching the outer circle drawn at r + w + 6.
		float right = centerx + r + w - 4;
		float top = centery - r - w + 4;
		float left = centerx - r - w + 4;
		float bottom = centery + r + w - 4;
		canvas.drawCircle(centerx, centery, r, this.circlePaint);// 空心

		this.arcPaint.setStrokeWidth(w);// 圆环
		RectF arcBounds = new RectF(left, top, right, bottom);
		// Starts at 12 o'clock and sweeps degree degrees clockwise; 360 closes the ring.
		canvas.drawArc(arcBounds, -90, degree, false, this.arcPaint);

		canvas.drawCircle(centerx, centery, r + w + 6, this.circlePaint);

		super.onDraw(canvas);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round positive values; e.g. 7 dp at density 1.5 gives 10.5
		// + 0.5 = 11 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public float getDegree() {
		return degree;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}
}
