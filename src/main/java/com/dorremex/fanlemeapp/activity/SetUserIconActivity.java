/*
 * Lets the user pick a new head image and upload it. Gallery picks (request 123) and camera shots
 * (124) both write into the single file behind photoUri, and a camera shot is first cropped in
 * place to 600×600 (125). Results 123 and 125 decode that file, turn it into Base64 via
 * ImageUtils.toBase64 and hand it to uploadHeadImage. A successful upload replaces the image
 * stored in UserSession and redisplays it. photoUri is set only in initData, so both capture paths
 * depend on it having run.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.ImageUtils;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.view.ImageSourcePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
*    
* 类名称：SetUserIconActivity   
* 类描述：   修改用户头像
*/
public class SetUserIconActivity extends BaseActivity implements OnClickListener {

	private ImageView headImage;
	private TextView selectIconText;
	/**
	 * Base64 text of the latest chosen image, filled in onActivityResult and sent as the headImg
	 * field.
	 */
	private String headImgUrl = "";

	/**
	 * Points to test.jpg in external storage; picking, capturing and cropping all read and write
	 * this one file, so each new image overwrites the last.
	 */
	private Uri photoUri;
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_user_icon);
		
		headImage = (ImageView) findViewById(R.id.iv_head_img);
		headImage.setOnClickListener(this);
		selectIconText = (TextView) findViewById(R.id.tv_select_icon);
		selectIconText.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		photoUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "test.jpg"));

		// An empty stored headImg skips loading and leaves headImage as inflated.
		if(!"".equals(UserSession.getHeadImg())){
			ImageLoader.getInstance().display(headImage, UserSession.getHeadImg());
		}
	}

	// 获取点击返回键的事件
	public void back(View view) {
		finish();
	}

	// 裁剪照片
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Crops uri to an outputX×outputY square and writes the result back into the same uri, so
		// the caller reads the crop from that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// 将剪切的图片保存到目标 Uri 中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// With return-data false the cropped bitmap is not put into the result intent; case 125
		// reads photoUri instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	
	//从相册选择
	public void pickFromGallery() {
		// Asks the picker for a 600×600 square crop written to photoUri; case 123 then reads that
		// file rather than data.getData().
		Intent intent = new Intent();
		// 设置文件类型
		intent.setAction("android.intent.action.PICK");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		// 将剪切的图片保存到目标 Uri 中
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		
		startActivityForResult(intent, 123);
	}

	//拍照
	public void takePhoto() {
		Intent intent = new Intent();
		// 指定开启系统相机的Action
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		// The camera writes the full picture into photoUri, which case 124 passes on to cropImage.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		
		startActivityForResult(intent, 124);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only 123 and 125 lead to an upload; 126 and 127 just show a bitmap, and 124 only starts
		// the crop.
		switch (requestCode) {
		case 123:// 相册
			if (resultCode == RESULT_OK) {

				try {
					// An exception while opening or encoding the file is printed and skips the
					// upload.
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(photoUri));
					headImgUrl = ImageUtils.toBase64(bitmap);
					
					uploadHeadImage();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 124:// 拍照
			if (resultCode == RESULT_OK) {
				// The upload therefore waits for the crop result under code 125.
				cropImage(photoUri, 600, 600, 125);

			}
			break;

		case 127:   //对拍摄的照片进行压缩
			if(resultCode == RESULT_OK){
				// Shows the file at photoUri as decoded, without uploading.
				Bitmap photo = BitmapFactory.decodeFile(photoUri.getPath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);

				headImage.setImageBitmap(photo);
			}
			break;
		case 125:// 裁剪成功
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(photoUri));
					headImgUrl = ImageUtils.toBase64(bitmap);
					
					uploadHeadImage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;

		case 126:

			if (resultCode == Activity.RESULT_OK) {

				try {
					// 选择图片的处理
					Uri targetUri = data.getData();
					ContentResolver cr = this.getContentResolver();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = cr.query(targetUri, proj, null, null, null);
					cursor.moveToFirst();

					String imagePath = cursor
							.getString(cursor
									.getColumnIndex(proj[0]));
					cursor.close();

					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					
					headImage.setImageBitmap(bitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
		default:
			break;
		}
		// Passed on to the base class after local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	//上传头像
	private void uploadHeadImage() {
		
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		Map<String, String> map;
		String datas;
		try {
			map = new HashMap<String, String>();
			// The body is a single field, {"headImg": "<Base64 text>"}.
			map.put("headImg", headImgUrl);
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.updateHeadimgUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						
						LoadingDialog.dismissCurrent();
						Toast
								.makeText(AppContext.getContext(),
										ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();

						try {
							JSONObject jsonObj = new JSONObject(response.result);
							String result = jsonObj.getString("result");

							if ("10000".equals(result)) {
								// Raises the static ApiUrls.headImageChanged flag before reading
								// data, so it is set even if reading data.headImg then fails.
								ApiUrls.headImageChanged = true;
								JSONObject dataObj = jsonObj
										.getJSONObject("data");
								// The server's returned headImg replaces the session value and is
								// displayed through ImageLoader, instead of the local bitmap.
								UserSession.setHeadImg(dataObj.getString("headImg"));
								
								ImageLoader.getInstance().display(headImage, UserSession.getHeadImg());
								
							} else if ("10014".equals(result)) {
								// "10014" sends the user to login, and the new image is not stored
								// in UserSession.
								LoginHelper.toLogin(SetUserIconActivity.this);

							} else {
								Toast.makeText(
										AppContext.getContext(),
										jsonObj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 点击事件的处理
	@Override
	public void onClick(View v) {
		// Only tv_select_icon reacts; clicks on headImage reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.tv_select_icon:   //更换图标
			ImageSourcePopup mSelectPopupWindow = new ImageSourcePopup(SetUserIconActivity.this, 1);
			// 显示窗口
			mSelectPopupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		default:
			break;
		}
	}

}
