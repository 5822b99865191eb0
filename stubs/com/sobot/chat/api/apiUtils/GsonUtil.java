package com.sobot.chat.api.apiUtils;

import com.google.gson.Gson;
import com.sobot.chat.api.model.SobotTransferAction;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Stand-in for the Sobot SDK's JSON helper.
 */
public class GsonUtil {

    /** The actions as a JSON array, one object of their fields each; an empty array if that fails. */
    public static JSONArray praseList2Json(List<SobotTransferAction> list) {
        try {
            return new JSONArray(new Gson().toJson(list));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
