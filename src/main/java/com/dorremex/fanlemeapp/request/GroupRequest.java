/*
 * Fetches the sub-category sections of one category code. getParams puts the code into a JSON
 * body, ItemRequest.load posts it to getUrl, and decode turns the answer into a List of
 * TitledSection, each holding its Goods. The code set at construction is the only state, and every
 * getParams call reads it.
 */
package com.dorremex.fanlemeapp.request;

import com.dorremex.fanlemeapp.model.Goods;
import com.dorremex.fanlemeapp.model.TitledSection;
import com.dorremex.fanlemeapp.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sub-category sections of one top-level category, each with its goods cells.
 */
public class GroupRequest extends ItemRequest {
    /**
     * Sent unchanged under the "code" key, so the same instance can be loaded again for the same
     * category.
     */
    private String code;

    public GroupRequest(String code) {
        this.code = code;
    }

    /**
     * Reads "data" entries with subtitle and items (id, name, imageUrl); the screens show no
     * title, so none is read. Null on any JSON error.
     */
    @Override
    public Object decode(String response) {
        // Sections keep the server's order, and goods keep their order inside each section. An
        // empty "data" array gives an empty list, not null.
        List<TitledSection> sections = new ArrayList<TitledSection>();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                JSONArray items = obj.getJSONArray("items");
                List<Goods> goods = new ArrayList<Goods>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    Goods good = new Goods();
                    good.id = item.getString("id");
                    good.name = item.getString("name");
                    good.imageUrl = item.getString("imageUrl");
                    goods.add(good);
                }
                sections.add(new TitledSection(null, obj.getString("subtitle"), goods));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or a wrong type in any single entry drops the whole answer, so callers
            // get null rather than a partial list.
            sections = null;
        }
        return sections;
    }

    @Override
    public String getUrl() {
        // This is a path, not a full address: ItemRequest.load resolves it against the host of
        // ApiUrls.integralListUrl.
        return "/goods/getCategoryGroup.html";
    }

    @Override
    public String getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        return JsonUtils.toJson(params);
    }
}
