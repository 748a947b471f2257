/*
 * Stores login data in the private UserInfo preferences file and the push device token in a
 * separate SystemInfo file. setUserLoginInfo copies ten string fields from the login JSON and
 * getUserLoginInfo reads the same keys back into a map, while the head-image and refresh-time
 * methods update single keys in that same file. Every write uses commit, so it is finished before
 * the method returns.
 */
package com.tellerel.chargingrattan.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轻量级存储工具类:SharedPreferences
 */
public class SharedPreferencesUtil {
    


    /**
     * 保存用户的基本信息
     * @param cx
     * @param json
     */
    public static void setUserLoginInfo(Context cx, JSONObject json){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing first means fields missing from json are stored as empty strings via optString
        // instead of keeping old values, and it also drops devicelastrefreshtime, so after a login
        // the refresh time reads 0.
        editor.clear();
        editor.putString("token" , json.optString("token"));
        editor.putString("username" , json.optString("username"));
        editor.putString("other_name" , json.optString("other_name"));
        editor.putString("sex" , json.optString("sex"));
        editor.putString("tel_no" , json.optString("tel_no"));
        editor.putString("address" , json.optString("address"));
        editor.putString("user_image" ,json.optString("user_image"));
        editor.putString("device_token" ,json.optString("device_token"));
        editor.putString("email" ,json.optString("email"));
        editor.putString("name" ,json.optString("name"));
        editor.commit();
    }

    /**
     * 取得用户的基本信息
     * @param cx
     * @return
     */
    public static Map<String,String> getUserLoginInfo(Context cx){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        Map<String,String> json = new HashMap<String,String>();

        // Missing keys default to an empty string, so the returned map always holds all ten keys.
        json.put("token" , sp.getString("token", ""));
        json.put("username" , sp.getString("username", ""));
        json.put("other_name" , sp.getString("other_name", ""));
        json.put("sex" , sp.getString("sex", ""));
        json.put("tel_no" , sp.getString("tel_no", ""));
        json.put("address" , sp.getString("address", ""));
        json.put("user_image" , sp.getString("user_image", ""));
        json.put("device_token" ,sp.getString("device_token", ""));
        json.put("email" ,sp.getString("email", ""));
        json.put("name" ,sp.getString("name", ""));
        return json;
    }

    /**
     * 保存用户的头像
     * @param cx
     * @param head_image_url
     */
    public static void setUserHeadImage(Context cx, String head_image_url){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only user_image changes; the other login fields are kept, unlike setUserLoginInfo, which
        // clears the file first.
        editor.putString("user_image" , head_image_url);
        editor.commit();
    }

    /**
     * 取得用户的头像信息
     * @param cx
     * @return
     */
    public static String getUserHeadImage(Context cx){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        String head_url = sp.getString("user_image", "");
        return head_url;
    }

    /**
     * 设置charging界面的最后更新的时间
     * @param cx
     */
    public static void setDeviceLastRefreshTime(Context cx){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as epoch milliseconds from System.currentTimeMillis, overwriting the previous
        // value.
        editor.putLong("devicelastrefreshtime" , System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 得到charging页面的最后更新的时间
     * @param cx
     * @return
     */
    public static long getDeviceLastRefreshTime(Context cx){
        String file_name = "UserInfo";
        SharedPreferences sp = cx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        // Returns 0 when the time was never set or the file was cleared by clearUserInfo or
        // setUserLoginInfo.
        long time = sp.getLong("devicelastrefreshtime" , 0);
        return time;
    }



    /**
     * 清除用户登录信息
     */
    public static void clearUserInfo(Context context){
        String file_name = "UserInfo";
        SharedPreferences sp = context.getSharedPreferences(file_name,  Context.MODE_PRIVATE);
        // Only UserInfo is emptied; the device_token saved in SystemInfo by
        // setUMengPushDeviceToken survives.
        sp.edit().clear().commit();
    }

    /**
     * 保存UMeng唯一的DeviceToken
     * @param applicationContext
     * @param device_token
     */
    public static void setUMengPushDeviceToken(Context applicationContext,String  device_token) {
        // SystemInfo is separate from UserInfo, so this token is not the device_token field copied
        // from the login JSON, and neither clearing method touches it.
        String file_name = "SystemInfo";
        SharedPreferences sp = applicationContext.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_token",  device_token);
        editor.commit();
    }



}
