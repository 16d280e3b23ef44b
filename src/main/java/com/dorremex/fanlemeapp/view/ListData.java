/*
 * Switches a frame between a spinner, an error text, an empty text and real content, based on what
 * loadData returns. refresh marks a load as running, shows the spinner, runs loadData on the
 * shared BackgroundExecutor worker and posts the result back to the UI thread. There, show picks
 * the single visible view. The loading flag and state are changed only on the UI thread, as long
 * as refresh is called there.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorremex.fanlemeapp.thread.BackgroundExecutor;
import com.dorremex.fanlemeapp.util.AppContext;

/**
 * 加载中、加载失败、无数据和内容四种状态的布局
 */
public abstract class ListData extends FrameLayout {

	public enum ListItems {
		error, empty, success
	}

	private View loadingView, errorView, emptyView;
	/**
	 * Null until a load has finished and while one runs.
	 */
	private ListItems state;
	private boolean loading;

	public ListData(Context context) {
		super(context);
		loadingView = new ProgressBar(context);
		errorView = addText("加载失败，点击重试");
		// Tapping the error text retries; refresh ignores the tap while a load is running.
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		emptyView = addText("暂无数据");
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// state is still null here, so the spinner shows. The constructor does not start a load
		// itself.
		show();
	}

	private TextView addText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return view;
	}

	protected abstract View createContentView();

	/**
	 * Runs on a pool thread, so it may block on the network.
	 */
	protected abstract ListItems loadData();

	/**
	 * Loads unless a load runs or one has succeeded: the content view is made once, on the first
	 * success, after loadData has filled what it shows.
	 */
	public void refresh() {
		if (loading || state == ListItems.success) {
			return;
		}
		loading = true;
		// Cleared so that show brings the spinner back and hides an earlier error or empty text.
		state = null;
		show();
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Blocks the shared worker, so other loads queued on BackgroundExecutor wait
				// behind this one.
				final ListItems result = loadData();
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both are set in the same UI-thread task, so refresh never sees loading
						// cleared without the new state.
						loading = false;
						state = result;
						show();
					}
				});
			}
		});
	}

	private void show() {
		loadingView.setVisibility(state == null ? VISIBLE : GONE);
		errorView.setVisibility(state == ListItems.error ? VISIBLE : GONE);
		emptyView.setVisibility(state == ListItems.empty ? VISIBLE : GONE);
		// Reached only once, because refresh returns early after a success.
		if (state == ListItems.success) {
			addView(createContentView());
		}
	}
}
