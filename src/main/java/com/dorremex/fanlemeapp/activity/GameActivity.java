/*
 * Shows three game tiles that each open CommonWebViewActivity with a title and a game page URL.
 * The URL carries the tile's game code and a key built from the current session. Without a
 * logged-in user, any tap opens the login screen instead.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.CryptoUtil;
import com.dorremex.fanlemeapp.util.UserSession;

public class GameActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout gameLayout1;
	private LinearLayout gameLayout2;
	private LinearLayout gameLayout3;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_game);
		gameLayout1 = (LinearLayout) findViewById(R.id.ll_game_1);
		gameLayout1.setOnClickListener(this);
		gameLayout2 = (LinearLayout) findViewById(R.id.ll_game_2);
		gameLayout2.setOnClickListener(this);
		gameLayout3 = (LinearLayout) findViewById(R.id.ll_game_3);
		gameLayout3.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// An empty user id counts as not logged in, so every tile leads to LoginActivity.
		if ("".equals(UserSession.getUserId())) {
			startActivity(new Intent(GameActivity.this, LoginActivity.class));
		} else {
			// The key source is the user id, token and VIP number joined with commas, for example
			// "u1,t1,v1".
			String info = UserSession.getUserId() + "," + UserSession.getToken() + ","
					+ UserSession.getUserVipNo();
			Intent intent = new Intent(GameActivity.this, CommonWebViewActivity.class);
			switch (v.getId()) {
			case R.id.ll_game_1:
				intent.putExtra("title", "抽车大转盘");
				// The three tiles share the page and differ only in the code parameter; the key is
				// CryptoUtil.encode of the joined string's bytes in the platform default charset.
				info = WebUrls.baseUrl + "/game/game_main.html?code=JC:LOT:001&key="
						+ CryptoUtil.encode(info.getBytes());
				break;
			case R.id.ll_game_2:
				intent.putExtra("title", "加倍大转盘");
				info = WebUrls.baseUrl + "/game/game_main.html?code=JC:LOT:002&key="
						+ CryptoUtil.encode(info.getBytes());
				break;
			case R.id.ll_game_3:
				intent.putExtra("title", "猜数字大转盘");
				info = WebUrls.baseUrl + "/game/game_main.html?code=JC:LOT:003&key="
						+ CryptoUtil.encode(info.getBytes());
				break;
			default:
				break;
			}
			intent.putExtra("url", info);
			startActivity(intent);
		}
	}
}
