/*
 * Shows the integral layout with a back handler that finishes the screen; initData and onClick do
 * nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_integral);
    }

    @Override
    protected void initData() {

    }


    public void back(View view){this.finish();}

    @Override
    public void onClick(View view) {
    }

}
