/*
 * Shows LevelItem entries as grid cells, each with an image, level name, price and remaining
 * amount. Cells are inflated through AppContext and their child views cached in a ViewHolder on
 * the tag. The image height is fixed once, when a cell is first created, so recycled cells keep
 * that size.
 */
package com.dorremex.fanlemeapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.LevelItem;

import java.util.List;

public class IntegralListAdapter extends BaseAdapter {
	private List<LevelItem> integrals;

	public IntegralListAdapter (List<LevelItem> _integrals) {
		integrals = _integrals;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return integrals != null ? integrals.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = AppContext.inflate(R.layout.item_integral_list);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_integral_list);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.haveView = (TextView) convertView.findViewById(R.id.tv_have);

			// Image height is half the screen width minus a small gap
			ViewGroup.LayoutParams para = viewHolder.imageView.getLayoutParams();
			// Example: a screen width of 1080 gives 1080 / 2 - 5 = 535 for the height, and integer
			// division drops the half pixel of an odd width.
			para.height = (AppContext.getScreenWidth() / 2) - 5;
			viewHolder.imageView.setLayoutParams(para);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LevelItem item = integrals.get(position);
		ImageLoader.getInstance().display(viewHolder.imageView, item.imagePath);
		viewHolder.nameView.setText(item.levelName);
		// Concatenating with an empty string turns price into text, so setText receives a
		// CharSequence whatever price's type is.
		viewHolder.priceView.setText(item.price + "");
		viewHolder.haveView.setText(item.leftAmount);
		return convertView;
	}

	class ViewHolder
	{
		public ImageView imageView;
		public TextView nameView;
		public TextView priceView;
		public TextView haveView;
	}
}
