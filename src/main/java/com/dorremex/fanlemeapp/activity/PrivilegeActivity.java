/*
 * Displays the privileges of a membership rank chosen by the "rankId" Intent extra. initData fills
 * the text views from fixed strings.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;

public class PrivilegeActivity extends BaseActivity{

    private TextView rank;
    private TextView upInte;
    private TextView shopConsumption;
    private TextView downShopCon;
    private TextView backPro;
    private TextView inteHome;
    private TextView isOpenShop;
    private TextView reward;
    private TextView dec;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_privilege);
        rank = (TextView)this.findViewById(R.id.tv_rank);
        upInte = (TextView)this.findViewById(R.id.tv_up_inte);
        shopConsumption = (TextView)this.findViewById(R.id.tv_shop_consumption);
        downShopCon = (TextView)this.findViewById(R.id.tv_down_shop_con);
        backPro = (TextView)this.findViewById(R.id.tv_back_pro);
        inteHome = (TextView)this.findViewById(R.id.tv_inte_home);
        isOpenShop = (TextView)this.findViewById(R.id.tv_is_open_shop);
        reward = (TextView)this.findViewById(R.id.tv_reward);
        dec = (TextView)this.findViewById(R.id.tv_dec);


    }

    @Override
    protected void initData() {
        // Only rank "1" sets any text. Ranks "2" to "6", a missing extra (null) and any other
        // value leave every view with its layout text.
        String rankId = getIntent().getStringExtra("rankId");
        if("1".equals(rankId)){
            rank.setText("注册即可");
            upInte.setText("0");
            shopConsumption.setText("全返");
            downShopCon.setText("全返");
            backPro.setText("0.06%以上");
        }else if("2".equals(rankId)){

        }else if("3".equals(rankId)){

        }else if("4".equals(rankId)){

        }else if("5".equals(rankId)){

        }else if("6".equals(rankId)){

        }
    }
    public void back(View view){
        finish();
    }

}
