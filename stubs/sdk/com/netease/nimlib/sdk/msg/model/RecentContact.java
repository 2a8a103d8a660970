// Stand-in for the NetEase IM SDK recent-contact entry (one conversation of the logged-in account).
package com.netease.nimlib.sdk.msg.model;

public class RecentContact {
    private final String contactId;
    private String name;
    private long time;

    public RecentContact(String contactId) {
        this.contactId = contactId;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * The name the app gave when it opened the session, null if it gave none.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
