/*
 * Shows hotel rooms as rows with a main image and five text lines. Each row is inflated once, with
 * its views cached in a ViewHolder kept in the tag, and later binds reuse them. The holder's field
 * names don't match what they display: englishTitle shows the building area, price shows the guest
 * count, address shows whether an extra bed is allowed, and mobile shows the room price. A null
 * list gives zero rows.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.HotelRoom;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;

import java.util.List;

public class RoomListAdapter extends BaseAdapter
{
	private Context context;
	private List<HotelRoom> rooms;
	
	public RoomListAdapter(Context context, List<HotelRoom> rooms)
	{
		this.context = context;
		this.rooms = rooms;
	}

	@Override
	public int getCount()
	{
		// A null room list reports 0 rows, so rooms.get in getView is never reached.
		return rooms != null ? rooms.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// All six views are looked up only on first inflate. Recycled rows read them back from the
		// tag.
		if (convertView == null)
		{
			convertView = AppContext.inflate(R.layout.item_room_list);
			holder = new ViewHolder();

			holder.title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.englishTitle = (TextView)convertView.findViewById(R.id.tv_english_title);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HotelRoom room = rooms.get(position);
		// The image is requested on every bind, so a recycled row asks for the new room's mainImg
		// instead of keeping the old picture.
		ImageLoader.getInstance().display(holder.icon, room.mainImg);
		holder.title.setText(room.roomName);
		// Each line is a fixed prefix plus the raw field value, with no unit formatting.
		holder.englishTitle.setText("\u5efa\u7b51\u9762\u79ef\uff1a" + room.acreage);
		holder.price.setText("\u5165\u4f4f\u4eba\u6570\uff1a" + room.guestNumber);
		// Both branches set text, so a recycled row never keeps the previous room's extra-bed
		// answer.
		if(room.addBed){
			holder.address.setText("\u662f\u5426\u53ef\u52a0\u5e8a\uff1a\u662f");
		}else{
			holder.address.setText("\u662f\u5426\u53ef\u52a0\u5e8a\uff1a\u5426");
		}
		holder.mobile.setText("\u4ef7\u683c\uff1a" + room.roomPrice);
		
		return convertView;
	}
	
	class ViewHolder
	{
		public TextView title;
		public TextView englishTitle;
		public TextView price;
		public TextView address;
		public TextView mobile;

		public ImageView icon;
	}
}
