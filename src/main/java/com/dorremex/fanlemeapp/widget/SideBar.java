/*
 * Draws a vertical letter index as 28 equal cells. A touch maps the finger's y to a cell, and that
 * cell is marked red through chosen, which links touch handling to drawing. setTextView and
 * setOnTouchingLetterChangedListener must both be called before the first touch, because
 * onTouchEvent uses both fields directly.
 */
package com.dorremex.fanlemeapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引
 * 
 * While a finger is on it, the letter under the finger is reported on each change and shown in
 * the text view; lifting the finger hides that view.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String LETTERS = "☆ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter's baseline sits at the bottom of its cell. On a 560 px tall view each cell
		// is 20 px, so 'A' (index 1) is drawn at y = 40.
		float height = getHeight() / (float) LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == chosen ? Color.RED : Color.GRAY);
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, height * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y fraction times 28 picks the cell: y = 50 on a 560 px view gives 2.5, cut to 2,
		// which is 'B'. A little above the top still truncates to 0, while y = -30 gives -1 and a
		// finger below the view gives 28 or more. Both of those fall outside the range checked
		// below and are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			textView.setVisibility(INVISIBLE);
		} else if (index != chosen && index >= 0 && index < LETTERS.length()) {
			chosen = index;
			String letter = LETTERS.substring(index, index + 1);
			listener.onTouchingLetterChanged(letter);
			textView.setText(letter);
			textView.setVisibility(VISIBLE);
		}
		invalidate();
		// Returning true keeps every later event of the gesture coming to this view.
		return true;
	}
}
