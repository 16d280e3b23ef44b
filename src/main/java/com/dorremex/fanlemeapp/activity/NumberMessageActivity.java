/*
 * Lists message and customer-service entries. Two rows open the system notice and service Q&A
 * screens. Four contact rows each pass a fixed id to contactQq, which asks for confirmation before
 * launching an external chat app by URI. The screen title comes from the "title" intent extra.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.view.CustomDialog;
import com.dorremex.fanlemeapp.view.CustomDialog.CustomDialogBuilder;

public class NumberMessageActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTv;


	private LinearLayout systemNotifyLl;
	/**
	 * Bound to the service Q&A row, which opens ServiceAnswQueActivity.
	 */
	private LinearLayout systemNotifyAltLl;
	private LinearLayout serviceContact1Ll;
	private LinearLayout serviceContact2Ll;
	private LinearLayout serviceContact3Ll;
	private LinearLayout serviceContact4Ll;

	/**提示弹出框
	 *
	 * @param qq
	 */
	private void contactQq(final String qq){
		// 创建自定义对话框
		final CustomDialogBuilder builder = new CustomDialogBuilder(this, true);
		builder.setTitle("示例商城温馨提示");
		builder.setMessage("是否使用QQ进行客服咨询？");

		// The positive button carries the decline label and only dismisses; the accepting choice
		// is on the negative button below.
		builder.setPositiveButton("暂不", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builder.setNegativeButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try{  
					// The id is appended as the uin parameter. startActivity throws when no
					// installed app handles this scheme, and the catch reports that with a toast.
					String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qq; 
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
				}catch(Exception e){  
					// 如果没有安装手机QQ
					Toast.makeText(AppContext.getContext(), "启动QQ咨询失败，请确保安装QQ客户端", Toast.LENGTH_SHORT).show();  
					e.printStackTrace();  
				}  

				// The dialog is dismissed whether or not the launch succeeded.
				dialog.dismiss();

			}
		});              

		CustomDialog dialog = builder.create();
		// Touching outside closes the dialog, with the same effect as declining.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	
	@Override
	protected void initView() {

		setContentView(R.layout.activity_message_number);

		systemNotifyLl = (LinearLayout) findViewById(R.id.ll_system_notify);
		systemNotifyLl.setOnClickListener(this);

		systemNotifyAltLl = (LinearLayout) findViewById(R.id.ll_service_answ_que);
		systemNotifyAltLl.setOnClickListener(this);

		serviceContact1Ll = (LinearLayout) findViewById(R.id.ll_service_contact1);
		serviceContact1Ll.setOnClickListener(this);

		serviceContact2Ll = (LinearLayout) findViewById(R.id.ll_service_contact2);
		serviceContact2Ll.setOnClickListener(this);

		serviceContact3Ll = (LinearLayout) findViewById(R.id.ll_service_contact3);
		serviceContact3Ll.setOnClickListener(this);

		serviceContact4Ll = (LinearLayout) findViewById(R.id.ll_service_contact4);
		serviceContact4Ll.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	protected void initData() {

		// A missing "title" extra gives null, which the TextView shows as empty text.
		titleTv.setText(this.getIntent().getStringExtra("title"));
	}



	public void back(View v) {


		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_system_notify:
			Intent systemNotifyIntent = new Intent(this, SystemNotifyActivity.class);
			startActivity(systemNotifyIntent);
			break;
		case R.id.ll_service_answ_que:
			Intent serviceAnswQueActivity = new Intent(this, ServiceAnswQueActivity.class);
			startActivity(serviceAnswQueActivity);
			break;
		case R.id.ll_service_contact1:
			this.contactQq("100000001");
			break;
	
		case R.id.ll_service_contact2:
			this.contactQq("100000002");
			break;
		case R.id.ll_service_contact3:
			this.contactQq("100000003");
			break;
		case R.id.ll_service_contact4:
			this.contactQq("100000004");
			break;
		}
	}

}
