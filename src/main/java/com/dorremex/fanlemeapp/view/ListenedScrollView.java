/*
 * Reports scroll position changes and scroll states from a ScrollView to one listener.
 * onTouchEvent sets touch scroll on a drag and fling on release. stopCheck then polls the scroll
 * offset every 50 ms until it stops changing and sets idle. setState forwards only real changes,
 * so each state is reported once.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 * 
 * The scroll states are those of AbsListView.OnScrollListener: touch scroll while the finger
 * drags, fling after it lifts, idle once the position stays put for 50 ms, when onScrollStop
 * follows.
 */
public class ListenedScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollStateChanged(ListenedScrollView view, int scrollState);

		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onScrollStop();
	}

	private OnScrollListener listener;
	/**
	 * Starts idle, so the first drag reports touch scroll.
	 */
	private int state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private int lastY;
	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			// Still moving: with lastY 400 and scrollY 520, it stores 520 and checks again in 50
			// ms. Two equal reads in a row end the fling.
			if (getScrollY() != lastY) {
				lastY = getScrollY();
				postDelayed(this, 50);
			} else {
				setState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				listener.onScrollStop();
			}
		}
	};

	public ListenedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	private void setState(int state) {
		if (this.state != state) {
			this.state = state;
			listener.onScrollStateChanged(this, state);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// A new drag cancels any pending stop check, so a fling caught by the finger does
				// not report idle.
				removeCallbacks(stopCheck);
				setState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap without a move is still idle, so lifting the finger reports nothing and
				// starts no check.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					setState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
					lastY = getScrollY();
					postDelayed(stopCheck, 50);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
