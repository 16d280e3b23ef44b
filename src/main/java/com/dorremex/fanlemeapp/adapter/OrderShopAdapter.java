/*
 * Lists shop orders. Each row holds a shop header, status text, action buttons and a nested
 * ListView of the order's goods through OrderGoodsAdapter. The confirm-receipt button asks in a
 * dialog, then confirmReceipt posts the order number as JSON to ApiUrls.confirmReceiveUrl. On the
 * success code it edits the same ShopOrder in the list and calls notifyDataSetChanged, and the
 * re-bind hides the button. Other taps open the order detail, payment, shop home or goods detail
 * screens with the matching ids.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.GoodsDetailActivity;
import com.dorremex.fanlemeapp.activity.MyOrderDetailActivity;
import com.dorremex.fanlemeapp.activity.OrderToPayActivity;
import com.dorremex.fanlemeapp.activity.ShopHomeActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.OrderGoods;
import com.dorremex.fanlemeapp.model.ShopOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderShopAdapter extends BaseAdapter {
	private Context context;
	private List<ShopOrder> orders;
	/**
	 * Holds the goods adapter of the row bound most recently, because every getView replaces it.
	 */
	private OrderGoodsAdapter goodsAdapter;

	public OrderShopAdapter (Context _context, List<ShopOrder> _orders) {
		this.context = _context;
		this.orders = _orders;
	}

	/**
	 * position is the row index captured at bind time. The response handler uses it to find the
	 * order it marks as completed.
	 */
	private void confirmReceipt (String order, final int position) {
		final String url = ApiUrls.confirmReceiveUrl;
		com.lidroid.xutils.HttpUtils httpClient = new com.lidroid.xutils.HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("orderNo", order);
			// The request body is a JSON object with one field, orderNo, encoded as UTF-8 and sent
			// with an application/json content type.
			String paramsJson = JsonUtils.toJson(paramMap);
			StringEntity stringEntity = new StringEntity(paramsJson, "utf-8");
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
		} catch (Exception ex) {
			// If building the body throws, the error is only printed and the request below is
			// still sent.
			ex.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				// A network or HTTP failure only shows a toast; the order and its row stay
				// unchanged.
				Toast.makeText(AppContext.getContext(), "服务器访问失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String result = jo.getString("result");
					// "10000" counts as success. It sets the completed label and couponAmount "0",
					// which getView reads to hide the confirm button. "10014" goes to
					// LoginHelper.toLogin, and any other code shows the server's resultDesc. A
					// reply lacking "result" throws JSONException, which is only printed.
					if("10000".equals(result)) {
						Toast.makeText(AppContext.getContext(), "确认收货成功", Toast.LENGTH_SHORT).show();
						orders.get(position).statusText = "已完成";
						orders.get(position).couponAmount = "0";
						notifyDataSetChanged();
					} else if("10014".equals(result)) {
						LoginHelper.toLogin(context);
					} else {
						Toast.makeText(AppContext.getContext(), jo.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public int getCount() {
		// A null order list counts as empty.
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null) {
			vh = new ViewHolder();
			convertView = AppContext.inflate(R.layout.item_order_shop);
			vh.shopLayout = (LinearLayout) convertView.findViewById(R.id.ll_shop);
			vh.shopNameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
			vh.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			vh.confirmReceiveView = (TextView) convertView.findViewById(R.id.tv_order_comfirmrecv);
			vh.payView = (TextView) convertView.findViewById(R.id.tv_pay);
			vh.detailView = (TextView) convertView.findViewById(R.id.tv_order_detail);
			vh.listView = (ListView) convertView.findViewById(R.id.listview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ShopOrder shopOrder = orders.get(position);
		vh.shopNameView.setText(shopOrder.shopName);
		vh.stateView.setText(shopOrder.statusText);
		// The pay button is visible only for status "0".
		if("0".equals(shopOrder.status)) {
			vh.payView.setVisibility(View.VISIBLE);
		} else {
			vh.payView.setVisibility(View.GONE);
		}
		// Statuses "3" and "8" show the confirm-receipt button. The couponAmount check below can
		// then override that choice.
		if("3".equals(shopOrder.status) || "8".equals(shopOrder.status)) {
			vh.confirmReceiveView.setVisibility(View.VISIBLE);
		} else {
			vh.confirmReceiveView.setVisibility(View.GONE);
		}

		// couponAmount "0" forces the button hidden and "1" forces it shown; other values keep the
		// status-based choice. Example: status "3" with couponAmount "0" ends hidden, which is the
		// state a successful confirmReceipt leaves behind.
		if("0".equals(shopOrder.couponAmount)) {
			vh.confirmReceiveView.setVisibility(View.GONE);
		} else if("1".equals(shopOrder.couponAmount)) {
			vh.confirmReceiveView.setVisibility(View.VISIBLE);
		}
		List<OrderGoods> goods = shopOrder.goodsList;
		// A new goods adapter is built on every bind, so a recycled row shows this order's goods
		// and not the previous one's.
		goodsAdapter = new OrderGoodsAdapter(context, goods);
		vh.listView.setAdapter(goodsAdapter);

		vh.detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MyOrderDetailActivity.class);
				intent.putExtra("orderNo", shopOrder.orderNo);
				intent.putExtra("status", shopOrder.status);
				context.startActivity(intent);
			}
		});

		vh.payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, OrderToPayActivity.class);
				intent.putExtra("orderNo", shopOrder.orderNo);
				context.startActivity(intent);
			}
		});

		// Asks before confirming the receipt on the server
		vh.confirmReceiveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(context).setMessage("是否确认收货？").setTitle("温馨提示：")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// HttpUtils.send returns without waiting for the reply, so the
								// dialog closes right after the request goes out.
								confirmReceipt(shopOrder.orderNo, position);
								dialogInterface.dismiss();
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						})
						.show();
			}
		});

		vh.shopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ShopHomeActivity.class);
				intent.putExtra("shopId", shopOrder.shopId);
				context.startActivity(intent);
			}
		});

		vh.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// The index i can be used on goodsList directly because the nested adapter was
				// built over that same list.
				intent.putExtra("goodsId", shopOrder.goodsList.get(i).goodsId);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout shopLayout;
		public TextView shopNameView;
		public TextView stateView;
		public TextView detailView;
		public TextView payView;
		public TextView confirmReceiveView;
		public ListView listView;
	}
}
