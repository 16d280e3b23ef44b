/*
 * Lists hotel orders with hotel name, stay range, room, room count, price and a status label, and
 * sends row taps to other screens. Child views are cached in a ViewHolder tag. Each bind hides the
 * pay and return-back buttons, then shows at most one of them based on the status string. New
 * click listeners are set on every bind and use the order being bound, so a recycled row acts on
 * the order it now shows.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.HotelOrderDetailActivity;
import com.dorremex.fanlemeapp.activity.PlayHotelOrderActivity;
import com.dorremex.fanlemeapp.activity.ReturnBackActivity;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.HotelOrder;

import java.util.List;

public class OrderHotelAdapter extends BaseAdapter {
	private Context context;
	private List<HotelOrder> orders;

	public OrderHotelAdapter(Context _context, List<HotelOrder> _orders) {
		this.context = _context;
		this.orders = _orders;
	}

	@Override
	public int getCount() {
		// A null order list counts as empty.
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem hands back the HotelOrder itself, and getItemId uses the plain position.
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = AppContext.inflate(R.layout.item_order_hotel);
			viewHolder.shopLayout = (LinearLayout) convertView.findViewById(R.id.ll_shop);
			viewHolder.shopNameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.inTimeView = (TextView) convertView.findViewById(R.id.tv_in_time);
			viewHolder.leaveTimeView = (TextView) convertView.findViewById(R.id.tv_leave_time);
			viewHolder.roomNameView = (TextView) convertView.findViewById(R.id.tv_room_name);
			viewHolder.roomCountView = (TextView) convertView.findViewById(R.id.tv_room_count);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.confirmReceiveView = (TextView) convertView.findViewById(R.id.tv_order_comfirmrecv);
			viewHolder.payView = (TextView) convertView.findViewById(R.id.tv_pay);
			viewHolder.detailView = (TextView) convertView.findViewById(R.id.tv_order_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HotelOrder order = orders.get(position);
		viewHolder.shopNameView.setText(order.hotelName);
		// Status codes are compared as strings; "0" shows the pay button and "1" shows the
		// return-back action. A reused row starts with both hidden.
		viewHolder.payView.setVisibility(View.GONE);
		viewHolder.confirmReceiveView.setVisibility(View.GONE);
		// Mapping: "0" awaiting payment, "1" paid, "2" completed, "5" cancellation, "6"
		// cancellation succeeded, "7" cancellation failed, "-1" cancelled automatically. Any other
		// code, or null, leaves stateView's text as it was.
		if ("0".equals(order.status)) {
			viewHolder.stateView.setText("待付款");
			viewHolder.payView.setVisibility(View.VISIBLE);
		} else if ("1".equals(order.status)) {
			viewHolder.stateView.setText("已付款");
			viewHolder.confirmReceiveView.setVisibility(View.VISIBLE);
		} else if ("2".equals(order.status)) {
			viewHolder.stateView.setText("已完成");
		} else if ("5".equals(order.status)) {
			viewHolder.stateView.setText("退订");
		} else if("6".equals(order.status)) {
			viewHolder.stateView.setText("退订成功");
		} else if("7".equals(order.status)) {
			viewHolder.stateView.setText("退订失败");
		} else if("-1".equals(order.status)) {
			viewHolder.stateView.setText("自动取消");
		}

		// The check-in text ends with " 至 " so that, next to the leave-time view, the two read as
		// one range "in 至 leave".
		viewHolder.inTimeView.setText(order.inTime + " 至 ");
		viewHolder.leaveTimeView.setText(order.leaveTime);
		viewHolder.priceView.setText(order.price);
		viewHolder.roomNameView.setText(order.roomName + ":");
		// The count is followed by the room unit, so a count of 2 shows as "2间".
		viewHolder.roomCountView.setText(order.roomCount + "间");

		// The detail screen receives the order under the key "orderId".
		viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, HotelOrderDetailActivity.class);
				intent.putExtra("orderId", order.orderId);
				context.startActivity(intent);
			}
		});

		viewHolder.shopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		viewHolder.payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PlayHotelOrderActivity.class);
				intent.putExtra("orderId", order.orderId);
				context.startActivity(intent);
			}
		});

		viewHolder.confirmReceiveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ReturnBackActivity.class);
				// This screen receives the same order id under the key "orderNo" rather than
				// "orderId", together with type 2.
				intent.putExtra("orderNo", order.orderId);
				intent.putExtra("type", 2);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout shopLayout;
		public TextView shopNameView;
		public TextView inTimeView;
		public TextView leaveTimeView;
		public TextView roomNameView;
		public TextView roomCountView;
		public TextView priceView;
		public TextView stateView;
		public TextView detailView;
		public TextView payView;
		public TextView confirmReceiveView;
	}
}
