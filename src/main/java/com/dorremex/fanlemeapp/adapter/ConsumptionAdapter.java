/*
 * Binds a list of Winner records to item_consumption_list rows, each showing only the user name; a
 * null list counts as empty.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.Winner;

import java.util.List;

public class ConsumptionAdapter extends BaseAdapter {

    private List<Winner> consumptions;
    private Context context;

    public ConsumptionAdapter(Context context, List<Winner> consumptions) {
        this.context = context;
        this.consumptions = consumptions;
    }

    @Override
    public int getCount() {
        return consumptions == null ? 0 : consumptions.size();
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
        // A new row is inflated only when the ListView gives no view to recycle; otherwise the
        // ViewHolder from its tag supplies the name view without another findViewById.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_consumption_list);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position stays below consumptions.size(), because getCount reports that size.
        Winner winner = consumptions.get(position);
        holder.nameView.setText(winner.userName);
        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
    }

}
