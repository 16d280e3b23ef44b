/*
 * Builds request bodies as JSON text by string concatenation: an envelope holding userCode and
 * token from UserSession, the current time in seconds as "id", and a "data" object filled from the
 * caller's map. The three builders differ only in how map values are written: each quoted and
 * escaped, each inserted verbatim, or a few named keys left unquoted. All share escape and the
 * same trailing-comma trim, and each returns an envelope with empty data for a null map.
 * formatTime turns millisecond text back into a readable time.
 */
package com.dorremex.fanlemeapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class JsonUtils {
    public static String toJson(Map<String, ?> map) {
        long currentTimeMillis = System.currentTimeMillis();
        // Whole seconds since the epoch; 12345678 ms becomes "12345".
        String valueOf = String.valueOf(currentTimeMillis / 1000);
        if (map != null) {
            StringBuffer stringBuffer = new StringBuffer();
            // Envelope order is userCode, id, token, data; session values are escaped so a quote
            // in the token cannot end its string early.
            stringBuffer.append("{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"id\":\"" + valueOf + "\",\"token\":\""+ escape(UserSession.getToken())+"\",\"data\":{");
            // Pairs follow the map's iteration order, so a HashMap gives no fixed key order while
            // a LinkedHashMap keeps insertion order.
            Set<String> keySet = map.keySet(); // 取出所有的key
            for (String key : keySet) { // 循环输出所有的key
                // A null value becomes the text "null", which is then quoted, so it is sent as the
                // string "null" rather than JSON null.
                String value = String.valueOf(map.get(key)); // 根据key找到value
                stringBuffer.append("\""+escape(key)+"\":\""+escape(value)+"\"" + ",");
            }
            String json = stringBuffer.toString();
            // With at least one entry, the last character is the comma after the final pair. It is
            // replaced by the braces closing data and the outer object; an empty map keeps its "{".
            json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}}";
            return json;

        } else {
            // With a null map, data is empty and id comes last instead of second.
            String json = "{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"token\":\""+escape(UserSession.getToken())+"\",\"data\":{},\"id\":\"" + valueOf + "\"}";
            return json;
        }
    }

    private static String escape(String s) {
        // Callers wrap the result in quotes, so a null session value is sent as the string "null".
        if (s == null)
            return "null";
        // The extra 16 chars of capacity leave room for escape sequences without regrowing for
        // short inputs.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    // Other control characters and the two Unicode line and paragraph separators
                    // become a backslash, u and four hex digits, e.g. 0001 for character 0x01.
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String buildRawRequest(Map<String, String> map) {
        long currentTimeMillis = System.currentTimeMillis();
        String valueOf = String.valueOf(currentTimeMillis / 1000);
        if (map != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"id\":\"" + valueOf + "\",\"token\":\""+ escape(UserSession.getToken())+"\",\"data\":{");
            Set<String> keySet = map.keySet(); // 取出所有的key
            for (String key : keySet) { // 循环输出所有的key
                String value = map.get(key); // 根据key找到value
                // The value is inserted verbatim, so each must already be valid JSON text such as
                // 12, true, [1,2] or a quoted string; a null value becomes the literal null.
                stringBuffer.append("\""+escape(key)+"\":" + value + ",");
            }
            // value按原始JSON写入，最后的逗号换成结尾的括号
            String json = stringBuffer.toString();
            // Same trim as toJson: the final comma is replaced by the two closing braces, and an
            // empty map keeps data as {}.
            json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}}";
            return json;

        } else {
            String json = "{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"token\":\""+ escape(UserSession.getToken())+"\",\"data\":{},\"id\":\"" + valueOf + "\"}";
            return json;
        }
    }


    public static String formatTime(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text must be a decimal count of milliseconds; anything else throws
        // NumberFormatException, which is not caught here. Formatting uses the default time zone.
        Long lcc = new Long(time);
        //毫秒为单位
        String times = sdr.format(new Date(lcc));
        return times;
    }
    public static String buildRequestWithIds(Map<String, ?> map) {
        long currentTimeMillis = System.currentTimeMillis();
        String valueOf = String.valueOf(currentTimeMillis / 1000);
        if (map != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"id\":\"" + valueOf + "\",\"token\":\""+ escape(UserSession.getToken())+"\",\"data\":{");
            Set<String> keySet = map.keySet(); // 取出所有的key

            for (String key : keySet) { // 循环输出所有的key
                String value = String.valueOf(map.get(key)); // 根据key找到value
                // cartId、orderNo、id 的值不加引号
                if("cartId".equals(key) || "orderNo".equals(key) || "id".equals(key)){
                    stringBuffer.append("\""+key+"\":"+value + ",");
                }else{
                    stringBuffer.append("\""+escape(key)+"\":\""+escape(value)+"\"" + ",");
                }
            }
            String json = stringBuffer.toString();
            json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}}";
            return json;

        } else {
            String json = "{\"userCode\":\""+escape(UserSession.getUserId())+"\",\"token\":\""+escape(UserSession.getToken())+"\",\"data\":{},\"id\":\"" + valueOf + "\"}";
            return json;
        }
    }


}
