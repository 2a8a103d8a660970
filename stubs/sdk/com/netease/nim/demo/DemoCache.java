// Stand-in for the NetEase IM demo's DemoCache: remembers the logged-in IM account.
package com.netease.nim.demo;

public class DemoCache {
    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
