/*
 * Wraps every subclass screen in one lazily created ListData container. On its first call,
 * onCreateView builds the container and routes its createContentView and loadData hooks to the
 * subclass's createView and getState. Later calls hand back the same instance. stateFor turns a
 * loaded list into a result state, and reload asks the container to refresh once it exists.
 */
package com.dorremex.fanlemeapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.LoginHelper;

import java.util.List;

public abstract class BaseFragment extends android.support.v4.app.Fragment {

	protected abstract View createView();

	private ListData stateLayout;

	/**
	 * Null means error, size 0 means empty and anything else means success, so a list of 3 gives
	 * success.
	 */
	public ListData.ListItems stateFor(List list) {
		return list == null ? ListData.ListItems.error : list.size() == 0 ? ListData.ListItems.empty
				: ListData.ListItems.success;
	}

	protected abstract ListData.ListItems getState();

	public void reload() {
		if (stateLayout != null) {
			stateLayout.refresh();
		}
    }

	protected com.lidroid.xutils.BitmapUtils imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		imageLoader= ImageLoader.getInstance();
		imageLoader.configDefaultLoadingImage(R.drawable.imgbg);
		if (stateLayout == null) {
			stateLayout = new ListData(AppContext.getContext()) {

				@Override
				protected View createContentView() {
					return createView();
				}

				@Override
				protected ListData.ListItems loadData() {
					return getState();
				}
			};
		} else {
			LoginHelper.removeFromParent(stateLayout);
		}
		return stateLayout;
	}
}
