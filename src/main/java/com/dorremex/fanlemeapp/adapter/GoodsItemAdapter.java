/*
 * Binds OrderItem entries to item_goods_detail_list rows with image, name, price and quantity;
 * GoodsDetailAdapter uses it for each shop's nested list.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.OrderItem;

import java.util.List;

public class GoodsItemAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItem> goods;

    public GoodsItemAdapter(Context context, List<OrderItem> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods != null ? goods.size() : 0;
    }

    /**
     * Returns the OrderItem itself, with the position as its id; a position outside getCount makes
     * List.get throw IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is created before inflating, but it is filled and tagged only once the
            // inflated view exists.
            holder = new ViewHolder();
            convertView = AppContext.inflate(R.layout.item_goods_detail_list);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.numsView = (TextView) convertView.findViewById(R.id.tv_nums);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderItem orderItem = goods.get(position);

        // picUrl is handed to the shared ImageLoader on every bind, recycled rows included.
        ImageLoader.getInstance().display(holder.iconView, orderItem.picUrl);
        holder.nameView.setText(orderItem.name);
        holder.priceView.setText(orderItem.price);
        // The amount is prefixed with x, so amount 3 shows as x3.
        holder.numsView.setText("x" + orderItem.amount);

        return convertView;
    }

    /**
     * Private holder caching the row's child views; stored as the row's tag when the row is
     * inflated.
     */
    private class ViewHolder {
        ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView priceView;
        public TextView numsView;
    }

}
