/*
 * Lists balance records, one row each showing the record time, its remark and the amount, read
 * from a list held by reference. Rows are inflated once and reused, with their text views cached
 * in a holder stored in the view tag.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.BalanceRecord;

import java.util.List;

public class SelfIntegralAdapter extends BaseAdapter {
    private Context context;
    private List<BalanceRecord> records;

    public SelfIntegralAdapter(Context context, List<BalanceRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return records==null?0:records.size();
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
        SelfIntegralViewHolder holder = null;
        // A new view gets a holder built from item_self_inte; a reused one hands back its holder
        // from the tag.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_self_inte);
            holder = new SelfIntegralViewHolder();
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.integral = (TextView)convertView.findViewById(R.id.tv_inte);
            convertView.setTag(holder);
        }
        else {
            holder = (SelfIntegralViewHolder)convertView.getTag();
        }

        BalanceRecord record = records.get(position);

        // All three fields are rebound on every call, so a reused row never keeps text from an
        // earlier record.
        holder.time.setText(record.recordTime);
        holder.name.setText(record.remark);
        holder.integral.setText(record.amount);

        return convertView;
    }

    class SelfIntegralViewHolder {
        public TextView time;
        public TextView name;
        public TextView integral;
    }
}
