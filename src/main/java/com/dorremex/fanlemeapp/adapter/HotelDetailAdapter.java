/*
 * Binds a list of GenericRecord entries to list rows. Each row shows the record's name as text and
 * loads the image named by its value field into an icon. Rows are inflated once and their child
 * views are cached in a ViewHolder kept in the view tag, so a recycled row only has its data
 * re-bound.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.GenericRecord;

import java.util.List;

public class HotelDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<GenericRecord> items;

	public HotelDetailAdapter (Context _context, List<GenericRecord> items) {
		this.context = _context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the host view shows no rows instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id, so an id follows the slot, not the record, if
		// the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row stores its child views in a ViewHolder tag, and a recycled row reads that tag
		// back, so both paths reach the binding code with the same kind of holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hotel_detail_list, null);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GenericRecord item = items.get(position);
		viewHolder.nameView.setText(item.name);
		// The record's value field is what gets handed to the shared ImageLoader as the image
		// source.
		ImageLoader.getInstance().display(viewHolder.iconView, item.value);

		return convertView;
	}

	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
	}

}
