// Stand-in for the IM SDK's chat manager (no SDK is served to this build). It is a plain sign-in
// service that lets the app's code run: there is no chat server behind it.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

    private static EMChatManager instance;

    /** The nick the signed-in account shows; null until updateCurrentUserNick. */
    private volatile String currentUserNick;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /**
     * Every account is accepted. As with the SDK, the call returns at once and onSuccess comes
     * later on a worker thread, never on the caller's thread.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, "EMChatManager-login").start();
    }

    /**
     * The stand-in keeps no messages, so there are no conversations to load.
     */
    public void loadAllConversations() {
    }

    /**
     * Keeps the nick for the signed-in account; always succeeds.
     */
    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }
}
