package com.quarivel.lightmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over a preview: marks the metering point with a square.
 */
public class CameraOverlay extends View {

	Point point;
	/**
	 * Half the side of the marker, in pixels
	 */
	int size = 40;
	Paint paint = new Paint();

	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void setPoint(int x, int y) {
		setPoint(new Point(x, y));
	}

	/**
	 * @param p the point to mark; null clears the marker
	 */
	public void setPoint(Point p) {
		point = p;
		invalidate();
	}

	public Point getPoint() {
		return point;
	}

	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (point != null) {
			canvas.drawRect(point.x - size, point.y - size, point.x + size, point.y + size, paint);
		}
	}
}
