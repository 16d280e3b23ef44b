/*
 * Binds WithdrawRecord entries to item_self_inte rows, showing time, remark, amount and a status
 * label chosen from the status string.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.WithdrawRecord;

import java.util.List;

public class SelfIntegralAdapter2 extends BaseAdapter {

    /**
     * Held by reference; getCount treats null as empty.
     */
    private List<WithdrawRecord> selfIntegrals;
    private Context context;

    public SelfIntegralAdapter2(Context context, List<WithdrawRecord> selfIntegrals) {
        this.context = context;
        this.selfIntegrals = selfIntegrals;
    }

    @Override
    public int getCount() {
        return selfIntegrals != null ? selfIntegrals.size() : 0;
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
        // New rows are inflated and their four text views cached in a tagged ViewHolder; recycled
        // rows take the holder back from the tag.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_self_inte);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inteView = (TextView) convertView.findViewById(R.id.tv_inte);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_static);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WithdrawRecord income = selfIntegrals.get(position);
        holder.timeView.setText(income.optTime);
        holder.nameView.setText(income.remark);
        // The amount is shown as given, with no prefix.
        holder.inteView.setText(income.amount);
        // Status 0, 1 and 2 each select one fixed label. Any other value, null included, sets no
        // text, so a recycled row keeps the label it showed before.
        if ("0".equals(income.status)) {
            holder.statusView.setText("审批中");
        } else if ("1".equals(income.status)) {
            holder.statusView.setText("审批通过");
        } else if ("2".equals(income.status)) {
            holder.statusView.setText("审批不通过");
        }
        return convertView;
    }

    /**
     * Caches the row's child views, including the status label found at tv_static.
     */
    class ViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView inteView;
        public TextView statusView;
    }

}
