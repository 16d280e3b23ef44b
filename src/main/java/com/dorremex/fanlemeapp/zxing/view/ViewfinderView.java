/*
 * Draws a scanning overlay with no state of its own. The framing square is worked out from the
 * view's current size on every draw, and drawViewfinder just schedules a redraw.
 */
package com.dorremex.fanlemeapp.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorremex.fanlemeapp.zxing.camera.CameraManager;

/**
 * 扫描界面的取景框：框外半透明遮罩，框为白色边线
 * 
 * The frame is CameraManager's framing square for the view's size, the part that is decoded.
 */
public final class ViewfinderView extends View {
	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 0x60 is 96 of 255, about 38 % opaque black.
		maskPaint.setColor(0x60000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect frame = CameraManager.getFramingRect(width, height);
		// Top and bottom bands span the full width, and the side bands fill only between them, so
		// no pixel is masked twice.
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, width, height, maskPaint);
		// The stroke is centred on the rect's edge, so half its width falls inside the framed
		// area.
		canvas.drawRect(frame, framePaint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
