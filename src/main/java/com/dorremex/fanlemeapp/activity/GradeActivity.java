/*
 * Shows the member level ladder and adapts it to the signed-in user's level. initView binds five
 * upgrade buttons, six rights links, the final tier marker and five tier icons, and registers this
 * activity as click listener for the buttons and links. onStart reads the level code from
 * UserSession and, for codes "1" to "6", makes exactly one step orange, labels lower steps as done
 * and higher ones as pending, and enables at most the one orange upgrade button. onClick sends any
 * upgrade button to NumberGradeActivity and each rights link to CommonWebViewActivity with a title
 * and a level-specific URL.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.UserSession;

/**
 * 我的等级
 */
public class GradeActivity extends BaseActivity implements View.OnClickListener {
    //普通升级
    private TextView rptUpgrade;
    //认证升级
    private TextView rrzUpgrade;
    //认证师升级
    private TextView rzsUpgrade;
    //认证商升级
    private TextView rzmUpgrade;
    //经销商升级
    private TextView jxsUpgrade;
    //普通升级中的，查看权益跳转
    private TextView rpt;
    //认证升级中的，查看权益跳转
    private TextView rrz;
    //认证师升级中的，查看权益跳转
    private TextView rzs;
    //认证商权益跳转
    private TextView rzm;
    //经销商权益跳转
    private TextView jxs;
    //区代理权益跳转
    private TextView qdl;

    /**
     * Final tier marker after the five upgrade buttons; it gets no click listener and only its
     * background changes in onStart, turning orange when the level code is "6".
     */
    private TextView end;
    //认证图标
    private ImageView rrzImage;
    //认证师
    private ImageView rzsImage;
    //认证商
    private ImageView rzmImage;
    //经销商
    private ImageView jxsImage;
    //区代理
    private ImageView qdlImage;

    /**
     * onStart uses every field assigned here without null checks, so this must have run before the
     * activity starts. Only the five upgrade buttons and six rights links get this activity as
     * listener, so these eleven views are the ones this class routes to onClick.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_grade);
        rptUpgrade = (TextView) findViewById(R.id.tv_rpt_upgrade);
        rptUpgrade.setOnClickListener(this);
        rrzUpgrade = (TextView) findViewById(R.id.tv_rrz_upgrade);
        rrzUpgrade.setOnClickListener(this);
        rzsUpgrade = (TextView) findViewById(R.id.tv_rzs_upgrade);
        rzsUpgrade.setOnClickListener(this);
        rzmUpgrade = (TextView) findViewById(R.id.tv_rzm_upgrade);
        rzmUpgrade.setOnClickListener(this);
        jxsUpgrade = (TextView) findViewById(R.id.tv_jxs_upgrade);
        jxsUpgrade.setOnClickListener(this);
        //查看权益跳转
        rpt = (TextView) findViewById(R.id.tv_rpt);
        rpt.setOnClickListener(this);
        rrz = (TextView) findViewById(R.id.tv_rrz);
        rrz.setOnClickListener(this);
        rzs = (TextView) findViewById(R.id.tv_rzs);
        rzs.setOnClickListener(this);
        rzm = (TextView) findViewById(R.id.tv_rzm);
        rzm.setOnClickListener(this);
        jxs = (TextView) findViewById(R.id.tv_jxs);
        jxs.setOnClickListener(this);
        qdl = (TextView) findViewById(R.id.tv_qdl);
        qdl.setOnClickListener(this);

        end = (TextView) findViewById(R.id.tv_end);
        rrzImage = (ImageView) findViewById(R.id.iv_rrz);
        rzsImage = (ImageView) findViewById(R.id.iv_rzs);
        rzmImage = (ImageView) findViewById(R.id.iv_rzm);
        jxsImage = (ImageView) findViewById(R.id.iv_jxs);
        qdlImage = (ImageView) findViewById(R.id.iv_qdl);
    }

    /**
     * Does nothing; the level-dependent state is applied in onStart instead, so it is refreshed
     * each time the screen becomes visible.
     */
    @Override
    protected void initData() {

    }

