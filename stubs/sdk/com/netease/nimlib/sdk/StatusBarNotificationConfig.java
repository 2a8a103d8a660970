// Stand-in for the NetEase IM SDK status-bar notification settings.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
