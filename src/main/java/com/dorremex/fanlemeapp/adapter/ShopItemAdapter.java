/*
 * Binds a list of HomeGoods as grid cells, each showing a logo loaded through ImageLoader and a
 * name; IntegralAdapter uses it to fill its grid.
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
import com.dorremex.fanlemeapp.model.HomeGoods;

import java.util.List;

public class ShopItemAdapter extends BaseAdapter {

    private Context context;
    private List<HomeGoods> shops;

    public ShopItemAdapter(Context context, List<HomeGoods> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return shops != null ? shops.size() : 0;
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
        ShopItemViewHolder holder = null;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_home_lv);
            holder = new ShopItemViewHolder();
            holder.shopImage = (ImageView) convertView.findViewById(R.id.iv_shop);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            // Each cell image is half the screen width after removing 25dp. For example, on a
            // 1080px screen where 25dp is 75px, integer division gives (1080 - 75) / 2 = 502px.
            // This is set once on inflation, and recycled cells keep it.
            holder.shopImage.getLayoutParams().height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
            convertView.setTag(holder);
        } else {
            holder = (ShopItemViewHolder) convertView.getTag();
        }
        // The grid only asks for positions below getCount, so position indexes shops directly.
        HomeGoods shop = shops.get(position);
        ImageLoader.getInstance().display(holder.shopImage, shop.logo);
        holder.shopName.setText(shop.name);

        return convertView;
    }

    class ShopItemViewHolder {
        ImageView shopImage;
        TextView shopName;
    }
}
