/*
 * A ViewPager whose pages cannot be changed by swiping, while touches still reach its child views.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager不可滑动
 * 
 */
public class NoScrollPager extends ViewPager {

	public NoScrollPager(Context context) {
		super(context);
	}

	public NoScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false here and in onInterceptTouchEvent keeps the pager from handling or claiming
	 * any gesture itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * 反拦截模拟点击事件，用于兼容后面的点击事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super still routes the event to the children, so flag shows whether a child handled it.
		boolean flag = super.dispatchTouchEvent(ev);
		if (flag) {
			// 事件已被处理时，阻止父控件拦截子控件的触摸事件
			requestDisallowInterceptTouchEvent(true);
		}
		return flag;
	}
}
