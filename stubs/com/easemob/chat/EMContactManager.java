// Stand-in for the IM SDK's contact manager (no SDK is served to this build). The contacts and the
// black list live in this object, in memory, where the service would keep them.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

    private static EMContactManager instance;

    /** The signed-in user's contacts, as the service returns them from getContactUserNames. */
    public final List<String> contactUserNames = Collections.synchronizedList(new ArrayList<String>());
    /** The black list, as the service returns it and as saveBlackList last stored it. */
    public final List<String> blackList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every friend request sent through addContact, oldest first, as {user name, reason}. A
     * request does not make the user a contact; the other side would have to accept it.
     */
    public final List<String[]> contactRequests = Collections.synchronizedList(new ArrayList<String[]>());

    public static synchronized EMContactManager getInstance() {
        if (instance == null) {
            instance = new EMContactManager();
        }
        return instance;
    }

    /** A copy, so the caller may keep it. */
    public List<String> getContactUserNames() throws EaseMobException {
        synchronized (contactUserNames) {
            return new ArrayList<String>(contactUserNames);
        }
    }

    /** A copy, so the caller may keep it. */
    public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        synchronized (blackList) {
            return new ArrayList<String>(blackList);
        }
    }

    /** Replaces the kept black list with the given names. */
    public void saveBlackList(List<String> blackList) {
        List<String> names = new ArrayList<String>(blackList);
        synchronized (this.blackList) {
            this.blackList.clear();
            this.blackList.addAll(names);
        }
    }

    /** Records the request to add toAddUsername, with the text the user typed as the reason. */
    public void addContact(String toAddUsername, String reason) throws EaseMobException {
        contactRequests.add(new String[]{toAddUsername, reason});
    }
}
