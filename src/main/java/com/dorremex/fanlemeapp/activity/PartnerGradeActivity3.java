package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.b.a.b_2;
import com.b.a.c.b;
import com.b.a.d.a.d;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.PartnerAdapter;
import com.dorremex.fanlemeapp.config.Constants;
import com.dorremex.fanlemeapp.model.UserBrief;
import com.dorremex.fanlemeapp.util.ContextUtil;
import com.dorremex.fanlemeapp.util.JsonUtil;
import com.dorremex.fanlemeapp.util.LoginUtil;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 	只有一级，不能再往下点了
 *
 */
public class PartnerGradeActivity3 extends BaseActivity implements View.OnClickListener,XListView.XListViewListener {
	
	private XListView listView;
	private List<UserBrief> members,moreMembers;
	private PartnerAdapter adapter;
	private String type="";
	private int pageIndex = 1;//分页
	/**
	 * The member whose list is shown, taken from the intent rather than from the logged-in user.
	 */
	private String userId;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_grade);
		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// A missing extra leaves this null, and it is then sent as the userId field.
		userId = intent.getStringExtra("userId");
		
		loadMembers(1);
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	public void back(View v) {
		this.finish();
	}
	
	@Override
	public void onRefresh() {		
	}

	//异步加载
	@Override
	public void onLoadMore() {
		// Advanced before the request, so a failed load skips that page on the next pull.
		pageIndex++;
		loadMembers(2);
	}
	
	//做接口请求，1 为首次加载，2 为加载更多
	private void loadMembers(final int loadType) {
		LoadingDialog.show(this, "", true, null);

		b_2 httpUtils = new b_2();
		httpUtils.a(0L);

		com.b.a.d.c params = new com.b.a.d.c();

		String json = null;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pageIndex", pageIndex + "");
		// Prefixing "" turns a null type into the text "null" instead of a null value.
		maps.put("type", "" + type);
		maps.put("userId", userId);

		try {
			json = JsonUtil.toJson(maps);
			params.a(new StringEntity(json, "utf-8"));
			params.a("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		httpUtils.a(com.b.a.d.b.b_2.a_2.POST, Constants.URL_PARTNER_GRADE_LIST, params,
				new d<String>() {
					@Override
					public void a(b error,
							String msg) {
						listView.stopLoadMore();
						LoadingDialog.dismiss();
						Toast.makeText(ContextUtil.getContext(), Constants.MSG_REQUEST_FAILED, 0).show();
					}

					@Override
					public void a(com.b.a.d.d<String> responseInfo) {
						System.out.println("级别列表结果："+responseInfo.a);
						listView.stopLoadMore();
						LoadingDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(responseInfo.a);
							String result = jo.getString("result");
							if ("10000".equals(result)) {
								if (loadType == 1) {
									members = UserBrief.parseUserBriefs(responseInfo.a);
									adapter = new PartnerAdapter(PartnerGradeActivity3.this, members);
									listView.setAdapter(adapter);
								} else if (loadType == 2) {
									moreMembers = UserBrief.parseUserBriefs(responseInfo.a);
									// Grows the list the attached adapter already holds; the
									// freshly built adapter is not set on the view.
									members.addAll(moreMembers);
									adapter = new PartnerAdapter(PartnerGradeActivity3.this, members);
									adapter.notifyDataSetChanged();
								}
								// Fewer than 20 entries marks the final page and disables
								// load-more; the reply is parsed a second time for this check.
								if (UserBrief.parseUserBriefs(responseInfo.a).size() < 20) {
									listView.setPullLoadEnable(false);
								}
							} else if("10014".equals(result)){
								LoginUtil.toLogin(PartnerGradeActivity3.this);
							} else {
								Toast.makeText(ContextUtil.getContext(), jo.getString("resultDesc"), 0).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
