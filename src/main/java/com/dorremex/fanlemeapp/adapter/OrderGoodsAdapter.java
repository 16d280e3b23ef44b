/*
 * Renders the goods of one order as rows, each with a picture, name, purchase quantity and unit
 * price, and caches child views in a ViewHolder tag. OrderShopAdapter builds one of these for each
 * shop order's nested goods list.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.OrderGoods;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	private List<OrderGoods> goods;

	/**
	 * Only the goods list is stored; rows are inflated through AppContext, not through the passed
	 * context.
	 */
	public OrderGoodsAdapter(Context context, List<OrderGoods> _goods) {
		this.goods = _goods;
	}

	@Override
	public int getCount() {
		// A null goods list counts as empty, which gives the nested list no rows.
		return goods != null ? goods.size() : 0;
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
		if (convertView == null) {
			convertView = AppContext.inflate(R.layout.item_order_goods);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.numsView = (TextView) convertView
					.findViewById(R.id.tv_nums);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.payView = (TextView) convertView
					.findViewById(R.id.tv_pay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrderGoods g = goods.get(position);
		ImageLoader.getInstance().display(viewHolder.iconView, g.picUrl);
		viewHolder.nameView.setText(g.name);
		// The quantity and unit price values are appended after fixed Chinese labels. For example,
		// an amount of 2 appears as "购买数量：2".
		viewHolder.numsView.setText("购买数量：" + g.amount);
		viewHolder.priceView.setText("商品单价：" + g.price);

		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView priceView;
		TextView numsView;
		TextView payView;
	}
}
