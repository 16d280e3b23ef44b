/*
 * Shows one row per WalletRecord, filling three text views with the record's title, time and
 * amount. Each row view is inflated once and then reused through a ViewHolder kept in its tag, so
 * a row that scrolls back in only has its text reset. The constructor keeps the caller's list
 * reference and reads it directly.
 */
package com.dorremex.fanlemeapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.WalletRecord;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.List;

/**
 * A project's heart-point records: title, time and amount per row.
 */
public class CartAdapter extends BaseAdapter {

    private List<WalletRecord> records;

    public CartAdapter(List<WalletRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be set before any records arrive.
        return records != null ? records.size() : 0;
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
            convertView = AppContext.inflate(R.layout.item_wallet_record);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is always below getCount, so records is non-null whenever a row is bound.
        WalletRecord record = records.get(position);
        holder.title.setText(record.title);
        holder.time.setText(record.time);
        holder.amount.setText(record.amount);
        return convertView;
    }

    /**
     * Keeps the row's three text views so findViewById runs once per inflated row, not on every
     * bind.
     */
    class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView amount;
    }
}
