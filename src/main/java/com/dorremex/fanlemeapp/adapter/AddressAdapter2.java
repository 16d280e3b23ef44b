/*
 * Lists shipping addresses, one row per AddressItem, showing name, mobile, a joined
 * province-city-area line and the detail address. Each row has two actions. Modify opens
 * AddAddressActivity with the row's item as an extra. Delete asks for confirmation, then
 * deleteAddress POSTs the id to ApiUrls.deleteRecpAddressUrl. After a successful delete the
 * adapter casts its context to AddressActivity and calls refresh, so that activity must be the
 * context it is built with.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.AddAddressActivity;
import com.dorremex.fanlemeapp.activity.AddressActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.AddressItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter2 extends BaseAdapter {

    /**
     * Held by reference; getCount treats a null list as empty, and getView reads it by position.
     */
    private List<AddressItem> addresses;
    private Context context;

    public AddressAdapter2(Context context, List<AddressItem> address) {
        this.context = context;
        this.addresses = address;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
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
        // A row is inflated only when no recycled view is offered; otherwise the ViewHolder stored
        // as the tag saves the six findViewById calls.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_address_list);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.addressDetailView = (TextView) convertView.findViewById(R.id.tv_address_detail);
            holder.modifyView = (TextView) convertView.findViewById(R.id.tv_modify);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so that the click listeners below capture the item of this position.
        final AddressItem item = addresses.get(position);
        holder.nameView.setText(item.userName);
        holder.mobileView.setText(item.mobile);
        // Joins three fields with hyphens, so province A, city B and area C show as A-B-C; a null
        // field appears as the text null through string concatenation.
        holder.addressView.setText(item.province + "-" + item.city + "-" + item.area);
        holder.addressDetailView.setText(item.address);
        // Listeners are set on every bind, not only on inflate, because a recycled row may now
        // show another position; each new listener replaces the old one and its captured item.
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                // The whole AddressItem goes under the key addressListInfo, so putExtra requires
                // it to be Serializable or Parcelable.
                intent.putExtra("addressListInfo", item);
                context.startActivity(intent);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes; the negative one just dismisses the dialog.
                new AlertDialog.Builder(context).setMessage("确定删除该收货地址吗？").setTitle("提示：").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteAddress(item.addressId);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        public TextView mobileView;
        public TextView addressView;
        public TextView addressDetailView;
        public TextView modifyView;
        public TextView deleteView;
    }

    /**
     * Asynchronous. It puts the id in a map under the key id, turns it into JSON with
     * JsonUtils.toJson and POSTs it as a UTF-8 application/json body. The outcome arrives in the
     * callbacks below, not as a return value.
     */
    private void deleteAddress(String addressId) {
        final HttpUtils client = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map map = new HashMap();
            map.put("id", addressId);
            String data = JsonUtils.toJson(map);
            StringEntity entity = new StringEntity(data, "utf-8");
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.deleteRecpAddressUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                // A failed request only shows a short toast; the list is left unchanged.
                Toast.makeText(AppContext.getContext(), "服务器访问失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                System.out.println("11111111111111111====" + response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    String result = json.getString("result");
                    // Result 10000 reloads the list through the hosting AddressActivity, and 10014
                    // hands off to LoginHelper.toLogin. Any other code shows the server's
                    // resultDesc; a missing field throws JSONException and ends in the catch.
                    if ("10000".equals(result)) {
                        ((AddressActivity) context).refresh();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(context);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
