/*
 * Hosts the login, validate and register fragments in one container and runs a two-stage sign-in.
 * The fragments call selectLoginFragment: id -1 starts requestLogin, and 0 to 2 switch the visible
 * fragment through selectTab. requestLogin posts the username to the step-one login URL. On
 * errcode 0 it caches the login data and calls hxLogin, which signs in to the Easemob chat
 * service, loads groups, conversations and contacts, and then opens the main activity. On errcode
 * 2 it stores the verification type and shows the validate fragment. The progress dialog created
 * in requestLogin is dismissed by these outcome handlers.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.jm.jy.NtsMainActivity;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.bean.LoginStep1Code2;
import com.jm.jy.fragment.LoginFragment;
import com.jm.jy.fragment.RegisterFragment;
import com.jm.jy.fragment.ValidateFragment;
import com.jm.jy.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,SelectFragmentCallBack {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private ValidateFragment validateFragment;
    private NtsApplication ntsApplication;
    /**
     * Index matches the tab id: 0 is login, 1 is validate, 2 is register. selectTab indexes this
     * array directly, so only ids 0 to 2 may reach it.
     */
    private Fragment[] fragments;
    /**
     * Tab shown first by onCreate.
     */
    int select_id = 0;
    /**
     * Set to the name that started login when step one asks for further verification, just before
     * the validate tab is shown, and readable through getUsername.
     */
    private String username = "";
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private CustomProgress customProgress;
    private LoginStep1Code0 loginStep1Code0;
    private LoginStep1Code2 loginStep1Code2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nts_login);
        fragmentManager=getSupportFragmentManager();
        ntsApplication = NtsApplication.getInstance();
        // initView has to come before selectTab, because selectTab reads the fragments array that
        // initView builds.
        initView();
        selectTab(select_id);
    }

    private void selectTab(int select_id) {
        // A tab on show (or committed to show) stays as it is: hideFragments would remove the
        // validate or register fragment, and the check below would not add it back.
        fragmentManager.executePendingTransactions();
        if (fragments[select_id].isAdded() && !fragments[select_id].isHidden()) {
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // Login is only hidden, but validate and register are removed. Leaving either of them
        // detaches it, and it is added fresh the next time it is selected.
        hideFragments(fragmentTransaction);
        // After hideFragments, a removed fragment is no longer added, so validate and register are
        // re-added here. A hidden login fragment is just shown again.
        if (!fragments[select_id].isAdded()) {
            fragmentTransaction.add(R.id.id_content_fragment, fragments[select_id]);
        }
        fragmentTransaction.show(fragments[select_id]);
        fragmentTransaction.commit();

    }

    private void initView() {
        loginFragment = new LoginFragment();
        validateFragment = new ValidateFragment();
        registerFragment = new RegisterFragment();
        fragments = new Fragment[]{loginFragment,validateFragment,registerFragment};
    }

    /**
     * The login fragment stays attached and hidden, so its views survive a trip to the other tabs.
     * The other two are removed. The null checks pass after initView has run.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (loginFragment != null) {
            fragmentTransaction.hide(loginFragment);
        }
        if (validateFragment != null) {
            fragmentTransaction.remove(validateFragment);
        }
        if (registerFragment != null) {
            fragmentTransaction.remove(registerFragment);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    private void requestLogin(final String username) {
        customProgress = new CustomProgress(this,"正在登录中...");
        customProgress.setCancelable(true);
        customProgress.show();
        // On errcode 0, result.data is cast to LoginStep1Code0, matching the class passed as the
        // last argument of this call.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOGIN_URL_STEP1(),
                loginMapParams(username), new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult result) {
                        if (result.errcode == 0) {
                            loginStep1Code0 = (LoginStep1Code0) result.data;
                            // These values are cached before the chat login starts, so they are
                            // stored even if that sign-in fails. LotteryActivity reads "username"
                            // from the same cache.
                            ntsApplication.getSpUtil().setCache("username",username);
                            ntsApplication.setLoginStep1Code0(loginStep1Code0);
                            ntsApplication.getSpUtil().setCache("LoginData",result.errmsg);
                            ntsApplication.getSpUtil().setCache("appid",ntsApplication.getString(R.string.appid));
                            // The progress dialog stays up here, and hxLogin's callbacks dismiss
                            // it.
                            hxLogin();
                        } else if(result.errcode==2){
                            // a further verification step is required
                            customProgress.dismiss();
                            try {
                                // data is turned into text and parsed as JSON, and its "type" is
                                // cached as "stepmode". A parse error is only printed, and the
                                // switch to the validate tab still happens.
                                String step2data = result.data + "";
                                JSONObject jsonObject = new JSONObject(step2data);
                                ntsApplication.getSpUtil().setCache("stepmode",jsonObject.getString("type"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setUsername(username);
                            // Tab 1 is the validate fragment, which is added again because
                            // hideFragments removed it.
                            selectTab(1);
                        }else {
                            // Any other errcode keeps the current tab and shows the server
                            // message.
                            customProgress.dismiss();
                            MyToast.showShort(LoginActivity.this, result.errmsg);
                        }
                    }
                }, LoginStep1Code0.class);
    }
    private void hxLogin() {
        // The account name is kept in a static field. On success it is trimmed and sent to the
        // chat server as the user's nickname.
        DemoApplication.currentUserNick = loginStep1Code0.iminfo.acctname;
        System.currentTimeMillis();
        // Signs in with the chat id and password from the step-one response. The error callback
        // moves its UI work onto the main thread with runOnUiThread.
        EMChatManager.getInstance().login(
                loginStep1Code0.iminfo.hx_id,
                loginStep1Code0.iminfo.hx_pass, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // Saves the chat credentials in the chat application object once sign-in
                        // succeeds.
                        DemoApplication.getInstance().setUserName(loginStep1Code0.iminfo.hx_id);
                        DemoApplication.getInstance().setPassword(loginStep1Code0.iminfo.hx_pass);
                        // If loading groups, conversations or contacts throws, the chat session is
                        // logged out, a failure toast is shown, and return keeps the user on this
                        // screen.
                        try {
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                            processContactsAndGroups();
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    DemoApplication.getInstance().logout(null);
                                    Toast.makeText(getApplicationContext(),
                                            R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // A failed nickname update is only logged, and login continues.
                        boolean updatenick = EMChatManager.getInstance()
                                .updateCurrentUserNick(
                                        DemoApplication.currentUserNick.trim());
                        if (!updatenick) {
                            Log.e("LoginActivity", "update current user nick fail");
                        }

                        // The dialog is dismissed only while the activity is not already
                        // finishing.
                        if (!LoginActivity.this.isFinishing())
                            customProgress.dismiss();
                        // Opens the main screen, and finish removes this screen from the back
                        // stack so Back does not return to it.
                        startActivity(new Intent(LoginActivity.this, NtsMainActivity.class));
                        finish();
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(final int code, final String message) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                customProgress.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Builds the contact map from the server's contact usernames plus two fixed entries keyed
     * "item_new_friends" and "item_groups". It stores the map in the chat application object,
     * saves it through UserDao, saves the blacklist and fetches groups. Any EaseMobException goes
     * to hxLogin's catch, which logs the session out.
     */
    private void processContactsAndGroups() throws EaseMobException {
        List<String> usernames = EMContactManager.getInstance()
                .getContactUserNames();
        String json = usernames.toString();
        System.out.println("----------------" + json);
        EMLog.d("roster", "contacts size: " + usernames.size());
        Map<String, User> userlist = new HashMap<String, User>();
        for (String username : usernames) {
            User user = new User();
            user.setUsername(username);
            // The map is keyed by username, so a duplicate name collapses into one entry.
            userlist.put(username, user);
        }

        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(
                R.string.Application_and_notify);
        newFriends.setNick(strChat);

        // The fixed keys are put after the server contacts, so a contact with the same name would
        // be overwritten.
        userlist.put("item_new_friends", newFriends);
        User groupUser = new User();
        String strGroup ="系统消息";
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
        DemoApplication.getInstance().setContactList(userlist);
        UserDao dao = new UserDao(LoginActivity.this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
        List<String> blackList = EMContactManager.getInstance()
                .getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);

        EMGroupManager.getInstance().getGroupsFromServer();
    }

    /**
     * Sets a contact's index letter from its nick, or from its username if the nick is empty.
     * "item_new_friends" gets an empty header, and a name starting with a digit such as "7days"
     * gets "#". Otherwise the header is the upper-cased first letter of the first character's
     * pinyin, or "#" when that letter is not a to z. The chosen name must be non-empty, or
     * charAt(0) throws.
     */
    protected void setUserHearder(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance()
                    .get(headerName.substring(0, 1)).get(0).target
                    .substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * Step-one parameters: the username and a fixed mode "0".
     */
    private Map<String, String> loginMapParams(String username) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        ps.put("mode", "0");
        return ps;
    }

    /**
     * Id -1 starts the network login and never reaches selectTab. Ids 0 to 2 switch tabs, and any
     * other id is ignored.
     */
    @Override
    public void selectLoginFragment(String username,int select_id) {
        switch (select_id) {
            case -1:
                requestLogin(username);
                break;
            case 0:
                selectTab(select_id);
                break;
            case 1:
                selectTab(select_id);
                break;
            case 2:
                selectTab(select_id);
                break;
            default:
                break;
        }
    }
}
