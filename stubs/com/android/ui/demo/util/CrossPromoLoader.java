// Replacement for the ad SDK's cross-promotion loader: reads the promoted apps listed under a key
// of the extra data JSON, each an object with "title", "icon", "package" and "action".
package com.android.ui.demo.util;

import android.content.Context;

import com.android.ui.demo.bean.CrossPromoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CrossPromoLoader {

    /**
     * Returns null when the key lists no items or the extra data does not parse.
     */
    public static ArrayList<CrossPromoItem> load(Context context, String extraData, String key) {
        try {
            JSONArray array = new JSONObject(extraData).optJSONArray(key);
            if (array == null || array.length() == 0) {
                return null;
            }
            ArrayList<CrossPromoItem> items = new ArrayList<CrossPromoItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CrossPromoItem item = new CrossPromoItem();
                item.title = object.optString("title");
                item.iconUrl = object.optString("icon");
                item.packageName = object.optString("package");
                item.action = object.optString("action");
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }
}
