/*
 * Lets the user edit a chat group's name, description and icon, then posts the changes as JSON to
 * the server. initView binds the views, and initData fills the two edits from the launching
 * Intent's "name" and "message" extras and points imageUri at group.jpg on external storage.
 * Picking or capturing an image ends in onActivityResult, which shows the bitmap and keeps its
 * Base64 form in encodedImage. On submit, onClick compares the input with the extras and, if
 * anything changed, updateGroup sends it with the "groupId" extra. Result 10000 hands the new
 * values back through setResult and refreshes RongIM's group cache.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageUtils;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.ImageSourcePopup;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ResetGroupInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Request codes that pickImage and captureImage pass to startActivityForResult, matched again
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE_LOCAL = 126;
	private static final int REQUEST_CODE_CAMERA = 127;

	private EditText nameEdit, infoEdit;
	private ImageView iconView;
	private TextView selectIconView, submitButton;
	private String groupName, groupInfo;
	/**
	 * Holds "" until an image result is decoded. onClick reads "" as an unchanged icon, and the
	 * value is sent as imgStr in every request.
	 */
	private String encodedImage = "";
	/**
	 * Set in initData. captureImage passes it as EXTRA_OUTPUT, and the camera branch of
	 * onActivityResult reads the photo back from its path.
	 */
	private Uri imageUri;

	/**
	 * Uses groupName and groupInfo, which onClick sets from the trimmed edits just before calling
	 * this, so it only sends what was on screen at that click.
	 */
	private void updateGroup() {
		LoadingDialog.showProgress(ResetGroupInfoActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		// A cache expiry of zero makes every submit reach the server instead of reusing a cached
		// reply.
		httpClient.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		// If building the body throws, the exception is only printed and the request is still sent
		// with whatever entity holds.
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("groupName", groupName);
			paramsMap.put("groupInfo", groupInfo);
			paramsMap.put("imgStr", encodedImage);
			// groupId is read from the launching Intent each time and is not kept in a field.
			paramsMap.put("groupId", getIntent().getStringExtra("groupId"));
			String json = JsonUtils.toJson(paramsMap);
			entity.setBodyEntity(new StringEntity(json, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/imgroup/updateGroup.html", entity,
				new RequestCallBack<String>() {

					// Dismisses the progress dialog opened at the top of updateGroup and shows the
					// shared ApiUrls.noticeMessage.
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								// Shared flag in ApiUrls that marks the group data as changed for
								// other screens to check.
								ApiUrls.groupsChanged = true;

								Toast.makeText(AppContext.getContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								Intent data = new Intent();
								data.putExtra("name", groupName);
								data.putExtra("message", groupInfo);
								// Result code 1 with "name" and "message", the same keys initData
								// reads, so the caller can show the new values without reloading.
								setResult(1, data);
								// The cached Group is rebuilt with the new name and a fixed
								// portrait Uri.
								RongIM
										.getInstance()
										.refreshGroupInfoCache(
												new Group(
														getIntent()
																.getStringExtra(
																		"groupId"),
														groupName,
														Uri.parse("http://img-slave.shop.example/im/groupChart.jpg")));
								finish();


							} else if ("10014".equals(result)) {
								// Result 10014 sends the user to LoginHelper.toLogin, and this
								// screen stays open.
								LoginHelper.toLogin(ResetGroupInfoActivity.this);
							} else {
								
								// Any other result shows the server's resultDesc. A missing key or
								// a malformed body is caught below and only printed, so the dialog
								// is gone and no toast appears.
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_info);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		infoEdit = (EditText) findViewById(R.id.editSms);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		selectIconView = (TextView) findViewById(R.id.tv_select_icon);
		selectIconView.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// The camera writes its photo to group.jpg in the external storage root, and the same file
		// is read back in onActivityResult.
		imageUri = Uri.fromFile(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "group.jpg"));
		// Prefills the edits. onClick compares against these same extras to detect an unchanged
		// submit.
		infoEdit.setText(getIntent().getStringExtra("message"));
		nameEdit.setText(getIntent().getStringExtra("name"));
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Opens any image picker. The chosen content Uri comes back under REQUEST_CODE_LOCAL.
	 */
	public void pickImage() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_LOCAL);

	}

	/**
	 * The camera writes to imageUri. The result Intent is not read afterwards; the file is decoded
	 * from imageUri.getPath().
	 */
	public void captureImage() {
		Intent intent = new Intent();
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Every successful branch shows the decoded bitmap in iconView and replaces encodedImage with
	 * its Base64 form, so the last image chosen is the one sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Codes 123 and 125 read imageUri through the content resolver rather than by file path.
		case 123:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bitmap = BitmapFactory
							.decodeStream(getContentResolver().openInputStream(
									imageUri));
					iconView.setImageBitmap(bitmap);
					encodedImage = ImageUtils.toBase64(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 124:
		// Code 124 shares the camera branch. A null decode, from a missing or unreadable file,
		// breaks out and leaves the icon and encodedImage unchanged.
		case REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
				if (bitmap == null) {
					break;
				}
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bout);
				iconView.setImageBitmap(bitmap);
				encodedImage = ImageUtils.toBase64(bitmap);
			}
			break;
		case REQUEST_CODE_LOCAL:
			if (resultCode == RESULT_OK) {
				try {
					// Resolves the picked Uri to a file path through the MediaStore DATA column,
					// then decodes that file. A null cursor or an empty result throws inside the
					// try, so it is only printed and the previous image stays.
					Uri u = data.getData();
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(u, projection,
							null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					String imgPath = cursor.getString(columnIndex);
					cursor.close();

					Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
					iconView.setImageBitmap(bitmap);
					encodedImage = ImageUtils.toBase64(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Same handling as code 123: decode from imageUri through the content resolver.
		case 125:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bitmap = BitmapFactory
							.decodeStream(getContentResolver().openInputStream(
									imageUri));
					iconView.setImageBitmap(bitmap);
					encodedImage = ImageUtils.toBase64(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// The trimmed values are kept in fields so that updateGroup and its success callback
			// use exactly what was submitted.
			groupName = nameEdit.getText().toString().trim();
			groupInfo = infoEdit.getText().toString().trim();
			// Blocks the submit only when name and description both equal the launch extras and no
			// new image was chosen. A new image alone is enough to send.
			if(getIntent().getStringExtra("name").equals(groupName) &&
					getIntent().getStringExtra("message").equals(groupInfo) && "".equals(encodedImage)){
				Toast.makeText(AppContext.getContext(), "请修改信息后再提交",
						Toast.LENGTH_SHORT).show();
			}else{
				updateGroup();
			}
			
			break;
		case R.id.tv_select_icon:
			// The popup is anchored at the bottom centre of the R.id.main view.
			ImageSourcePopup popupWindowPose = new ImageSourcePopup(
					ResetGroupInfoActivity.this, 4);

			popupWindowPose.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
}
