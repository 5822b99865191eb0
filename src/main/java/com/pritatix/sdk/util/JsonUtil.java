package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON工具，getInstance() 返回共用的Gson
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /** 解析为Map时整数保持为Long（如 "status":0 取出后为 "0" 而不是 "0.0"） */
    private static final Gson MAP_GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static Gson getInstance() {
        return GSON;
    }

    /**
     * 把JSON对象解析为Map
     */
    public static Map<String, Object> fromJson(String json) {
        return MAP_GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
