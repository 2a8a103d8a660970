// Stand-in for the NetEase IM SDK entry point (NIMClient): hands out the services the app uses.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

public class NIMClient {
    private static final AuthService AUTH = new AuthService();

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(clazz == AuthService.class ? AUTH : null);
    }

    /**
     * The stand-in shows no notifications, so the two settings below are accepted and unused.
     */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
