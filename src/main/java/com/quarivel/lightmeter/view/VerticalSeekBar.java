/*
 * An upright SeekBar built from the stock horizontal one: measuring and sizing swap width and
 * height, drawing rotates the canvas first, and touches are turned into progress by height.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A {@link SeekBar} standing upright, its maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees alone would draw the track outside the view; shifting by minus
		// the height brings it back inside the upright bounds.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		// The top edge gives the maximum and the bottom gives 0; with max 100 and height 200, a
		// touch at y 50 gives 100 - 25 = 75.
		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		// redraws the thumb at the new progress
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		return true;
	}
}
