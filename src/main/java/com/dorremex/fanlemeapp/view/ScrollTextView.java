/*
 * A TextView that always reports itself focused, so marquee text can keep scrolling even while
 * another view holds the real focus.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * 支持滚动的文本显示控件
 * 
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTextView(Context context) {
		super(context);
	}

	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return true;
	}
}
