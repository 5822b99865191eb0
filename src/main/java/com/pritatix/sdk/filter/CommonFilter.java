/*
 * Cleans a login result JSON before it goes to the game by dropping empty fields, using one shared
 * instance.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 回调游戏前的结果过滤
 */
public class CommonFilter {

    private static final CommonFilter INSTANCE = new CommonFilter();

    public static CommonFilter getInstanse() {
        return INSTANCE;
    }

    private CommonFilter() {
    }

    /**
     * 登录结果过滤：去掉值为空的字段，其余字段原样回调游戏
     *
     * @param resultData 登录结果 json
     * @return 过滤后的 json，解析失败时返回原数据
     */
    public String loginCallBackFilter(String resultData) {
        try {
            JsonObject json = JsonParser.parseString(resultData).getAsJsonObject();
            List<String> emptyKeys = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                // Empty means JSON null or a primitive whose text is "" or "null"; e.g.
                // {"uid":"7","token":"","age":null} becomes {"uid":"7"}.
                if (value.isJsonNull() || (value.isJsonPrimitive()
                        && ("".equals(value.getAsString()) || "null".equals(value.getAsString())))) {
                    emptyKeys.add(entry.getKey());
                }
            }
            // Keys are removed after the loop because removing them while iterating entrySet would
            // throw ConcurrentModificationException.
            for (String key : emptyKeys) {
                json.remove(key);
            }
            return JsonUtil.getInstance().toJson(json);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录结果过滤失败：" + e.getMessage());
            // Input that is not valid JSON, or is not a JSON object, ends up here and is returned
            // unchanged.
            return resultData;
        }
    }
}
