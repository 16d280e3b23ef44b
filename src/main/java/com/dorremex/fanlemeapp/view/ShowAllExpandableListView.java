/*
 * An ExpandableListView that measures itself tall enough for every row instead of scrolling within
 * a fixed height.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 自定义ExpandableListView，使ExpandableListView全部展开
 */
public class ShowAllExpandableListView extends ExpandableListView {

	public ShowAllExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重新计算ExpandableListView的高度
		int expandSpec = MeasureSpec
				.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits of a MeasureSpec; with
		// AT_MOST, the list reports the full height of its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
