/*
 * onInterceptTouchEvent records the y of each DOWN and takes over the gesture once a MOVE passes
 * canPull. From then on onTouchEvent drags the child and, on UP, decides whether to refresh.
 * setRefreshing moves the spinner to the edge given by direction, shows or hides it, and calls
 * onRefreshFinished when refreshing turns off. While refreshing, no new pull can start.
 */
package com.dorremex.fanlemeapp.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 顶部下拉、底部上拉刷新的布局
 * 
 * It wraps one scrolling child. Pulling down while the child is at its top, or up while it is at
 * its bottom, by more than the threshold calls onRefresh with TOP or BOTTOM and shows a spinner
 * on that edge until setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	public interface OnRefreshListener {
		void onRefresh(int direction);

		default void onRefreshFinished(int direction) {
		}
	}

	private OnRefreshListener listener;
	private ProgressBar progress;
	private boolean refreshing;
	private int direction;
	private float downY;
	/**
	 * touchSlop is the system's scaled slop in pixels. threshold is 64 dp in pixels, for example
	 * 128 at density 2.
	 */
	private final int touchSlop, threshold;

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the child, so it is drawn over it.
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		// Fires only on a change from true to false, and passes the direction of the refresh that
		// just ended.
		if (this.refreshing && !refreshing && listener != null) {
			listener.onRefreshFinished(direction);
		}
		// The cast relies on the spinner having been added in onFinishInflate, which gives it
		// FrameLayout params.
		this.refreshing = refreshing;
		((LayoutParams) progress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
				| (direction == TOP ? Gravity.TOP : Gravity.BOTTOM);
		progress.setVisibility(refreshing ? VISIBLE : GONE);
	}

	private boolean canPull(float deltaY) {
		// A positive delta is a downward pull and needs the child to be at its top (unable to
		// scroll by -1). A negative delta needs the child to be at its bottom. && binds tighter
		// than ||, so each direction carries its own scroll check.
		return deltaY > touchSlop && !getChildAt(0).canScrollVertically(-1)
				|| deltaY < -touchSlop && !getChildAt(0).canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN is never intercepted, but its y is kept as the start of any later pull.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Returning true for a MOVE sends the rest of the gesture to onTouchEvent, and the child
		// receives a cancel.
		return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Measured from the DOWN recorded during interception.
		float deltaY = ev.getY() - downY;
		boolean pulled = !refreshing && canPull(deltaY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The child follows the finger at half its speed.
			getChildAt(0).setTranslationY(pulled ? deltaY / 2 : 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The child snaps back whether the gesture ended or was cancelled.
			getChildAt(0).setTranslationY(0);
			// The child moves half the finger travel, so that half is compared with threshold. At
			// density 2 the finger must move more than 256 px. A cancelled gesture never
			// refreshes.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled && Math.abs(deltaY) / 2 > threshold
					&& listener != null) {
				// direction is set before setRefreshing so the spinner is placed on the edge that
				// was pulled.
				direction = deltaY > 0 ? TOP : BOTTOM;
				setRefreshing(true);
				listener.onRefresh(direction);
			}
			break;
		}
		// Every event is consumed so that the UP of the gesture comes back here.
		return true;
	}
}
