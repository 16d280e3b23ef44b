/*
 * Posts a JSON body over HttpURLConnection and hands the answer text to decode. Subclasses replace
 * decode, getUrl and getParams together to reuse the same transport. load blocks the calling
 * thread for the whole exchange and keeps no state between calls, so one instance can be loaded
 * repeatedly.
 */
package com.dorremex.fanlemeapp.request;

import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.Winner;
import com.dorremex.fanlemeapp.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A blocking POST of getParams() to getUrl(), answered through decode(); run it off the main
 * thread. As it is, it loads the first page of the integral list as a List of Winner; subclasses
 * override the three parts.
 */
public class ItemRequest {

    /**
     * The index is not sent; getParams() makes the whole body. Returns null when the request fails
     * or answers with a status of 300 or more.
     */
    public Object load(int index) {
        HttpURLConnection conn = null;
        try {
            // A path such as "/order/getMyOrder.html" is taken on the host of ApiUrls.
            conn = (HttpURLConnection) new URL(new URL(ApiUrls.integralListUrl), getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            // The body is always UTF-8, the same charset used below to read the answer.
            out.write(getParams().getBytes("UTF-8"));
            out.close();
            // Reading the status code sends the request. A redirect or error status ends the call
            // with null before any body is read.
            if (conn.getResponseCode() >= 300)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until end of stream, so the whole body is held in memory
            // before decode sees it.
            while ((count = in.read(buffer)) != -1)
                body.write(buffer, 0, count);
            in.close();
            return decode(body.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, including one thrown inside decode, is printed and reported as null,
            // the same as a bad status.
            e.printStackTrace();
            return null;
        } finally {
            // conn is still null only when building the URL or opening the connection threw.
            if (conn != null)
                conn.disconnect();
        }
    }

    public Object decode(String response) {
        return Winner.parseList(response);
    }

    public String getUrl() {
        // In this base default the same full address is both the base and the target, so resolving
        // it in load gives it back unchanged.
        return ApiUrls.integralListUrl;
    }

    public String getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", "1");
        return JsonUtils.toJson(params);
    }
}
