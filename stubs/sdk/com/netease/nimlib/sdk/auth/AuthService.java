// Stand-in for the NetEase IM SDK authentication service.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;

/**
 * Takes a login with a non-empty account and token (it becomes the logged-in account) and
 * refuses one without (code 302, the SDK's wrong-credentials code).
 */
public class AuthService {
    private static String account;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new AbortableFuture<LoginInfo>(info, 302);
        }
        account = info.getAccount();
        return new AbortableFuture<LoginInfo>(info, 200);
    }

    /**
     * The logged-in account, null before the first accepted login.
     */
    public static String getAccount() {
        return account;
    }
}
