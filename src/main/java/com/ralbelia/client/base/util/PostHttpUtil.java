package com.ralbelia.client.base.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the parts of a server request.
 */
public class PostHttpUtil {

    /** @return the request content every call starts from: {"appid":..,"version":..} */
    public static JSONObject prepareContents(Map<String, String> configMap, Context context) {
        JSONObject content = new JSONObject();
        try {
            // A missing key gives null, and JSONObject.put with a null value leaves that key out.
            content.put("appid", configMap.get("appid"));
            content.put("version", configMap.get("version"));
        } catch (JSONException e) {
            // String values do not make put fail; the wrap keeps the method free of checked
            // exceptions.
            throw new RuntimeException(e);
        }
        return content;
    }

    /** Puts the request content under "content", the one form field the server reads. */
    public static void prepareParams(Map<String, ? super String> requestParams, String content) {
        // Replaces any "content" already in the map.
        requestParams.put("content", content);
    }

    /**
     * @return the query string "appid=..&version=.." (URL-encoded), followed by
     * "&mid=..&sessionid=.." of the stored login when withSession is set
     */
    public static String getBasicUrl(Context context, Map<String, String> configMap, boolean withSession) {
        StringBuilder sb = new StringBuilder();
        sb.append("appid=").append(encode(configMap.get("appid")));
        sb.append("&version=").append(encode(configMap.get("version")));
        if (withSession) {
            // Without a stored login both values are "", giving "&mid=&sessionid=".
            sb.append("&mid=").append(encode(SharedPreferencesUtil.get(context, "mid")));
            sb.append("&sessionid=").append(encode(SharedPreferencesUtil.get(context, "sessionid")));
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null", e.g. a missing appid gives
            // "appid=null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, since every Java platform supports UTF-8.
            throw new RuntimeException(e);
        }
    }
}
