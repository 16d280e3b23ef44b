/*
 * Shows a list of shops as one list row that holds a grid. getCount is fixed at 1, and getView
 * inflates that row, gives its GridView a fresh ShopItemAdapter over the shops list from the
 * constructor, and opens ShopHomeActivity for the tapped shop. The same shops list is shared by
 * reference between this adapter, the inner grid adapter and the click handler, so grid positions
 * and list indices line up.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ShopHomeActivity;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.HomeGoods;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

    private Context context;
    private List<HomeGoods> shops;

    private ShopItemAdapter shopItemAdapter;

    public IntegralAdapter(Context context, List<HomeGoods> shops) {
        this.context = context;
        this.shops = shops;
    }

    public void setData(List<HomeGoods> shops) {
        shopItemAdapter = new ShopItemAdapter(context, shops);
        shopItemAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is only one row; the whole shop list is shown inside that row's grid rather than
        // as separate rows.
        return 1;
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
        IntegralViewHolder holder = null;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_graiview);
            holder = new IntegralViewHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.gv_integral_list);
            convertView.setTag(holder);
        } else {
            holder = (IntegralViewHolder) convertView.getTag();
        }
        // A new ShopItemAdapter is built on every bind, whether the row is new or recycled, so the
        // grid always reflects the current contents of shops.
        shopItemAdapter = new ShopItemAdapter(context, shops);
        holder.gridView.setAdapter(shopItemAdapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                // The grid position indexes shops directly because the grid adapter was built over
                // this same list in the same order.
                intent.putExtra("shopId", shops.get(position).shopId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class IntegralViewHolder {
        GridView gridView;
    }
}
