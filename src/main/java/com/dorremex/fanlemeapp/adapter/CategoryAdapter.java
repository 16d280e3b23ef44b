/*
 * Fills a grid with a fixed set of goods categories. Two parallel arrays give each cell its icon
 * and its label, and getView inflates a new cell for a position and fills it from both arrays at
 * that index.
 */
package com.dorremex.fanlemeapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;

/**
 * 商品分类 Adapter
 *
 */

public class CategoryAdapter extends BaseAdapter {

    // 商品分类图标
    private int[] iconResIds = new int[]{
            R.drawable.classfication, R.drawable.home_hop, R.drawable.appliance, R.drawable.furnishing,
            R.drawable.food, R.drawable.cloth, R.drawable.wear, R.drawable.hildrens,
            R.drawable.cosmetics, R.drawable.phone
    };
    // 商品分类名称
    private String[] categoryNames = new String[]{
            "货物街", "线下商家", "家用电器", "家居建材",
            "美食", "服饰", "鞋帽箱包", "母婴童装",
            "个护化妆", "手机数码"
    };

    @Override
    public int getCount() {
        // The icon array sets the cell count, so both arrays must keep the same length and order,
        // or getView reads past the end of the name array.
        return iconResIds.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = AppContext.inflate(R.layout.item_hone_tab_gv);
        ImageView ivCategoryIcon = (ImageView) v.findViewById(R.id.iv_home_tab);
        TextView tvCategoryName = (TextView) v.findViewById(R.id.tv_home_tab);
        ivCategoryIcon.setImageResource(iconResIds[i]);
        tvCategoryName.setText(categoryNames[i]);
        return v;
    }
}
