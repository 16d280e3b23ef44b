/*
 * Lets the user switch three notification settings: message receipt, sound and vibration. Each is
 * stored through UserSession, where "-1" means off and any other value, including the "1" written
 * on enable, counts as on. initData paints each toggle image from the stored value, and onClick
 * flips the stored value and the image together. While messages are off, the two grade rows are
 * hidden.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.UserSession;

/**
 * 消息推送
 */
public class ImSeetingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView voiceView, shockView, messageView;

    private LinearLayout gradeLayout1, gradeLayout2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_imset);

        gradeLayout1 = (LinearLayout) findViewById(R.id.ll_grade_1);
        gradeLayout2 = (LinearLayout) findViewById(R.id.ll_grade_2);

        voiceView = (ImageView) findViewById(R.id.tv_voice);
        voiceView.setOnClickListener(this);
        shockView = (ImageView) findViewById(R.id.tv_shock);
        shockView.setOnClickListener(this);
        messageView = (ImageView) findViewById(R.id.tv_message);
        messageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A value that was never saved is not "-1", so an unset setting shows as on.
        if ("-1".equals(UserSession.getMessageSetting())) {
            messageView.setImageResource(R.drawable.close_img);
            gradeLayout1.setVisibility(View.GONE);
            gradeLayout2.setVisibility(View.GONE);
        } else {
            messageView.setImageResource(R.drawable.open_img);
            gradeLayout1.setVisibility(View.VISIBLE);
            gradeLayout2.setVisibility(View.VISIBLE);
        }

        if ("-1".equals(UserSession.getSoundSetting())) {
            voiceView.setImageResource(R.drawable.close_img);
        } else {
            voiceView.setImageResource(R.drawable.open_img);
        }
        if ("-1".equals(UserSession.getVibrateSetting())) {
            shockView.setImageResource(R.drawable.close_img);
        } else {
            shockView.setImageResource(R.drawable.open_img);
        }
    }


    public void back(View view) {
        this.finish();
    }

    /**
     * Each case decides the new state from the stored value, not from the image currently shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_voice:
                //是否语音开启
                if ("-1".equals(UserSession.getSoundSetting())) {
                    voiceView.setImageResource(R.drawable.open_img);
                    UserSession.setVoiceSetting("1");
                } else {
                    voiceView.setImageResource(R.drawable.close_img);
                    UserSession.setVoiceSetting("-1");
                }

                break;
            case R.id.tv_shock:
                //是否震动开启
                if ("-1".equals(UserSession.getVibrateSetting())) {
                    shockView.setImageResource(R.drawable.open_img);
                    UserSession.setShockSetting("1");
                } else {
                    shockView.setImageResource(R.drawable.close_img);
                    UserSession.setShockSetting("-1");
                }

                break;
            // Turning messages off also hides both grade rows, and turning them on shows them
            // again, matching what initData does at startup.
            case R.id.tv_message:
                //是否接收消息
                if ("-1".equals(UserSession.getMessageSetting())) {
                    messageView.setImageResource(R.drawable.open_img);
                    gradeLayout1.setVisibility(View.VISIBLE);
                    gradeLayout2.setVisibility(View.VISIBLE);
                    UserSession.setMessageSetting("1");
                } else {
                    messageView.setImageResource(R.drawable.close_img);
                    gradeLayout1.setVisibility(View.GONE);
                    gradeLayout2.setVisibility(View.GONE);
                    UserSession.setMessageSetting("-1");
                }
                break;
        }
    }
}
