/*
 * Hands out a new default Gson instance on every call.
 */
package com.zalmebex.schoolcar.utils;

import com.google.gson.Gson;

/**
 * GSON转化的工具类
 */
public class GsonUtils {
    public static Gson getGson(){
        return new Gson();
    }
}
