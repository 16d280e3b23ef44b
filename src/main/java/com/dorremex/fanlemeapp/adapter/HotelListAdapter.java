/*
 * Fills hotel list rows with a HotelItem's main image, star rating, Chinese and English names,
 * lowest price, address and phone. A row is inflated through AppContext the first time and its
 * child views are cached in a ViewHolder on the tag. Later calls for a recycled row skip the
 * lookups and only re-bind the fields.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.HotelItem;

import java.util.List;

public class HotelListAdapter extends BaseAdapter {
	private Context context;
	private List<HotelItem> hotels;

	public HotelListAdapter (Context context, List<HotelItem> hotels) {
		this.context = context;
		this.hotels = hotels;
	}

	@Override
	public int getCount() {
		// A null hotel list counts as empty, so no rows are requested.
		return hotels != null ? hotels.size() : 0;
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
		// Only a row without a tag needs its child views looked up; a recycled row already carries
		// its ViewHolder.
		if(convertView == null) {
			convertView = AppContext.inflate(R.layout.item_hotel_list);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.englishTitleView = (TextView) convertView.findViewById(R.id.tv_english_title);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_rating);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HotelItem hotel = hotels.get(position);
		// The main image goes through the shared ImageLoader singleton rather than being decoded
		// here.
		ImageLoader.getInstance().display(viewHolder.iconView, hotel.mainImg);
		// A missing, empty or non-numeric star field is shown as zero stars.
		float rating = 0f;
		if (hotel.star != null) {
			try {
				// Trimming lets a value such as " 4 " parse to 4.0 stars. A value that is blank
				// after trimming, or something like "four", throws NumberFormatException and falls
				// to the catch.
				rating = Float.parseFloat(hotel.star.trim());
			} catch (NumberFormatException e) {
				rating = 0f;
			}
		}
		// The rating is written on every bind, so a recycled row never keeps the previous hotel's
		// stars.
		viewHolder.ratingBar.setRating(rating);
		viewHolder.titleView.setText(hotel.cnName);
		viewHolder.englishTitleView.setText(hotel.enName);
		// The lowest price is shown exactly as stored, with no currency or number formatting
		// applied.
		viewHolder.priceView.setText(hotel.lowestPrice);
		viewHolder.addressView.setText(hotel.address);
		viewHolder.mobileView.setText(hotel.phone);

		return convertView;
	}

	class ViewHolder {
		public TextView titleView;
		public TextView englishTitleView;
		public TextView priceView;
		public TextView addressView;
		public TextView mobileView;
		public ImageView iconView;
		public RatingBar ratingBar;
	}
}
