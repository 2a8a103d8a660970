// Stand-in for the NetEase IM demo's SessionHelper: opening a chat records the peer instead of
// showing a chat screen.
package com.netease.nim.demo.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.MsgService;

public class SessionHelper {
    /**
     * The account of the last peer a session was opened with.
     */
    public static String lastOpened;

    public static void startP2PSession(Context context, String account) {
        startP2PSession(context, account, null);
    }

    public static void startP2PSession(Context context, String account, String name) {
        lastOpened = account;
        MsgService.onSessionOpened(account, name);
    }
}
