/*
 * Wraps a whole GridView of LevelItem entries inside one list row, since getCount is fixed at one.
 * Each getView inflates a new layout, attaches a new IntegralListAdapter over the same list, and
 * sets the click handling. A tapped cell opens IntegralListDetailActivity with that item's id and
 * levelName.
 */
package com.dorremex.fanlemeapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.IntegralListDetailActivity;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.LevelItem;

import java.util.List;

public class IntegralGridAdapter extends BaseAdapter {
	private List<LevelItem> integrals;
	private GridView gridView;
	private IntegralListAdapter integralAdapter;
	private Activity activity;

	public IntegralGridAdapter (Activity _activity, List<LevelItem> _integrals) {
		integrals = _integrals;
		activity = _activity;
	}

	public void setItems(List<LevelItem> _integrals) {
		integralAdapter = new IntegralListAdapter(_integrals);
		integralAdapter.notifyDataSetChanged();
	}

	// The whole grid is shown as a single row
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No convertView reuse happens here: every call inflates a new row, and the SuppressLint
		// annotation silences the lint check for that.
		convertView = AppContext.inflate(R.layout.item_graiview);
		gridView = (GridView) convertView.findViewById(R.id.gv_integral_list);
		integralAdapter = new IntegralListAdapter(integrals);
		gridView.setAdapter(integralAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(activity, IntegralListDetailActivity.class);
				// The grid position i can index integrals directly because the inner adapter was
				// built over this same list object.
				intent.putExtra("id", integrals.get(i).id);
				intent.putExtra("title", integrals.get(i).levelName);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}
}
