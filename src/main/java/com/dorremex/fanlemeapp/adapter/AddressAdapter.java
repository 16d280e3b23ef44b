/*
 * Shows a list of address labels and marks one selected row in red. setSelectedPosition stores the
 * chosen index and asks for a redraw only when it changes. getView then reuses row views through a
 * holder kept in the view tag, and colours each row by comparing its position with the stored
 * index.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.LabelValue;

import java.util.List;

/** 
 * 类说明:AddressAdapter
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * This is an int field, so it starts at 0 and the first row shows red before
	 * setSelectedPosition is ever called.
	 */
	private int selectedPosition;
	private List<LabelValue> addresses;

	public AddressAdapter(Context context, List<LabelValue> addresses) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.addresses = addresses;
	}

	public void setSelectedPosition(int position) {
		// Skipping an unchanged position avoids a needless notifyDataSetChanged, which would
		// rebind every visible row.
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The list position doubles as the row id, so ids shift when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder holder;

		// The row is inflated and its TextView looked up only once; recycled rows get the cached
		// holder back from the tag.
		if (itemView == null) {
			holder = new ViewHolder();
			itemView = inflater.inflate(R.layout.items_address_listview, null);
			holder.addressText = (TextView) itemView.findViewById(R.id.address_tv);
			itemView.setTag(holder);

		} else {
			holder = (ViewHolder) itemView.getTag();

		}
		// 设置地址内容，选中项显示为红色
		holder.addressText.setText(addresses.get(position).getLabel());
		// A recycled row may still be red from an earlier position, so the black branch is needed
		// to reset it.
		if (selectedPosition == position) {
			holder.addressText.setTextColor(Color.RED);
		} else {
			holder.addressText.setTextColor(Color.BLACK);
		}

		return itemView;
	}

	private class ViewHolder {
		public TextView addressText;

	}

}
