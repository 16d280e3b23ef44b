/*
 * A fragment that builds no content view and whose getState always reports the error item.
 */
package com.dorremex.fanlemeapp.fragment;

import android.view.View;

import com.dorremex.fanlemeapp.view.ListData;

public class EmptyFragment extends BaseFragment {

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected ListData.ListItems getState() {
		return ListData.ListItems.error;
	}
}
