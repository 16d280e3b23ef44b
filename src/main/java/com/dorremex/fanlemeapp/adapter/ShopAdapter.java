/*
 * Binds HomeGoods entries to cells that show a shop image and name, reusing each cell's holder
 * through the view tag. A count of zero shows the whole list with a scaled fixed image height. A
 * positive count fixes the number of cells and sizes images from the screen width.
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

public class ShopAdapter extends BaseAdapter {

    private Context context;
    private List<HomeGoods> shopList;
    private int count = 0;


    public ShopAdapter(Context context, List<HomeGoods> shopList, int count) {
        this.context = context;
        this.shopList = shopList;
        this.count = count;
    }

    @Override
    public int getCount() {
        // A positive count overrides the list size, so getView then reads positions 0 to count - 1
        // and the list must hold at least that many entries; with count 0, a null list gives no
        // cells.
        return count == 0 ? shopList != null ? shopList.size() : 0 : count;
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
        ShopHolder holder;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_home_lv);

            holder = new ShopHolder();
            holder.shopImage = (ImageView) convertView.findViewById(R.id.iv_shop);
            ViewGroup.LayoutParams params = holder.shopImage.getLayoutParams();

            // Height is set only at inflation and kept on reuse; with count set, a 1080 px wide
            // screen gives 1080 / 3 - 20 = 340 px.
            if (count == 0) {
                params.height = AppContext.scaleHeight(100);
                holder.shopImage.setLayoutParams(params);
            } else {
                params.height = AppContext.getScreenWidth() / 3 - 20;
                holder.shopImage.setLayoutParams(params);
            }

            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }

        HomeGoods goodsItem = shopList.get(position);
        ImageLoader.getInstance().display(holder.shopImage, goodsItem.logo);
        holder.shopName.setText(goodsItem.name);
        return convertView;
    }

    class ShopHolder {
        ImageView shopImage;
        TextView shopName;
    }
}
