/*
 * Lists WithdrawRecord entries as rows showing time, remark, amount and an approval status label.
 * Child views are cached in a ViewHolder on the row tag. The status label is chosen from the
 * record's string code.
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

public class IntegralRecordAdapter extends BaseAdapter {
	private List<WithdrawRecord> records;
	private Context context;

	public IntegralRecordAdapter(Context _context, List<WithdrawRecord> _records) {
		context = _context;
		records = _records;
	}

	@Override
	public int getCount() {
		// A null record list counts as empty.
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
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = AppContext.inflate(R.layout.item_line_order_record);
			viewHolder = new ViewHolder();

			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.integralView = (TextView) convertView.findViewById(R.id.tv_inte);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_static);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final WithdrawRecord record = records.get(position);
		viewHolder.timeView.setText(record.optTime);
		viewHolder.nameView.setText(record.remark);
		// The amount goes to the view as stored, with no formatting.
		viewHolder.integralView.setText(record.amount);
		// Codes "0", "1" and "2" give the pending, approved and rejected labels. Calling equals on
		// the literal means a null status matches nothing instead of throwing, and any other code
		// sets no text here.
		if ("0".equals(record.status)) {
			viewHolder.statusView.setText("审批中");
		} else if ("1".equals(record.status)) {
			viewHolder.statusView.setText("审批通过");
		} else if ("2".equals(record.status)) {
			viewHolder.statusView.setText("审批不通过");
		}

		return convertView;
	}

	class ViewHolder {
		public TextView timeView;
		public TextView nameView;
		public TextView integralView;
		public TextView statusView;
	}
}
