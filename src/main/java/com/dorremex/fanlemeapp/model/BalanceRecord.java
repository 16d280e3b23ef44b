/*
 * Turns an account detail reply into a list of BalanceRecord entries, each holding amount, remark
 * and time as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceRecord {
    public String amount;
    public String remark;
    public String recordTime;

    /**
     * 解析账户明细
     * @param msg 服务器返回消息
     * @return 账户明细列表
     */
    public static List<BalanceRecord> parseList(String msg) {
        List<BalanceRecord> balanceRecords = new ArrayList<>();
        JSONObject jsonObject = null;
        BalanceRecord balanceRecord;
        // Catches every Exception, so any failure, such as a missing key in one entry, makes the
        // method return null instead of the records parsed so far.
        try {
            jsonObject = new JSONObject(msg);
            JSONArray dataArr = jsonObject.getJSONArray("data");
            for (int i=0;i<dataArr.length();i++){
                balanceRecord = new BalanceRecord();
                JSONObject jObj = dataArr.getJSONObject(i);
                balanceRecord.amount = jObj.getString("amount");
                balanceRecord.remark = jObj.getString("remark");
                // The server key is optTime, and it is stored as recordTime.
                balanceRecord.recordTime = jObj.getString("optTime");
                balanceRecords.add(balanceRecord);
            }

        } catch (Exception e) {
            e.printStackTrace();
            balanceRecords = null;
        }
        return balanceRecords;
    }
}
