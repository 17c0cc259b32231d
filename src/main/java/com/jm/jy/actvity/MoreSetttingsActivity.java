/*
 * Builds a settings screen from a five-row list and a seven-cell grid, each filled from parallel
 * label and icon arrays, and routes every tap by its position to another screen, a web page, a
 * share chooser, an update prompt or an area-code dialog. Shared values come from the
 * application's key-value store through getSpUtil: the username read once in onCreate, the
 * server_version, server_msg and server_url entries for updates, and area_code. A header row shows
 * the logged-in nickname, account and avatar, and opens profile editing when tapped. Logout shows
 * a blocking progress dialog, asks the chat layer to log out, and on success or error alike clears
 * the store, closes the open activities and starts the login screen.
 */
package com.jm.jy.actvity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.AppManager;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.utils.AppUtils;
import com.android.packagelib.utils.MD5Util;
import com.android.packagelib.utils.MyToast;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.jm.jy.R;
import com.jm.jy.adapter.MoreSettingGridViewAdapter;
import com.jm.jy.adapter.MoreSettingListViewAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.myview.MyListView;
import com.jm.jy.myview.MySettingsGridView;
import com.jm.jy.selectdomain.SelectDomainActivity;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 *更多设置页面
 */
public class MoreSetttingsActivity extends NtsBaseActivity implements View.OnClickListener {

    /**
     * Logout button; its clicks go to this activity's onClick, which dispatches by view id.
     */
    private Button button;

