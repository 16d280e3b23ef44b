/*
 * Real-name authentication screen that either collects a name, an ID-card number and an ID photo,
 * or shows what was already submitted. initData decides: real-name status "2" or "-1" makes the
 * form editable, and any other status fetches and displays the stored details through
 * loadAuthInfo. An image chosen from the gallery or taken with the camera comes back through
 * onActivityResult, which shows it and keeps it as Base64 in idCardImg. Submitting checks the
 * inputs in order and POSTs name, idCard and idCardImg. On success it locks the form and records a
 * real-name tag of "0" in UserSession.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.ImageUtils;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.ImageSourcePopup;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener{

    private TextView submitView;
    private TextView selectIconView;
    private EditText numberEdit;
    private EditText nameEdit;
    private ImageView realImageView;
    /**
     * One fixed file location, set in initData, that the camera writes to and that
     * onActivityResult reads back.
     */
    private Uri photoUri;
    private TextView promptView;
    private TextView failView;

    /**
     * Base64 of the chosen image. It stays "" until an image is decoded, and onClick refuses to
     * submit while it is "".
     */
    private String idCardImg = "";
    /**
     * idCard and name are filled by onClick from the trimmed inputs just before submitAuth reads
     * them.
     */
    private String idCard;
    private String name;


    /**
     * Read-only lookup of what was already submitted. It fills the two inputs and the image but
     * does not set idCardImg.
     */
    private void loadAuthInfo(){
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        // Both requests pass 0L to httpClient.configCurrentHttpCacheExpiry before sending, while the coupon screens do not.
        httpClient.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            String json = JsonUtils.toJson(null);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.authenticationDetailUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("result");
                    if ("10000".equals(code)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        nameEdit.setText(data.getString("name"));
                        numberEdit.setText(data.getString("idCard"));
                        // The idCardImg value from the server is passed to ImageLoader for display
                        // only.
                        ImageLoader.getInstance().display(realImageView,data.getString("idCardImg"));
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(AuthenticationActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitAuth(){
        LoadingDialog.showProgress(this, "", true, null);
        // The button is disabled and greyed before the request is sent, so it cannot be tapped
        // again while the request runs. Both callbacks restore its enabled state, colour and
        // label.
        submitView.setEnabled(false);
        submitView.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        submitView.setText("正在提交...");
        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String,String> maps = new HashMap<String,String>();
            maps.put("name",name);
            maps.put("idCard",idCard);
            // idCardImg holds the whole image as Base64, so the JSON body grows with the picture's
            // size.
            maps.put("idCardImg",idCardImg);
            String json = JsonUtils.toJson(maps);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.authenticationUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                submitView.setEnabled(true);
                submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                submitView.setText("提    交");
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                submitView.setEnabled(true);
                submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                submitView.setText("提    交");
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("result");
                    if ("10000".equals(code)) {
                        // On success the form is locked: both inputs are disabled and the picker,
                        // submit button and prompt are hidden.
                        LoginHelper.showMessageDialog(AuthenticationActivity.this,"实名认证中！",true,false);
                        nameEdit.setEnabled(false);
                        numberEdit.setEnabled(false);
                        selectIconView.setVisibility(View.GONE);
                        submitView.setVisibility(View.GONE);
                        promptView.setVisibility(View.GONE);
                        // The tag goes into UserSession, and this screen's initData reads
                        // UserSession.getRealNameStatus when it decides whether to show the form.
                        UserSession.setUserRealNameTag("0");
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(AuthenticationActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_authentication);
        realImageView = (ImageView)findViewById(R.id.iv_real_img);
        promptView = (TextView)findViewById(R.id.tv_prompt);
        submitView = (TextView)findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        nameEdit = (EditText)findViewById(R.id.edt_name);
        numberEdit = (EditText)findViewById(R.id.edt_number);
        failView = (TextView)findViewById(R.id.tv_failt);
        selectIconView = (TextView)findViewById(R.id.tv_select_icon);
        selectIconView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Every capture reuses the same "test.jpg" in the external storage root, so each new photo
        // overwrites the last.
        photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg"));
        // status "2" or "-1": the form is editable; otherwise show the submitted data
        if("2".equals(UserSession.getRealNameStatus()) || "-1".equals(UserSession.getRealNameStatus())) {
            nameEdit.setEnabled(true);
            numberEdit.setEnabled(true);
            selectIconView.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.VISIBLE);
        }else{
            // Any other status, including a missing one, takes this branch, since "2".equals(null)
            // is false.
            loadAuthInfo();
        }
    }

    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                // The trimmed values are kept in fields because submitAuth reads them from there.
                name = nameEdit.getText().toString().trim();
                idCard = numberEdit.getText().toString().trim();
                if(!"".equals(name)){
                    if(!"".equals(idCard)){
                        // A failed ID-card check shows the wrong-ID-number message.
                        if(PhoneValidator.isIdCard(idCard)){
                            if(!"".equals(idCardImg)) {
                                submitAuth();
                            }else{
                                Toast.makeText(AppContext.getContext(), "头像必须上传",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(AppContext.getContext(), "身份证号码有误",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(AppContext.getContext(), "身份证号码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AppContext.getContext(), "姓名不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_select_icon:
                AppContext.hideKeyboard(this);
                // The popup is anchored to the bottom of the R.id.main view; the keyboard is
                // hidden first so it does not cover the popup.
                ImageSourcePopup imageSourcePopup = new ImageSourcePopup(AuthenticationActivity.this,2);
                imageSourcePopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }

    }


    /**
     * Opens an image picker with request code 126, which onActivityResult handles by looking up
     * the picked file's path.
     */
    public void pickImage(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 126);
    }

    /**
     * Asks the camera to write the full-size photo to photoUri. Request code 127 reads that file
     * back afterwards.
     */
    public void takePhoto(){
        Intent intent2 = new Intent();
        intent2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent2.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent2, 127);
    }

    @Override
    protected void onActivityResult(int index, int result, Intent data) {
        switch (index){
            // Codes 123 and 125 decode the image from photoUri through the content resolver, not
            // from a path.
            case 123:
                if (result == RESULT_OK) {
                    try {
                        Bitmap bt = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                        realImageView.setImageBitmap(bt);
                        idCardImg = ImageUtils.toBase64(bt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 126:
                if (result == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        // A null cursor, an empty result or a missing path throws inside the try,
                        // and idCardImg then stays as it was.
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        // Get the column index of MediaStore.Images.Media.DATA
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                        // Gets the String value in the column
                        String imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();
                        // Set the Image in ImageView after decoding the String
                        Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                        realImageView.setImageBitmap(bitmap);
                        idCardImg = ImageUtils.toBase64(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 125:
                if (result == RESULT_OK) {
                    try {
                        Bitmap bt = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                        realImageView.setImageBitmap(bt);
                        idCardImg = ImageUtils.toBase64(bt);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 124:
            // Code 124 shares the camera handling of 127 and reads photoUri as a plain file path.
            case 127:
                if (result == RESULT_OK) {
                    // If the file cannot be decoded, bm is null and the previous image is kept.
                    Bitmap bm = BitmapFactory.decodeFile(photoUri.getPath());
                    if (bm != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        realImageView.setImageBitmap(bm);
                        idCardImg = ImageUtils.toBase64(bm);
                    }
                }
                // The capture file is deleted even when the result is not RESULT_OK. Any decoded
                // bitmap is already held in memory and in idCardImg.
                new File(photoUri.getPath()).delete();
                break;
            default:
                // do nothing
                break;

        }
        // The base-class handler still runs for every request code after the local handling.
        super.onActivityResult(index, result, data);
    }



}
