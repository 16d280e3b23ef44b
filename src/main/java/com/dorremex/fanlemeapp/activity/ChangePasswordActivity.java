/*
 * Only inflates the change-password layout; initData and onClick do nothing, so no view gets a
 * listener.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