    //文字数据保存
    private String string_lv[] = {"我的二维码", "我的推广", "节点选择", "意见反馈", "软件升级"};
    /**
     * Array index equals the tapped position handled in the matching switch, so adding, removing
     * or reordering an entry means changing the label array, the icon array and the switch cases
     * together.
     */
    private String string_gv[] = {"管理员登陆", "话单查询", "充值卡充值", "开通会员", "推荐好友", "资费说明", "设置归属地"};
    //图标数据保存
    private int lv_icons[] = {R.drawable.more_hidden_number,
            R.drawable.more_my_recommend, R.drawable.more_dialing_smart, R.drawable.more_idea_feedback, R.drawable.more_soft_update};
    /**
     * Icon arrays pair index by index with the label arrays (five list icons, seven grid icons),
     * so their lengths and order must match.
     */
    private int gv_icons[] = {R.drawable.more_manager_login, R.drawable.more_callcast_query,
            R.drawable.more_card_pay, R.drawable.more_open_vip, R.drawable.more_to_friend, R.drawable.more_rates_desc, R.drawable.more_set_code};
    //自定义布局资源
    private MyListView myListView;
    private MySettingsGridView gridView;
    //自定义Adapter
    private MoreSettingGridViewAdapter moreSettingGridViewAdapter;
    private MoreSettingListViewAdapter moreSettingListViewAdapter;
    private RelativeLayout rl_Setting;
    //头像
    private CircleImageView circleImageView;
    //呢称
    private TextView more_user_nickname;
    //账号
    private TextView more_user_number;
    /**
     * Replaced each time the area-code cell is tapped; the confirm listener always dismisses the
     * instance it belongs to.
     */
    private MyDialog myDialog;
    private NtsApplication ntsApplication;
    /**
     * Filled once in onCreate from the store and then used in the web URLs, the signature and the
     * request maps; a later change to the stored username is not seen until the activity is
     * created again.
     */
    private String username = "";
    /**
     * Holds the copy of the avatar that is handed to the QR code screen.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moresettings);
        ntsApplication = NtsApplication.getInstance();
        Back_Finsh();
        SetMidTitle("更多设置");

        // Read before initview so the click handlers built there already use the stored account.
        username = ntsApplication.getSpUtil().getString("username");
        // Must run after setContentView, because every findViewById in it looks up views from that
        // layout.
        initview();
    }

    private void initview() {
        rl_Setting = findViewById(R.id.setting_person);
        circleImageView = findViewById(R.id.more_settings_avator);
        more_user_nickname = findViewById(R.id.more_user_nickname);
        more_user_number = findViewById(R.id.more_user_number);
        button = findViewById(R.id.bt_loginout);
        //实例化控件
        myListView = findViewById(R.id.setting_listview);
        gridView = findViewById(R.id.setting_gv);

        moreSettingGridViewAdapter = new MoreSettingGridViewAdapter(MoreSetttingsActivity.this, string_gv, gv_icons);
        moreSettingListViewAdapter = new MoreSettingListViewAdapter(MoreSetttingsActivity.this, string_lv, lv_icons);
        // The adapters receive the arrays as given, so the rows and cells appear in array order.
        myListView.setAdapter(moreSettingListViewAdapter);
        gridView.setAdapter(moreSettingGridViewAdapter);

        button.setOnClickListener(this);
        rl_Setting.setOnClickListener(this);

        //myListView每一项的监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the index into string_lv and lv_icons, e.g. tapping the fourth row
                // gives 3 and opens feedback.
                switch (position) {
                    case 0://二维码
                        // The drawing cache must be enabled for getDrawingCache to return the
                        // rendered avatar; createBitmap copies it before the cache is disabled
                        // again, because disabling it releases the cached bitmap.
                        circleImageView.setDrawingCacheEnabled(true);
                        bitmap = circleImageView.getDrawingCache();
                        bitmap = Bitmap.createBitmap(bitmap);
                        circleImageView.setDrawingCacheEnabled(false);

                        Bundle bundle = new Bundle();
                        // The avatar bitmap travels as a Parcelable extra under the key "bitmap".
                        bundle.putParcelable("bitmap", bitmap);
                        openActivity(QRCodeActivity.class, bundle);

                        break;
                    case 1://我的推广
                        Intent recommendIntent = new Intent(MoreSetttingsActivity.this, MyRecommendActivity.class);
                        startActivity(recommendIntent);

                        break;
                    case 2:
                        openActivity(SelectDomainActivity.class);

                        break;
                    case 3://意见反馈
                        openActivity(FeedBackActivity.class);

                        break;
                    case 4://软件升级
                        // Compares the installed version code with the server version kept in the
                        // store, e.g. installed 5 and stored 6 shows the update dialog, while
                        // stored 5 or lower shows the up-to-date toast.
                        if (AppUtils.getVerCode(MoreSetttingsActivity.this) < ntsApplication.getSpUtil().getInt("server_version")) {
                            MyCustomDialog.showSelectDialog(MoreSetttingsActivity.this, "版本更新", ntsApplication.getSpUtil().getString("server_msg"), new MyCustomDialog.DialogClickListener() {
                                @Override
                                public void confirm() {
                                    // The update message and download address both come from the
                                    // store; checkUpdateInfo runs before showDownloadDialog.
                                    UpdateManager updateManager = new UpdateManager(MoreSetttingsActivity.this, ntsApplication.getSpUtil().getString("server_msg"), ntsApplication.getSpUtil().getString("server_url"));
                                    updateManager.checkUpdateInfo();
                                    updateManager.showDownloadDialog();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        } else {
                            MyToast.showShort(MoreSetttingsActivity.this, "你当前版本为最新版本");
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        //设置myGridView每一项点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes string_gv and gv_icons the same way as in the list handler.
                switch (position) {
                    case 0://管理员登陆
                        openActivity(ManagerLoginActivity.class);
                        break;
                    case 1://话单查询
                        Intent callcastIntent = new Intent();
                        // Signature is the MD5 of username, agent value and manager key joined by
                        // commas, forced to lower case, e.g. username 1001 signs the string
                        // "1001,<agent>,<key>".
                        String md5 = MD5Util.MD5(username + "," +
                                ntsApplication.usePostAgent() + "," +
                                ntsApplication.getString(R.string.main_manager_key)).toLowerCase();
                        callcastIntent.putExtra("url_title", "话单查询");
                        // Address is base URL plus
                        // "sync/cdr/k/{agent}/username/{username}/aid/{appid}/sign/{md5}"; the web
                        // screen reads its title and address from the url_title and url_key
                        // extras.
                        callcastIntent.putExtra("url_key", AppConfig.getInstance().getBaseUrl() + "sync/cdr/k/" + ntsApplication.usePostAgent() + "/username/" + username + "/aid/" + ntsApplication.getString(R.string.appid) + "/sign/" + md5);
                        callcastIntent.setClass(MoreSetttingsActivity.this, AllWebViewActivity.class);
                        startActivity(callcastIntent);
                        break;
                    case 2://充值卡充值
                        openActivity(CardPayActivity.class);
                        break;
                    case 3://开通会员
                        openActivity(OpenVipActivity.class);
                        break;
                    case 4://好友推荐
                        Intent intentad = new Intent(Intent.ACTION_SEND);
                        intentad.setType("text/plain"); // 纯文本
                        intentad.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
                        // Share text is the recommend_msg carried in the login data.
                        intentad.putExtra(Intent.EXTRA_TEXT, ntsApplication.getLoginStep1Code0().app.recommend_msg);
                        // The system chooser wraps this intent, so the user picks the receiving
                        // app.
                        intentad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intentad, "推荐好友"));
                        break;
                    case 5://资费说明
                        Intent ratesIntent = new Intent();
                        // Unlike the call-record page, this address uses the packageid string, not
                        // appid, and carries no signature.
                        ratesIntent.putExtra("url_key", AppConfig.getInstance().getBaseUrl() + "sm/index/u/" + username + "/aid/" + ntsApplication.getString(R.string.packageid));
                        ratesIntent.putExtra("url_title", "资费说明");
                        ratesIntent.setClass(MoreSetttingsActivity.this, AllWebViewActivity.class);
                        startActivity(ratesIntent);
                        break;
                    case 6://设置归属地
                        // Inflated with no parent, so the view exists only inside the dialog built
                        // below.
                        final View v = LayoutInflater.from(MoreSetttingsActivity.this).inflate(R.layout.edittext, null);
                        final EditText etMsg = v.findViewById(R.id.edit_content);
                        etMsg.setHint("请输入区号");
                        // Prefills the field only when an area code is already stored; otherwise
                        // only the hint shows.
                        if (!ntsApplication.getSpUtil().getString("area_code").equals("")) {
                            etMsg.setText(ntsApplication.getSpUtil().getString("area_code"));
                        }
                        myDialog = new MyDialog(MoreSetttingsActivity.this, "设置区号", v, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input shows a toast and leaves the stored code unchanged;
                                // in both cases the dialog is closed afterwards.
                                if (TextUtils.isEmpty(etMsg.getText().toString())){
                                    MyToast.showShort(MoreSetttingsActivity.this,"请先设置区号");
                                }else {
                                    ntsApplication.getSpUtil().setCache("area_code", etMsg.getText().toString());

                                }
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });

        // Any exception while reading the login data is caught and printed; the fields after the
        // failing line keep their layout defaults, e.g. if the nickname throws, the account text
        // and avatar are not set.
        try {
            ///设置呢称，账号，头像
            more_user_nickname.setText(ntsApplication.getLoginStep1Code0().iminfo.name);
            // Account text is read from the store again rather than from the username field, but
            // uses the same key.
            more_user_number.setText("账号:" + ntsApplication.getSpUtil().getString("username"));
            ImageLoader.getInstance().displayImage(ntsApplication.getLoginStep1Code0().iminfo.head_ico, circleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a fresh map of the cached username and the given captcha.
     */
    private Map<String, String> callerviceParams(String captcha) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        ps.put("captcha", captcha);
        return ps;
    }

    /**
     * Returns a fresh map of the cached username and mode "0".
     */
    private Map<String, String> authParams() {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        ps.put("mode", "0");
        return ps;
    }


    @Override
    public void onClick(View v) {
        // Only the header row and the logout button register this listener.
        switch (v.getId()) {
            case R.id.setting_person://编辑个人资料
                openActivity(PersonEditActivity.class);
                break;
            case R.id.bt_loginout://退出当前账号
                logout();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Touching outside does not close the dialog, so it stays up until the logout callback
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // Dismissing the dialog and starting an activity must happen on the main thread,
                // so the callback's work is posted there whatever thread calls onSuccess.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // 重新显示登陆页面
                        NtsApplication.getInstance().getSpUtil().clearCache();
                        // Activities are closed before the login screen starts, so the new login
                        // screen is not among those closed.
                        AppManager.getInstance().killAllActivity();
                        startActivity(new Intent(MoreSetttingsActivity.this, LoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            // An error ends the local session exactly as success does: the same dialog dismissal,
            // cache clearing and return to login.
            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // 重新显示登陆页面
                        NtsApplication.getInstance().getSpUtil().clearCache();
                        AppManager.getInstance().killAllActivity();
                        startActivity(new Intent(MoreSetttingsActivity.this, LoginActivity.class));
                    }
                });
            }
        });
    }

}
