/*
 * Shows one red packet as a header row followed by its claim records. Position 0 is the header,
 * and positions 1 to n map to items[position - 1]. getViewTypeCount and getItemViewType declare
 * two row kinds, so a recycled convertView always has the same kind as the position, and getView
 * can cast its tag to the matching holder. The header text depends on packageType and on whether
 * the current user sent the packet. When items is null, nothing is shown, not even the header.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.RedPacket;
import com.dorremex.fanlemeapp.model.RedPacketRecord;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.UserSession;

import java.util.List;

/** 
 * 类说明: 红包详情及领取记录adapter
 */
public class RedPacketDetailAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * This is the source of every header field; the claim rows come from items.
	 */
	private RedPacket redPacket;
	private List<RedPacketRecord> items;
	private int role;
	/**
	 * ListView needs each value from getItemViewType to fall within 0 to typeCount - 1. typeHead
	 * and typeItem must stay inside that range.
	 */
	final int typeCount = 2;
	final int typeHead = 0;
	final int typeItem = 1;
	
	public RedPacketDetailAdapter(Context context, RedPacket redPacket, List<RedPacketRecord> items, int role)
	{
		this.context = context;
		this.redPacket = redPacket;
		this.items = items;
		this.role = role;
	}
	
	@Override
	public int getCount()
	{
		// The +1 reserves position 0 for the header, so three records give 4 rows. A null list
		// gives 0 rows and drops the header too.
		return items != null ? items.size() + 1 : 0;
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
	public int getViewTypeCount()
	{
		return typeCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Only position 0 is a header. Every later position is a claim record.
		return position == 0 ? typeHead : typeItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder itemHolder = null;
		HeadViewHolder headHolder = null;
		
		// The type chosen here decides both which layout is inflated and which holder the tag is
		// cast to.
		int type = getItemViewType(position);
		if (convertView == null)
		{
			switch (type)
			{
				case typeHead:
					convertView = AppContext.inflate(R.layout.item_red_packey_head);
					headHolder = new HeadViewHolder();
					headHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
					headHolder.type = (TextView)convertView.findViewById(R.id.tv_type);
					headHolder.ratio = (TextView)convertView.findViewById(R.id.tv_roportion);
					headHolder.remarks = (TextView)convertView.findViewById(R.id.tv_remarks);
					headHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
					convertView.setTag(headHolder);
					break;
				case typeItem:
					convertView = AppContext.inflate(R.layout.item_red_packey);
					itemHolder = new ItemViewHolder();
					itemHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
					itemHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					itemHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
					itemHolder.arrow = (ImageView) convertView.findViewById(R.id.iv_to);
					// Claim rows are styled once at inflate: no arrow and a red amount. Only
					// item-type rows reuse these views, so the style carries over.
					itemHolder.arrow.setVisibility(View.GONE);
					itemHolder.price.setTextColor(Color.RED);
					convertView.setTag(itemHolder);
					break;
			}
		}
		else
		{
			// These casts hold because ListView only hands back a convertView of the same view
			// type as the position.
			switch (type)
			{
				case typeHead:
					headHolder = (HeadViewHolder)convertView.getTag();
					break;
				case typeItem:
					itemHolder = (ItemViewHolder)convertView.getTag();
					break;
			}
		}
		
		switch (type)
		{
			case typeHead:
				ImageLoader.getInstance().display(headHolder.icon, redPacket.sendHeadUrl);
				headHolder.name.setText(redPacket.sendName);
				
				String packetType = redPacket.packageType;
				String userId = redPacket.sendId;
				// 个人红包
				if ("0".equals(packetType))
				{
					// If the current user's id differs from sendId, only the fixed type label
					// shows; if it matches, the sender's name is put in front. Only this personal
					// type hides the ratio line.
					if (!UserSession.getUserId().equals(userId))
						headHolder.type.setText("\u4e2a\u4eba\u7ea2\u5305");
					else
						headHolder.type.setText(redPacket.sendName + " (\u4e2a\u4eba\u7ea2\u5305)");
					headHolder.ratio.setVisibility(View.GONE);
					
				}
				// 随机红包
				else if ("1".equals(packetType))
				{
					if (!UserSession.getUserId().equals(userId))
						headHolder.type.setText("\u968f\u673a\u7ea2\u5305");
					else
						headHolder.type.setText(redPacket.sendName + " (\u968f\u673a\u7ea2\u5305)");
				}
				// 平分红包 
				else if ("2".equals(packetType))
				{
					// Any other packageType sets no type text, so the view keeps its current text.
					if (!UserSession.getUserId().equals(userId))
						headHolder.type.setText("\u5e73\u5206\u7ea2\u5305");
					else
						headHolder.type.setText(redPacket.sendName + " (\u5e73\u5206\u7ea2\u5305)");
				}
				
				// 个数/已抢
				int count = redPacket.packageCount;
				int remain = redPacket.leftPackageCount;
				// Claimed count is total minus remaining, e.g. packageCount 10 and leftPackageCount 3 shows
				// "10/7".
				int get = count - remain;
				// The ratio text is set for every packet type, even when the personal branch has
				// hidden the view.
				headHolder.ratio.setText("\u4e2a\u6570/\u5df2\u62a2: " + count + "/" + get);
				
				headHolder.remarks.setText(redPacket.remark);
				
				break;
			case typeItem:
				// Subtracting 1 skips the header, so position 1 binds the first record.
				RedPacketRecord redPacketRecord = items.get(position - 1);
				itemHolder.name.setText(redPacketRecord.userName);
				itemHolder.time.setText(redPacketRecord.revDate);
				itemHolder.price.setText(redPacketRecord.amount);
				break;
		}

		return convertView;
	}
	
	class ItemViewHolder
	{
		public TextView name;
		public TextView time;
		public TextView price;
		public ImageView arrow;
	}
	
	class HeadViewHolder
	{
		public TextView name;
		public TextView type;
		public TextView ratio;
		public TextView remarks;

		public ImageView icon;
	}
}
