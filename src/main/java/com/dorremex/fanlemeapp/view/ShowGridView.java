/*
 * A GridView that measures itself tall enough to show all of its cells at once rather than
 * scrolling.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义GridView，使GridView全部展开
 * 
 */
public class ShowGridView extends GridView {

	public ShowGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 重新计算GridView的高度，使所有条目全部显示
		int expandSpec = MeasureSpec
				.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The parent's height spec is replaced, so a fixed height from the layout is ignored; only
		// the width spec passes through.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
