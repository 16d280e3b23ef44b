/*
 * Turns the server's address list reply into AddressItem objects that implement Serializable.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressItem implements Serializable{
	public String addressId;//地址唯一ID
	public String defaultTag;//是否默认地址
	public String userName;//收货人姓名
	public String mobile;//收货人电话
	public String province;//省份
	public String city;//城市
	public String area;//区域
	public String address;//详细地址

	/**
	 * 地址对象解析
	 * @param msg 服务器返回消息
	 * @return 地址对象列表
	 */
	public static List<AddressItem> parseList(String msg){
		List<AddressItem> items=new ArrayList<AddressItem>();
		AddressItem item=null;
		JSONObject jObj=null;
		// Only JSONException is caught. A missing data array or a missing key in any entry throws,
		// and the method then returns null rather than a partial list. An empty data array gives
		// an empty list.
		try {
			jObj=new JSONObject(msg);
			JSONArray addressArr=jObj.getJSONArray("data");
			JSONObject addressObj=null;
			for(int i=0;i<addressArr.length();i++){
				item=new AddressItem();
				addressObj=addressArr.getJSONObject(i);
				// The server key is id, and it is stored as addressId.
				item.addressId=addressObj.getString("id");
				item.defaultTag=addressObj.getString("defaultTag");
				item.userName=addressObj.getString("userName");
				item.mobile=addressObj.getString("mobile");
				item.province=addressObj.getString("province");
				item.city=addressObj.getString("city");
				item.area=addressObj.getString("area");
				item.address=addressObj.getString("address");
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			items=null;
		}
		return items;
	}
}
