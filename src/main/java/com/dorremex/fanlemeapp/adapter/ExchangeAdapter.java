/*
 * Binds ranked income records to rows of the item_self_inte layout. Each row has a fixed "兑换积分"
 * label, a time, a title, a rank line and a checkbox image. A record's expanded flag shows or
 * hides the checkbox, and its selected flag picks the checked or unchecked image. Tapping the
 * checkbox flips selected and redraws the list, and tapping the label opens PartnerToInterActivity
 * for that record.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.PartnerToInterActivity;
import com.dorremex.fanlemeapp.model.RankedIncomeRecord;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.List;

public class ExchangeAdapter extends BaseAdapter {

    private Activity activity;
    private List<RankedIncomeRecord> items;
    private String userId;

    /**
     * The list is kept as the same object, so the caller sees the changes made to it, such as the
     * selected flags toggled here.
     */
    public ExchangeAdapter(Activity activity, List<RankedIncomeRecord> items, String userId) {
        this.activity = activity;
        this.items = items;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null and 0 for every position, so callers reach records only through the list they
     * passed in.
     */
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

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_self_inte);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            // The label's text, colours and padding are the same for every record, so they are set
            // once when the row is inflated and not on reuse.
            holder.status = (TextView) convertView.findViewById(R.id.tv_static);
            holder.status.setText("兑换积分");
            holder.status.setBackgroundResource(R.drawable.shape_blue);
            holder.status.setTextColor(AppContext.getColor(R.color.head_blue));
            holder.status.setPadding(10, 5, 10, 5);

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inte = (TextView) convertView.findViewById(R.id.tv_inte);

            holder.selector = (ImageView) convertView.findViewById(R.id.iv_selector);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RankedIncomeRecord item = items.get(position);

        // Both the visibility and the image are set on every bind, because a recycled row keeps
        // the state of the record it showed last.
        if (item.expanded) {
            //显示选择框
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            //隐藏选择框
            holder.selector.setVisibility(View.GONE);
        }

        //选择与否的背景
        if (item.selected) {
            holder.selector.setImageResource(R.drawable.ic_checked);
        } else {
            holder.selector.setImageResource(R.drawable.ic_uncheck);
        }

        holder.time.setText(item.time);
        holder.name.setText(item.title);
        holder.inte.setText("第" + item.rank + "名 >>");

        // Listeners are set on every bind so a recycled row acts on its current record. The record
        // id and rank go as strings under "idSeq" and "name", and the adapter's userId goes under
        // "id".
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toIntegral = new Intent(activity, PartnerToInterActivity.class);
                toIntegral.putExtra("id", userId);
                toIntegral.putExtra("idSeq", "" + item.id);
                toIntegral.putExtra("name", "" + item.rank);
                activity.startActivity(toIntegral);
            }
        });

        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the selected flag on the record itself; notifyDataSetChanged then rebinds
                // the rows so the image changes.
                if (item.selected) {
                    item.selected = false;
                } else {
                    item.selected = true;
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView time;
        public TextView status;
        public TextView name;
        public TextView inte;
        public ImageView selector;
    }
}
