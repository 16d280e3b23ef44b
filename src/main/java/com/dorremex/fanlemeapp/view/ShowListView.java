/*
 * A ListView that sizes its height to all of its items rather than scrolling within a fixed
 * height.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView，使所有条目的显示大小能全部显示出来
 */
public class ShowListView extends ListView {

	public ShowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 重新计算ListView的高度
		int expandSpec = MeasureSpec
				.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		// AT_MOST with a near-maximal size lets ListView add up its rows' heights; the shift by
		// two keeps the size clear of the two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
