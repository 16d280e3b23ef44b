/*
 * Binds BalanceLog entries to item_init_common rows, showing time, remark and amount as given;
 * ScoreAdapter uses the same layout.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.BalanceLog;

import java.util.List;

public class IntegralLogAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount treats a null list as empty, and getView reads it by position.
     */
    private List<BalanceLog> integralRecords;

    public IntegralLogAdapter(Context context, List<BalanceLog> integralRecords) {
        this.integralRecords = integralRecords;
    }

    @Override
    public int getCount() {
        return integralRecords != null ? integralRecords.size() : 0;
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
        // A row is inflated only when no recycled view is offered; its ViewHolder, stored as the
        // tag, saves the three findViewById calls on later binds.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_init_common);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inteView = (TextView) convertView.findViewById(R.id.tv_inte);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position stays below the list size, because getCount reports that size.
        BalanceLog income = integralRecords.get(position);
        holder.timeView.setText(income.optTime);
        holder.nameView.setText(income.remark);
        // Unlike ScoreAdapter, the amount is shown without a label prefix.
        holder.inteView.setText(income.amount);
        return convertView;
    }

    class ViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView inteView;
    }

}
