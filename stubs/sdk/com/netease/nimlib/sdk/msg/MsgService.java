// Stand-in for the NetEase IM SDK message service: keeps each account's recent contacts in memory.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgService {
    private static final Map<String, List<RecentContact>> RECENT = new HashMap<String, List<RecentContact>>();

    /**
     * The logged-in account's recent contacts, newest first; empty when no account is logged in.
     */
    public static synchronized List<RecentContact> queryRecentContacts() {
        List<RecentContact> list = RECENT.get(AuthService.getAccount());
        return list == null ? new ArrayList<RecentContact>() : new ArrayList<RecentContact>(list);
    }

    /**
     * Puts the peer first in the logged-in account's recent contacts. A null name keeps the one
     * given before. Nothing is kept while no account is logged in.
     */
    public static synchronized void onSessionOpened(String contactId, String name) {
        String account = AuthService.getAccount();
        if (account == null) return;
        List<RecentContact> list = RECENT.get(account);
        if (list == null) {
            list = new ArrayList<RecentContact>();
            RECENT.put(account, list);
        }
        RecentContact contact = new RecentContact(contactId);
        for (Iterator<RecentContact> it = list.iterator(); it.hasNext(); ) {
            RecentContact c = it.next();
            if (c.getContactId().equals(contactId)) {
                contact = c;
                it.remove();
            }
        }
        if (name != null) contact.setName(name);
        contact.setTime(System.currentTimeMillis());
        list.add(0, contact);
    }
}
