/*
 * Animates white dots falling across the view. addFlakes makes each dot as a FallingPetal that
 * shares one 20 px white circle bitmap. onDraw moves every flake by the time passed since the
 * previous frame, then draws it.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 飘雪动画
 * 
 * Each flake falls at its own speed and sways left and right; one that leaves the bottom starts
 * again above the top. The view redraws itself every frame while it is shown.
 */
public class SnowView extends View {
	private final List<FallingPetal> flakes = new ArrayList<FallingPetal>();
	private final Bitmap bitmap; // 白色圆点
	private long lastTime;

	public SnowView(Context context) {
		super(context);
		// The circle is drawn once here, and every flake then draws this same bitmap.
		bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		new Canvas(bitmap).drawCircle(10, 10, 10, paint);
	}

	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; i++) {
			// Flakes are only ever added, never removed. The screen width is passed, not this
			// view's width.
			flakes.add(FallingPetal.create(getResources().getDisplayMetrics().widthPixels, bitmap));
		}
	}

	public int getNumFlakes() {
		return flakes.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		// lastTime starts at 0, so the first frame moves nothing. After that, a frame drawn 16 ms
		// after the last gives seconds = 0.016, so a flake falling at 200 px/s drops 3.2 px.
		float seconds = lastTime == 0 ? 0 : (now - lastTime) / 1000f;
		lastTime = now;
		for (FallingPetal flake : flakes) {
			flake.y += flake.fallSpeed * seconds;
			if (flake.y > getHeight()) {
				flake.y = -flake.height;
			}
			// The sway angle turns 60 degrees a second, so x swings about 30 px to either side.
			flake.swayAngle += 60 * seconds;
			flake.x += Math.sin(Math.toRadians(flake.swayAngle)) * 30 * seconds;
			canvas.drawBitmap(flake.bitmap, flake.x, flake.y, null);
		}
		invalidate();
	}
}
