/*
 * Shows the checkout summary before payment: the delivery contact, the goods list and the total,
 * with a remarks field. initData reads cartId, type and nums from the intent, and loadOrder posts
 * them to either the cart settlement or the buy-now endpoint, filling the contact views and the
 * list from the response. The address is changed by opening AddressActivity; its choice comes back
 * through a broadcast registered in initView and unregistered in onDestroy. Submitting requires a
 * non-empty address, hands every field to PayActivity and then closes this screen.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.GoodsDetailAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.ShopOrder2;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    //标题
    private TextView titleView;

    //商品列表
    private ListView listView;
    private GoodsDetailAdapter adapter;

    //订单备注
    private EditText remarkEdit;

    //总价
    private TextView totalPriceView;

    //购买商品金额
    private TextView goodsTotalView;

    //提交订单按钮
    private TextView submitButton;

    //邮费 元
    private TextView postageView;

    //支付总额 元
    private TextView totalView;

    //收货人姓名
    private TextView nameView;

    //收件人手机
    private TextView mobileView;

    //收件人地址
    private TextView addressView;

    /**
     * 传到此页的购物车Id（直接购买时为商品Id）
     */
    private String cartId;

    /**
     * 订单列表
     */
    private List<ShopOrder2> goodsList;

    private LinearLayout addressLayout;

    /**
     * 1-购物车商品 其他-商品详情页直接购买
     */
    private String type = "";


    /**
     * Item count from the intent, sent as amount in the buy-now request and forwarded to
     * PayActivity. It starts empty but becomes null if the intent has no nums extra.
     */
    private String nums = "";

    @Override
    protected void initView() {

        this.setContentView(R.layout.activity_order_detail);
        listView = (ListView) this.findViewById(R.id.listview);
        submitButton = (TextView) this.findViewById(R.id.tv_submit_order);
        mobileView = (TextView) this.findViewById(R.id.tv_mobile);
        addressView = (TextView) this.findViewById(R.id.tv_address);
        remarkEdit = (EditText) this.findViewById(R.id.edt_remarks);
        goodsTotalView = (TextView) this.findViewById(R.id.tv_goods_total);
        postageView = (TextView) this.findViewById(R.id.tv_postage);
        totalView = (TextView) this.findViewById(R.id.tv_total);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        totalPriceView = (TextView) this.findViewById(R.id.tv_total_price);
        addressLayout = (LinearLayout) this.findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);
        nameView = (TextView) this.findViewById(R.id.tv_name);

        submitButton.setOnClickListener(this);

        //注册地址广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiUrls.orderDetailBroadcast);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the screen, including while AddressActivity is on top.
        registerReceiver(addressReceiver, filter);
    }

    @Override
    protected void initData() {
        //标题获得焦点
        titleView.setFocusableInTouchMode(true);
        // Moves the starting focus to the title so that the remarks field does not hold it when
        // the screen opens.
        titleView.requestFocusFromTouch();

        cartId = getIntent().getStringExtra("cartId");
        type=getIntent().getStringExtra("type");
        nums=getIntent().getStringExtra("nums");

        // Type 1 means cartId holds cart ids and the settlement endpoint is used. Any other value,
        // including null, treats cartId as a goods id for the buy-now endpoint.
        if ("1".equals(type)){
            //加载结算订单
            loadOrder(ApiUrls.settlementUrl);
        }else {
            //加载立即购买结算订单
            loadOrder(ApiUrls.buyByGoodsUrl);
        }
    }

    //返回键
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.ll_address: //地址选择
                Intent dateIntent=new Intent(OrderDetailActivity.this,AddressActivity.class);
                dateIntent.putExtra("address","address");
                startActivity(dateIntent);
                break;
            case R.id.tv_submit_order://提交订单
                String address = addressView.getText().toString().trim();
                // Only the address text is checked. When loadOrder finds no address, addressView
                // stays empty and the name view holds a prompt, so submission is blocked until an
                // address arrives by broadcast.
                if ("".equals(address)){
                    Toast.makeText(AppContext.getContext(),"收货地址不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
                    intent.putExtra("cartId", cartId);
                    intent.putExtra("address", address);
                    intent.putExtra("revName", nameView.getText().toString().trim());
                    intent.putExtra("mobile", mobileView.getText().toString().trim());
                    intent.putExtra("remark",remarkEdit.getText().toString().trim());
                    intent.putExtra("nums", nums);
                    startActivity(intent);
                    // Finishing here means pressing back on the payment screen does not return to
                    // this summary.
                    finish();
                }

                break;
        }

    }

    /**
     * 加载结算订单结果
     */
    private void loadOrder(String url) {

        //显示进度条
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            String content = "";
            // Cart settlement sends cartId through buildRequestWithIds, while buy-now sends
            // goodsId and amount as a plain JSON object built by toJson.
            if ("1".equals(type)) {
                map.put("cartId", cartId);
                //将map转换成JSONObject字符串
                content = JsonUtils.buildRequestWithIds(map);
            }else {
                map.put("goodsId", cartId);
                map.put("amount",nums);
                //将map转换成JSONObject字符串
                content = JsonUtils.toJson(map);
            }
            params.setBodyEntity(new StringEntity(content, "utf-8"));
            //设置参数类型为json类型
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                LoadingDialog.dismissCurrent();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);

                    String statusCode = json.getString("result");
                    if ("10000".equals(statusCode)) {

                        JSONObject data = json.getJSONObject("data");
                        // An empty address string means no address is on file. The name view then
                        // shows a prompt, and the mobile and address views keep their current
                        // text.
                        if (!"".equals(data.getString("address"))) {
                            nameView.setText(data.getString("revName"));
                            mobileView.setText(data.getString("mobile"));
                            addressView.setText(data.getString("address"));
                        } else {
                            nameView.setText("点击获取收货地址");
                        }

                        totalPriceView.setText("" + data.getString("allPrice"));

                        //解析商品列表
                        goodsList = ShopOrder2.parseShopOrders(responseInfo.result);
                        adapter = new GoodsDetailAdapter(OrderDetailActivity.this, goodsList);
                        listView.setAdapter(adapter);
                    } else if ("10014".equals(statusCode)) {
                        //登录失效
                        LoginHelper.toLogin(OrderDetailActivity.this); //去登录页面
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    //地址广播接收器
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //收货人信息
            nameView.setText(intent.getStringExtra("name"));
            mobileView.setText(intent.getStringExtra("mobile"));
            // Name, mobile and address come from the extras name, mobile and addredd; a sender
            // using other keys leaves these views with null text.
            addressView.setText(intent.getStringExtra("addredd"));

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(addressReceiver);
    }
}
