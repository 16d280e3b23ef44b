/*
 * Fetches the category list with parameters built by JsonUtils.toJson from null, and decodes the
 * reply's data array into KeyValue pairs in the order the server sends them.
 */
package com.dorremex.fanlemeapp.request;

import com.dorremex.fanlemeapp.model.KeyValue;
import com.dorremex.fanlemeapp.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-level goods categories as KeyValue(code, name).
 */
public class CategoryRequest extends ItemRequest {

    /**
     * Reads "data" entries with code and name; null on any JSON error.
     */
    @Override
    public Object decode(String response) {
        List<KeyValue> categories = new ArrayList<KeyValue>();
        try {
            // If data is present but empty, the result is an empty list, not null.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                // getString throws when code or name is missing, so a single bad entry makes the
                // whole result null rather than a partial list.
                categories.add(new KeyValue(obj.getString("code"), obj.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            categories = null;
        }
        return categories;
    }

    @Override
    public String getUrl() {
        return "/goods/getCategoryList.html";
    }

    @Override
    public String getParams() {
        return JsonUtils.toJson(null);
    }
}
