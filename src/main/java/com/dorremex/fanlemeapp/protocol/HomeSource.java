/*
 * Fetches the banner URL with parameters built by JsonUtils.toJson from null, and turns the reply
 * into a HomePage through HomePage.parse.
 */
package com.dorremex.fanlemeapp.protocol;

import com.dorremex.fanlemeapp.model.HomePage;
import com.dorremex.fanlemeapp.request.ItemRequest;
import com.dorremex.fanlemeapp.util.JsonUtils;

/**
 * The home page banners, the same request HomeFragment repeats on pull-down.
 */
public class HomeSource extends ItemRequest {

    @Override
    public Object decode(String response) {
        return HomePage.parse(response);
    }

    @Override
    public String getUrl() {
        return "/index/getBannner.html";
    }

    @Override
    public String getParams() {
        return JsonUtils.toJson(null);
    }
}
