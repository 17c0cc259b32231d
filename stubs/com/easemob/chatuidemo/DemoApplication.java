// Stand-in for the IM UI kit's application class (no SDK is served to this build). It keeps the
// signed-in chat account (user name and password, in the stand-in's own preferences "im_stub"),
// the nick, and the contact map.
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.packagelib.application.LibsApplication;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoApplication extends LibsApplication {

    /** The nick of the signed-in account, set by the login screen. */
    public static String currentUserNick = "";

    private Map<String, User> contactList;

    /** The running application, once LibsApplication.onCreate has run; null before. */
    public static DemoApplication getInstance() {
        return (DemoApplication) LibsApplication.getInstance();
    }

    private SharedPreferences imPreferences() {
        return getSharedPreferences("im_stub", Context.MODE_PRIVATE);
    }

    /** The signed-in chat account, kept across launches; null when nobody is signed in. */
    public String getUserName() {
        return imPreferences().getString("username", null);
    }

    public void setUserName(String username) {
        imPreferences().edit().putString("username", username).apply();
    }

    /** Kept with the user name under "pwd". */
    public void setPassword(String pwd) {
        imPreferences().edit().putString("pwd", pwd).apply();
    }

    /**
     * The contact map keyed by user name. Until setContactList is called it is read from the
     * contacts saved by UserDao, so it is never null.
     */
    public synchronized Map<String, User> getContactList() {
        if (contactList == null) {
            contactList = new UserDao(this).getContactList();
        }
        return contactList;
    }

    public synchronized void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /**
     * Forgets the account and the in-memory contacts (the ones UserDao saved stay), then calls
     * back onSuccess on the caller's thread. The callback may be null.
     */
    public void logout(EMCallBack callback) {
        imPreferences().edit().remove("username").remove("pwd").apply();
        synchronized (this) {
            contactList = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
