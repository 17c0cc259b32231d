// Stand-in for the IM SDK's group manager (no SDK is served to this build). The stand-in service
// has no groups, so both calls have nothing to do.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

    private static EMGroupManager instance;

    public static synchronized EMGroupManager getInstance() {
        if (instance == null) {
            instance = new EMGroupManager();
        }
        return instance;
    }

    public void loadAllGroups() {
    }

    public void getGroupsFromServer() throws EaseMobException {
    }
}