    // 返回
    public void back(View v) {
        finish();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // All five upgrade buttons open the same NumberGradeActivity, and no extra says which one
        // was tapped. Disabled views deliver no clicks, so in practice only the button that
        // onStart enabled reaches this branch.
        if (v.getId() == R.id.tv_rpt_upgrade ||
                v.getId() == R.id.tv_rrz_upgrade ||
                v.getId() == R.id.tv_rzs_upgrade ||
                v.getId() == R.id.tv_rzm_upgrade ||
                v.getId() == R.id.tv_jxs_upgrade) {
            startActivity(new Intent(this, NumberGradeActivity.class));
        } else {
            // Each rights link opens the shared web page screen with a "title" and a "url" extra,
            // the URL being memberPrivilegeUrl with the level code appended as "&level=...". For
            // example, tv_rzs yields memberPrivilegeUrl + "&level=M_RZS" under the title 认证师特权.
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            switch (v.getId()) {
                case R.id.tv_rpt://普通
                    intent.putExtra("title", "普通会员权利");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_PT");
                    break;
                case R.id.tv_rrz://认证
                    intent.putExtra("title", "认证会员特权");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_RZ");
                    break;
                case R.id.tv_rzs://认证师
                    intent.putExtra("title", "认证师特权");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_RZS");
                    break;
                case R.id.tv_rzm://认证商
                    intent.putExtra("title", "认证商特权");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_RZM");
                    break;
                case R.id.tv_jxs://经销商
                    intent.putExtra("title", "经销商特权");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_JXS");
                    break;
                case R.id.tv_qdl://区代理
                    intent.putExtra("title", "区代理特权");
                    intent.putExtra("url", WebUrls.memberPrivilegeUrl + "&level=M_QDL");
                    break;
                // Not reached by the eleven views registered in initView, since each of the six
                // rights links has its own case; the intent would then start with no extras.
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, such as after NumberGradeActivity finishes, so a
        // level stored in UserSession is shown without recreating the activity. The level is
        // compared as a string: a code outside "1" to "6", or null, matches no branch and leaves
        // the views as they were.
        super.onStart();
        // 判断会员等级
        if ("1".equals(UserSession.getUserLevel())) {//普通用户
            rptUpgrade.setBackgroundResource(R.drawable.shape_orange);//升级
            rrzUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzmUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            jxsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rptUpgrade.setText("立即升级");
            rrzUpgrade.setText("待升级");
            rzsUpgrade.setText("待升级");
            rzmUpgrade.setText("待升级");
            jxsUpgrade.setText("待升级");
            rptUpgrade.setEnabled(true);
            rrzUpgrade.setEnabled(false);
            rzsUpgrade.setEnabled(false);
            rzmUpgrade.setEnabled(false);
            jxsUpgrade.setEnabled(false);
        } else if ("2".equals(UserSession.getUserLevel())) {//认证用户
            rrzImage.setImageResource(R.drawable.rrz);
            rptUpgrade.setText("已升级");
            rrzUpgrade.setText("立即升级");
            rzsUpgrade.setText("待升级");
            rzmUpgrade.setText("待升级");
            jxsUpgrade.setText("待升级");
            rptUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rrzUpgrade.setBackgroundResource(R.drawable.shape_orange);//升级
            rzsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzmUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            jxsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rptUpgrade.setEnabled(false);
            rrzUpgrade.setEnabled(true);
            rzsUpgrade.setEnabled(false);
            rzmUpgrade.setEnabled(false);
            jxsUpgrade.setEnabled(false);
        } else if ("3".equals(UserSession.getUserLevel())) {//认证师用户
            rrzImage.setImageResource(R.drawable.rrz);
            rzsImage.setImageResource(R.drawable.rrzs);
            rptUpgrade.setText("已升级");
            rrzUpgrade.setText("已升级");
            rzsUpgrade.setText("立即升级");
            rzmUpgrade.setText("待升级");
            jxsUpgrade.setText("待升级");
            rptUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rrzUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzsUpgrade.setBackgroundResource(R.drawable.shape_orange);//升级
            rzmUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            jxsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rptUpgrade.setEnabled(false);
            rrzUpgrade.setEnabled(false);
            rzsUpgrade.setEnabled(true);
            rzmUpgrade.setEnabled(false);
            jxsUpgrade.setEnabled(false);
        } else if ("4".equals(UserSession.getUserLevel())) {//认证商用户
            rrzImage.setImageResource(R.drawable.rrz);
            rzsImage.setImageResource(R.drawable.rrzs);
            rzmImage.setImageResource(R.drawable.rram);
            rptUpgrade.setText("已升级");
            rrzUpgrade.setText("已升级");
            rzsUpgrade.setText("已升级");
            rzmUpgrade.setText("立即升级");
            jxsUpgrade.setText("待升级");
            rptUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rrzUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzmUpgrade.setBackgroundResource(R.drawable.shape_orange);//升级
            jxsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rptUpgrade.setEnabled(false);
            rrzUpgrade.setEnabled(false);
            rzsUpgrade.setEnabled(false);
            rzmUpgrade.setEnabled(true);
            jxsUpgrade.setEnabled(false);
        } else if ("5".equals(UserSession.getUserLevel())) {//经销商用户
            rrzImage.setImageResource(R.drawable.rrz);
            rzsImage.setImageResource(R.drawable.rrzs);
            rzmImage.setImageResource(R.drawable.rram);
            jxsImage.setImageResource(R.drawable.rjxs);
            rptUpgrade.setText("已升级");
            rrzUpgrade.setText("已升级");
            rzsUpgrade.setText("已升级");
            rzmUpgrade.setText("已升级");
            jxsUpgrade.setText("立即升级");
            rptUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rrzUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzmUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            jxsUpgrade.setBackgroundResource(R.drawable.shape_orange);//升级
            rptUpgrade.setEnabled(false);
            rrzUpgrade.setEnabled(false);
            rzsUpgrade.setEnabled(false);
            rzmUpgrade.setEnabled(false);
            jxsUpgrade.setEnabled(true);
        } else if ("6".equals(UserSession.getUserLevel())) {//区代理用户
            rrzImage.setImageResource(R.drawable.rrz);
            rzsImage.setImageResource(R.drawable.rrzs);
            rzmImage.setImageResource(R.drawable.rram);
            jxsImage.setImageResource(R.drawable.rjxs);
            qdlImage.setImageResource(R.drawable.rqdl);
            rptUpgrade.setText("已升级");
            rrzUpgrade.setText("已升级");
            rzsUpgrade.setText("已升级");
            rzmUpgrade.setText("已升级");
            jxsUpgrade.setText("已升级");
            rptUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rrzUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            rzmUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            jxsUpgrade.setBackgroundResource(R.drawable.shape_cir_rect_grey);
            end.setBackgroundResource(R.drawable.shape_orange);//升级
            rptUpgrade.setEnabled(false);
            rrzUpgrade.setEnabled(false);
            rzsUpgrade.setEnabled(false);
            rzmUpgrade.setEnabled(false);
            jxsUpgrade.setEnabled(false);
        }
    }
}
