// Stand-in for the NetEase IM demo's saved login (account and token), kept in memory.
package com.netease.nim.demo.config.preference;

public class Preferences {
    private static String account;
    private static String token;

    public static String getUserAccount() {
        return account;
    }

    public static String getUserToken() {
        return token;
    }

    public static void saveUserAccount(String account) {
        Preferences.account = account;
    }

    public static void saveUserToken(String token) {
        Preferences.token = token;
    }
}
