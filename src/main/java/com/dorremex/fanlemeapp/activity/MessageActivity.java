/*
 * Lets the signed-in member edit their profile. It fetches the current values from the member-info
 * endpoint, fills the form, and keeps a trimmed snapshot of each field in the original* fields. On
 * submit, the form is read back into the working fields and compared with that snapshot.
 * saveProfile is called only when a value changed and the nickname is not empty, and it posts the
 * working fields. A successful save updates the snapshot and the session nickname, raises
 * ApiUrls.reloadOnStart so the profile display refreshes, and closes this screen. Gender comes
 * from the radio group listener, not from reading the views.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.AddressPickerPopup;
import com.dorremex.fanlemeapp.view.DateTimePickerDialog;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener,
		OnCheckedChangeListener { // 个人信息修改
	private EditText nickNameInput, addressInput, signatureInput;
	private TextView regionView, birthdayView, submitView;
	private ImageView clearNickButton;
	private RadioGroup genderGroup;
	private LinearLayout addressLayout, birthdayLayout;
	/**
	 * Working values that saveProfile sends. gender starts as "0" and becomes "1" for male or "2"
	 * for female once a radio is checked. The original* values are the snapshot taken after
	 * loading and after each save, and onClick compares against them to detect changes.
	 */
	private String nickName = "", gender = "0", province = "", city = "",
			area = "", address = "", birthday = "", originalNickName = "",
			originalGender = "", originalRegion = "", originalAddress = "";
	/**
	 * regionText holds the "province-city-area" text read on submit, and onClick splits it into
	 * province, city and area.
	 */
	private String originalBirthday = "", originalSignature = "", signature = "", regionText;
	/**
	 * Scratch arrays from splitting the region and birthday texts; they are only read right after
	 * the split.
	 */
	private String[] regionParts, birthdayParts;

	@Override
	protected void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);

		nickNameInput = (EditText) findViewById(R.id.edt_nike_name);
		addressInput = (EditText) findViewById(R.id.edt_address);
		signatureInput = (EditText) findViewById(R.id.editSms);

		clearNickButton = (ImageView) findViewById(R.id.iv_nick_clear);
		clearNickButton.setOnClickListener(this);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		birthdayView = (TextView) findViewById(R.id.edt_birthday);
		genderGroup = (RadioGroup) findViewById(R.id.rdg_message);
		regionView = (TextView) findViewById(R.id.tv_address_show);

		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		addressLayout.setOnClickListener(this);
		birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
		birthdayLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Registered before loadProfile, so the check() calls made while filling the form also set
		// gender through onCheckedChanged.
		genderGroup.setOnCheckedChangeListener(this);
		loadProfile();
	}

	// 加载个人信息
	private void loadProfile() {
		LoadingDialog.showProgress(MessageActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The info request carries no fields of its own. If building the body fails, the
			// exception is only printed and the request is still sent.
			String object = JsonUtils.toJson(null);
			StringEntity entity = new StringEntity(object, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.memberBaseInfoUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String result = jsonObject.getString("result");
							// "10000" marks success and "10014" sends the user to log in. Any
							// other code leaves the form as it is and shows no message.
							if ("10000".equals(result)) {
								JSONObject dataJsonObject = jsonObject
										.getJSONObject("data");

								nickNameInput.setText(dataJsonObject
										.getString("nikeName"));
								// The raw sex value replaces the default "0". If the group ends up
								// unchecked, an untouched form still matches originalGender on
								// submit.
								gender = dataJsonObject.getString("sex");
								if ("2".equals(gender)) {// 2为女，1为男
									genderGroup.check(R.id.rdb_female);
								} else if ("1".equals(gender)) {
									genderGroup.check(R.id.rdb_male);
								}
								// The region line is written only when a province is present.
								// Otherwise regionView keeps whatever the layout shows, and that
								// text becomes originalRegion.
								if (!"".equals(dataJsonObject
										.getString("province"))) {
									regionView.setText(dataJsonObject
											.getString("province")
											+ "-"
											+ dataJsonObject.getString("city")
											+ "-"
											+ dataJsonObject.getString("area"));
								}
								addressInput.setText(dataJsonObject
										.getString("address"));
								birthdayView.setText(dataJsonObject
										.getString("birthday"));
								signatureInput.setText(dataJsonObject
										.getString("signature"));

								// The snapshot is read back from the views after they are filled
								// and is trimmed the same way onClick reads them. An untouched
								// form therefore compares equal field by field.
								originalGender = dataJsonObject
										.getString("sex");
								originalNickName = nickNameInput.getText()
										.toString().trim();
								originalRegion = regionView.getText()
										.toString().trim();
								originalAddress = addressInput.getText()
										.toString().trim();
								originalBirthday = birthdayView.getText()
										.toString().trim();
								originalSignature = signatureInput.getText()
										.toString().trim();
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(MessageActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// 保存个人信息
	private void saveProfile() {
		// Sends the working fields, which onClick refreshes just before this call. province, city
		// and area keep their earlier values (initially empty) when the region text has no dash.
		LoadingDialog.showProgress(MessageActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nikeName", nickName);
			map.put("sex", gender);
			map.put("address", address);
			map.put("province", province);
			map.put("city", city);
			map.put("area", area);
			map.put("signature", signature);
			map.put("birthday", birthday);
			String object = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(object, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.updateUserInfoUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String result = jsonObject.getString("result");
							// On success the snapshot follows the saved values, so submitting the
							// same data again would be refused as unchanged.
							if ("10000".equals(result)) {
								originalGender = gender;
								originalNickName = nickName;
								originalRegion = regionText;
								originalAddress = address;
								originalBirthday = birthday;
								originalSignature = signature;
								UserSession.setUserNikeName(nickName);
								// Shared flag that MessageShowActivity.onStart reads; it reloads
								// its display and clears the flag.
								ApiUrls.reloadOnStart = true;
								finish();
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(MessageActivity.this);
							} else {
								// Any other result code shows the server's resultDesc text.
								Toast.makeText(AppContext.getContext(), jsonObject
										.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// 返回按钮
	public void back(View v) {
		// Leaves without saving; unsubmitted edits are dropped.
		this.finish();
	}

	// 性别选择
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known radio ids change gender; any other id keeps the previous value.
		switch (checkedId) {
		case R.id.rdb_male:
			gender = "1";
			break;
		case R.id.rdb_female:
			gender = "2";
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			// The keyboard is hidden before the picker opens at the bottom of the R.id.main view.
			// The picker is handed regionView.
			AppContext.hideKeyboard(MessageActivity.this);
			AddressPickerPopup pickerPopup = new AddressPickerPopup(
					MessageActivity.this, regionView);
			pickerPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_submit:
			// Every field is re-read and trimmed at submit time, and these values are what
			// saveProfile sends.
			nickName = nickNameInput.getText().toString().trim();
			regionText = regionView.getText().toString().trim();
			address = addressInput.getText().toString().trim();
			birthday = birthdayView.getText().toString().trim();
			signature = signatureInput.getText().toString().trim();

			// Nothing is sent when all six values equal the snapshot; instead the user is prompted
			// to change something first.
			if (originalNickName.equals(nickName)
					&& originalRegion.equals(regionText)
					&& originalAddress.equals(address)
					&& originalBirthday.equals(birthday)
					&& originalSignature.equals(signature)
					&& originalGender.equals(gender)) {
				Toast.makeText(AppContext.getContext(), "请修改信息后再次提交",
						Toast.LENGTH_SHORT).show();
			} else {
				// The limit of -1 keeps trailing empty parts. For example, "A-B-" gives ["A", "B",
				// ""], so area becomes an empty string.
				if (regionText.contains("-")) {
					regionParts = regionText.split("-", -1);
					province = regionParts[0];
					city = regionParts[1];
					area = regionParts[2];
				}

				// An empty nickname blocks the save even when other fields changed.
				if (!"".equals(nickName)) {
					saveProfile();
				} else {
					Toast.makeText(AppContext.getContext(), "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.iv_nick_clear:
			// Only clears the text; the change is detected on submit like any other edit.
			nickNameInput.setText("");
			break;
		case R.id.ll_birthday:
			String birthdayText = birthdayView.getText().toString().trim();
			// A literal "null" text gets a fixed default date for the picker. A dashed date such
			// as "1990-05-12" is reformatted to "1990年05月12日" before it is handed over.
			if ("null".equals(birthdayText)) {
				birthdayText = "2000年10月10日";
			} else {
				if (birthdayText.contains("-")) {
					birthdayParts = birthdayText.split("-");
					birthdayText = birthdayParts[0] + "年" + birthdayParts[1]
							+ "月" + birthdayParts[2] + "日";
				}
			}
			// The picker gets the formatted start text and birthdayView. The chosen value is read
			// back from birthdayView on submit.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
					MessageActivity.this, birthdayText);
			dateTimePickerDialog.showDialog(birthdayView);
			break;
		default:
			break;
		}
	}
}
