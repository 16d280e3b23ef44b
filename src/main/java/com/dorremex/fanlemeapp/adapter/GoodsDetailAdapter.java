/*
 * Lists an order's goods grouped by shop. Each row shows the shop name and a postage line, and
 * nests a ListView whose GoodsItemAdapter lists that shop's OrderItem details.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.ShopOrder2;

import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {

    private Context context;
    private List<ShopOrder2> goodsShops;
    /**
     * Holds only the adapter created by the latest getView call; each nested list keeps its own
     * adapter.
     */
    private GoodsItemAdapter goodsAdapter;

    public GoodsDetailAdapter(Context context, List<ShopOrder2> goodsShops) {
        this.context = context;
        this.goodsShops = goodsShops;
    }

    @Override
    public int getCount() {
        return goodsShops != null ? goodsShops.size() : 0;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_goods_detail);
            holder = new ViewHolder();
            holder.shopView = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.postageView = (TextView) convertView.findViewById(R.id.tv_postage);
            holder.listView = (ListView) convertView.findViewById(R.id.listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopOrder2 shopOrder = goodsShops.get(position);
        holder.shopView.setText(shopOrder.shopName);
        // Postage is appended to a fixed label, so postage 10 shows as the label followed by 10.
        holder.postageView.setText("邮费：" + shopOrder.postage);
        // A fresh adapter is built on every bind so that a recycled row's nested list shows this
        // shop's details, not those of the shop it showed before.
        goodsAdapter = new GoodsItemAdapter(context, shopOrder.details);
        holder.listView.setAdapter(goodsAdapter);

        return convertView;
    }

    class ViewHolder {
        TextView shopView;
        TextView postageView;
        ListView listView;
    }

}
