/*
 * Binds a list of Goods2 items to grid cells that show image, name, price and sales count. A count
 * of zero shows the whole list with half-width image sizing. A positive count fixes the number of
 * cells and switches to third-width sizing with smaller text. A holder is built once per inflated
 * cell, kept in its tag and reused when the cell is recycled.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.Goods2;

import java.util.List;

/**
 * 九宫格Adapter
 *
 */
public class GoodsGridAdapter extends BaseAdapter{

    private Context context;
    private List<Goods2> goodsList;
    private int count = 0;

    public GoodsGridAdapter(Context context, List<Goods2> goodsList, int count) {
        this.context = context;
        this.goodsList = goodsList;
        this.count = count;
    }

    @Override
    public int getCount() {
        // A positive count wins over the list size: count 6 gives six cells and getView reads
        // positions 0 to 5, so the list must hold that many items; with count 0, a null list gives
        // no cells.
        return count == 0 ? goodsList == null ? 0 : goodsList.size() : count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsHolder holder;

        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_home_gridv);
            holder = new GoodsHolder();
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_home_list);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_home_text);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_home_price);
            holder.goodsSales = (TextView) convertView.findViewById(R.id.tv_home_sales);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_gv);

            ViewGroup.LayoutParams params = holder.goodsImage.getLayoutParams();

            // Image height is set once, at inflation, from the screen width: with a 1080 px screen
            // and dip2px(25) returning 75, (1080 - 75) / 2 = 502 px; fixed-count mode subtracts
            // dip2px(30) and divides by 3 instead.
            if (count == 0) {
                params.height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
            } else {
                params.height = (AppContext.getScreenWidth() - AppContext.dip2px(30)) / 3;
                holder.goodsName.setTextSize(15);
                holder.goodsPrice.setTextSize(13);
                holder.goodsSales.setTextSize(11);
            }
            convertView.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
        }

        Goods2 goodsItem = goodsList.get(position);
        ImageLoader.getInstance().display(holder.goodsImage, goodsItem.logo);
        holder.goodsName.setText(goodsItem.name);
        holder.goodsPrice.setText("" + goodsItem.price);
        holder.goodsSales.setText("销量:" + goodsItem.sale + "件");

        return convertView;
    }

    class GoodsHolder {
        public ImageView goodsImage;
        public TextView goodsName, goodsPrice, goodsSales;
        private LinearLayout itemLayout;
    }
}
