/*
 * Parses a reply whose data object holds a total, a valuation and a list of records into one
 * IncomeSummary. Each record's amount, optTime and remark are copied into a BalanceRecord2 and
 * appended to records.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeSummary {
    public String total;
    public String valuation;

    /**
     * Created with the object, so parseSummary can append to it directly, and a returned summary
     * never has a null list.
     */
    public List<BalanceRecord2> records = new ArrayList<>();

    public static IncomeSummary parseSummary(String msg){
        JSONObject jObj = null;
        IncomeSummary incomeSummary = null;
        BalanceRecord2 balanceRecord = null;
        try {
            jObj = new JSONObject(msg);
            JSONObject dataObj = jObj.getJSONObject("data");
            // Created only after the data object is found and set back to null in the catch. Any
            // exception, including a missing list key, leaves the caller with null, never a
            // summary with partial records.
            incomeSummary =  new IncomeSummary();
            incomeSummary.total = dataObj.getString("total");
            incomeSummary.valuation = dataObj.getString("valuation");
            JSONArray recordArr = dataObj.getJSONArray("list");
            for (int i=0;i<recordArr.length();i++){
                JSONObject recordObj = recordArr.getJSONObject(i);
                balanceRecord = new BalanceRecord2();
                balanceRecord.amount = recordObj.getString("amount");
                balanceRecord.optTime = recordObj.getString("optTime");
                balanceRecord.remark = recordObj.getString("remark");
                incomeSummary.records.add(balanceRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
            incomeSummary = null;
        }
        return incomeSummary;
    }
}
