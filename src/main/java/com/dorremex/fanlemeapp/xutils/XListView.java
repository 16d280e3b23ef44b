/*
 * Extends ListView with a pulled header and a load-more footer. refreshing and loading are the
 * guards that hold back a second onRefresh or onLoadMore until stopRefresh or stopLoadMore clears
 * them. The view registers itself as its own scroll listener and forwards every scroll event to a
 * listener given through setOnScrollListener.
 */
package com.dorremex.fanlemeapp.xutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的ListView
 * 
 * Row 0 is the header, so item positions start at 1. Pulling the header down past its threshold
 * and letting go calls onRefresh; a tap on the footer or scrolling to the bottom calls onLoadMore.
 * Each call waits for its stop method before it can come again.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private XListViewListener listener;
	private OnScrollListener scrollListener; // 调用者自己的滚动监听
	private TextView headerText, footerText;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
	private String refreshTime;
	private float lastY = -1;
	private final int threshold; // 下拉超过此高度松开即刷新

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 120 px at density 2.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// The header and footer texts sit in wrappers that take their height, so a zero-height
		// or gone text leaves no empty row.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so it takes no room until pulled.
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		// Added as not selectable, so taps on the header are not item clicks.
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setVisibility(GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Whenever the footer text is shown, it is one threshold tall.
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT, threshold);
		addFooterView(footer, null, false);
		// Sets the idle footer text and clears loading before any load has run.
		stopLoadMore();
		// super is called because the override below only stores the caller's listener. This view
		// stays the real listener and forwards events to it.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			// Collapses a header that is already pulled. Turning refresh back on shows nothing
			// until the next pull.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		// Re-applies the current height so the hint picks up the new time at once.
		setHeaderHeight(headerText.getLayoutParams().height);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}

	/**
	 * Sets the pulled height and the hint that goes with it.
	 */
	private void setHeaderHeight(int height) {
		headerText.getLayoutParams().height = height;
		// Refreshing takes priority over height. Otherwise a height above threshold reads as
		// release-to-refresh: with threshold 120, a height of 121 shows 松开刷新 and 120 shows 下拉刷新.
		headerText.setText((refreshing ? "正在刷新…" : height > threshold ? "松开刷新" : "下拉刷新")
				+ (refreshTime != null ? "\n最近更新：" + refreshTime : ""));
		headerText.requestLayout();
	}

	private void startLoadMore() {
		// Nothing happens while a load runs, while loading is off, or with no listener. A footer
		// tap and a scroll to the end therefore call onLoadMore once between them.
		if (loadEnabled && !loading && listener != null) {
			loading = true;
			footerText.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Set on the press, or on the first move when the footer took the press.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerText.getLayoutParams().height;
			// The header only grows when the list is at its top. An upward move only counts while
			// some header is showing, so the header can be pushed back to 0 but no further.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// The header grows at half the finger's speed.
				setHeaderHeight(Math.max(0, (int) (height + deltaY / 2)));
				// Keeps the list pinned to the header while it changes height.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshEnabled && !refreshing && headerText.getLayoutParams().height > threshold && listener != null) {
				refreshing = true;
				// During the refresh the header settles at threshold, whatever height it was
				// pulled to.
				setHeaderHeight(threshold);
				listener.onRefresh();
			} else if (!refreshing) {
				// Released short of threshold, or with refresh turned off, the header snaps shut.
				// During a refresh it is left where it is.
				setHeaderHeight(0);
			}
			break;
		}
		// Always passed on, so the list still scrolls and clicks as a plain ListView.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling comes to rest with the last row in view. getCount includes the
		// header and footer, so that last row is the footer.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
