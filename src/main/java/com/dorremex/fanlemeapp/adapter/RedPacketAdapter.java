/*
 * Lists red-packet records, showing each record's user name, date and amount. The type flag given
 * at construction decides once, at inflate time, whether the arrow icon is hidden. Rows reuse
 * views through a ViewHolder kept in the tag, and a null list gives zero rows.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.RedPacketRecord;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.List;

/** 
 * 类说明: 红包记录adapter
 */
public class RedPacketAdapter extends BaseAdapter
{
	private Context context;
	private List<RedPacketRecord> redPackets;
	/**
	 * This is fixed for the adapter's life. A value of 0 hides the arrow on every row; any other
	 * value leaves the arrow as the layout defines it.
	 */
	private int type;
	
	public RedPacketAdapter(Context context, List<RedPacketRecord> redPackets, int type)
	{
		this.context = context;
		this.redPackets = redPackets;
		this.type = type;
	}
	
	@Override
	public int getCount()
	{
		// A null record list yields no rows instead of failing in getView.
		return redPackets != null ? redPackets.size() : 0;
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
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = AppContext.inflate(R.layout.item_red_packey);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_to);
			// This runs only when a row is first inflated. Because type never changes, recycled
			// rows already carry the right arrow visibility.
			if(type == 0){
				holder.arrow.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The record's strings are shown exactly as stored, with no date or amount formatting.
		RedPacketRecord redPacket = redPackets.get(position);
		holder.name.setText(redPacket.userName);
		holder.time.setText(redPacket.revDate);
		holder.price.setText(redPacket.amount);
		
		return convertView;
	}
	
	class ViewHolder
	{
		public TextView name;
		public TextView time;
		public TextView price;
		public ImageView arrow;
	}
}
