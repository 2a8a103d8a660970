/*
 * Keeps the login state (token, account id, phone, password, logout flag), some settings and the
 * banners in one private SharedPreferences file. Every getter reads the file again through sp and
 * every setter writes one key through put, so the class holds no state of its own; a key never
 * written gives the getter's default.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

import brileno.forzadata.com.brileno_patient.domain.CustomPicture;

/**
 * The user's saved values, in the preferences file Constant.PREFERENCE_NAME.
 */
public class PreferenceUtils {
    private static final String IS_FIRST_IN = "isFirstIn";
    private static final String LOGIN_WAY = "loginWay";
    private static final String BANNER = "banner";

    /**
     * Looked up on each call; Android keeps one SharedPreferences instance per file name, so
     * repeated lookups share the same loaded values.
     */
    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context ctx, String key, String value) {
        // apply changes the in-memory values at once, so the next getter already sees the new
        // value, and writes the file in the background without reporting failures.
        sp(ctx).edit().putString(key, value).apply();
    }

    private static void put(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    public static String getPhone(Context ctx) {
        return sp(ctx).getString(Constant.PHONE, "");
    }

    public static void setPhone(Context ctx, String phone) {
        put(ctx, Constant.PHONE, phone);
    }

    public static String getPassword(Context ctx) {
        return sp(ctx).getString(Constant.PASSWORD, "");
    }

    public static void setPassword(Context ctx, String password) {
        put(ctx, Constant.PASSWORD, password);
    }

    public static String getToken(Context ctx) {
        return sp(ctx).getString(Constant.ACCESS_TOKEN, "");
    }

    public static void setToken(Context ctx, String token) {
        // LoginHelper stores here the same token it keeps in Constant.TOKEN; when none has been
        // saved, the getter gives "".
        put(ctx, Constant.ACCESS_TOKEN, token);
    }

    /**
     * 云信账号 id
     */
    public static String getAccid(Context ctx) {
        return sp(ctx).getString(Constant.ACCOUNT, "");
    }

    public static void setAccid(Context ctx, String accid) {
        put(ctx, Constant.ACCOUNT, accid);
    }

    /**
     * false until the guide has been passed once.
     */
    public static boolean getIsFirstIn(Context ctx) {
        return sp(ctx).getBoolean(IS_FIRST_IN, false);
    }

    public static void setIsFirstIn(Context ctx, boolean firstIn) {
        put(ctx, IS_FIRST_IN, firstIn);
    }

    /**
     * true (logged out) until the first login.
     */
    public static boolean getLogoutStatus(Context ctx) {
        return sp(ctx).getBoolean(Constant.ISLOGOUT, true);
    }

    /**
     * LoginHelper passes false here on each successful login.
     */
    public static void setLogoutStatus(Context ctx, boolean logout) {
        put(ctx, Constant.ISLOGOUT, logout);
    }

    public static boolean getIsCertification(Context ctx) {
        return sp(ctx).getBoolean(Constant.ISCERTIFICATION, false);
    }

    public static void setIsCertification(Context ctx, boolean certification) {
        put(ctx, Constant.ISCERTIFICATION, certification);
    }

    public static boolean getNeedShowTips(Context ctx) {
        // Default true: the tips show until false is stored.
        return sp(ctx).getBoolean(Constant.NEEDSHOWTIPS, true);
    }

    public static void setNeedShowTips(Context ctx, boolean show) {
        put(ctx, Constant.NEEDSHOWTIPS, show);
    }

    public static String getLoginWay(Context ctx) {
        return sp(ctx).getString(LOGIN_WAY, "");
    }

    public static String getName(Context ctx) {
        return sp(ctx).getString(Constant.USER_NAME, "");
    }

    public static String getPhoto(Context ctx) {
        return sp(ctx).getString(Constant.USER_PHOTO, "");
    }

    public static void setPhoto(Context ctx, String photo) {
        put(ctx, Constant.USER_PHOTO, photo);
    }

    /**
     * @param json the banners as a JSON array of CustomPicture
     */
    public static void setBanner(Context ctx, String json) {
        // The text is stored without checking; it is parsed only when getBanner reads it.
        put(ctx, BANNER, json);
    }

    /**
     * The banners saved by setBanner, null if none were saved.
     */
    public static List<CustomPicture> getBanner(Context ctx) {
        String json = sp(ctx).getString(BANNER, null);
        // A saved "[]" gives an empty list rather than null, so callers can get null, an empty
        // list or a filled one.
        return json == null ? null : JSON.parseArray(json, CustomPicture.class);
    }
}
