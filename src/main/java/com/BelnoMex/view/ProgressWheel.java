/*
 * Custom view whose three paints are configured once from layout attributes and then reused on
 * every draw. Each setter changes one value and calls invalidate, so onDraw runs again with it.
 * The drawing rectangle is recomputed on each draw as the largest square centred in the view, so
 * the wheel stays round whatever the view's shape.
 */
package com.BelnoMex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.BelnoMex.Pomodoro.R;

/**
 * The timer's wheel: a rim circle, an arc of progress degrees (360 is a full circle) from 12
 * o'clock, and its text in the centre.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused across draws so that onDraw allocates nothing, and overwritten at the start of each
	 * draw.
	 */
	private final RectF bounds = new RectF();
	/**
	 * The sweep in degrees, starting at 0, so no bar is drawn until setProgress is called.
	 */
	private int progress = 0;
	/**
	 * This is null when the layout gives no text, and onDraw then skips the text step.
	 */
	private String text;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each getter falls back to the default shown when the layout omits that attribute. The
		// dimension defaults are used as raw pixels, not dp.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		text = a.getString(R.styleable.ProgressWheel_text);
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, Color.LTGRAY));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_rimWidth, 4));
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, Color.WHITE));
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_barWidth, 12));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, Color.WHITE));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 48));
		// Recycled once every value has been copied into the paints; the TypedArray must not be
		// read after this point.
		a.recycle();
		// The STROKE style makes the rim and the bar outlines of their set widths rather than
		// filled discs.
		rimPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bar is the wider stroke; keep it inside the view.
		float inset = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth()) / 2;
		// Worked example: a 300×200 view with strokes of 4 and 12 gives an inset of 6 and a size
		// of 200. The bounds are set to 6..194 on both axes, then offset by (50, 0), giving x
		// 56..244 and y 6..194, which centres the square horizontally.
		float size = Math.min(getWidth(), getHeight());
		bounds.set(inset, inset, size - inset, size - inset);
		bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, rimPaint);
		// Android measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
		// useCenter is false, which draws an open arc rather than a pie wedge.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		if (text != null) {
			// Centred vertically on the text's ascent and descent.
			float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, bounds.centerX(), y, textPaint);
		}
	}

	public void setRimColor(int rimColor) {
		rimPaint.setColor(rimColor);
		invalidate();
	}

	/**
	 * @param degrees the arc's sweep: 360 is a full circle
	 */
	public void setProgress(int degrees) {
		// This only stores the value and requests a redraw; the next onDraw uses it.
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
