/*
 * Hosts the main screen, where two fragments share one container and are switched by showing one
 * and hiding the other. A left drawer lists two entries, and each opens another activity. On
 * creation the activity writes the screen width and bottom bar height to the shared cache before
 * adding the fragments. It then selects the first tab, builds the drawer and fires two background
 * requests. The version query caches the server's version, message and link, and the profile query
 * fills the application's two friend-profile maps. The fragments call back through openDrawer and
 * disLabel.
 */
package com.jm.jy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.packagelib.base.MyBaseActivity;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.jm.jy.actvity.FriendDynamicActivity;
import com.jm.jy.actvity.FriendRankingActivity;
import com.jm.jy.adapter.MyLeftDrawerAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.FoundBean;
import com.jm.jy.bean.HxImInFo;
import com.jm.jy.fragment.CallFragMent;
import com.jm.jy.fragment.MainFragMent;
import com.jm.jy.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：底部两个标签（首页、拨号），左侧"发现"抽屉
 */
public class NtsMainActivity extends MyBaseActivity implements MainFragMent.IsOpenOrCloseDraw,
        CallFragMent.DisLabelListener, View.OnClickListener {

    private NtsApplication ntsApplication;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View bottomBar;
    /**
     * Parallel two-element arrays: index 0 is the home tab and its fragment, index 1 the dial tab
     * and its fragment. selectTab depends on there being exactly two.
     */
    private TextView[] tabs;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nts_main);
        ntsApplication = NtsApplication.getInstance();
        drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerList = findViewById(R.id.main_drawer_list);
        bottomBar = findViewById(R.id.main_bottom_bar);
        // 碎片读取这两个值，须在添加碎片之前写入
        ntsApplication.getSpUtil().setCache("phoneWidth", getResources().getDisplayMetrics().widthPixels);
        // The layout params hold the declared height, not a measured one, since layout has not run
        // yet. A match_parent or wrap_content height would be stored as its negative constant.
        ntsApplication.getSpUtil().setCache("bottom_height", bottomBar.getLayoutParams().height);
        tabs = new TextView[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_call)};
        fragments = new Fragment[]{new MainFragMent(), new CallFragMent()};
        // Both fragments are added once and kept. Tab switches only hide and show them, so each
        // keeps its own state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, fragments[0])
                .add(R.id.main_content, fragments[1])
                .commit();
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Must come after the add transaction, because selectTab hides and shows the instances
        // added above.
        selectTab(0);
        initDrawer();
        queryUpdate();
        loadImInfo();
    }

    /**
     * Shows fragments[index] and hides the other one, found as 1 - index: for index 1, fragment 0
     * is hidden. Only 0 and 1 are valid. The chosen tab turns blue and the other gray.
     */
    private void selectTab(int index) {
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[1 - index])
                .show(fragments[index])
                .commit();
        tabs[index].setTextColor(Color.parseColor("#2a9be8"));
        tabs[1 - index].setTextColor(Color.GRAY);
    }

    @Override
    public void onClick(View v) {
        // 再点一次拨号标签：收起/展开拨号盘（收起时显示通话记录）
        if (v.getId() == R.id.main_tab_call && fragments[1].isVisible()) {
            ((CallFragMent) fragments[1]).showNumber();
        }
        // The visibility test above runs before this switch, so it sees whether the dial tab was
        // already showing and a first tap only switches. Any view other than the home tab selects
        // tab 1, so only the two tabs should use this listener.
        selectTab(v.getId() == R.id.main_tab_home ? 0 : 1);
    }

    /**
     * Builds the drawer's two fixed entries. The click handler sends position 0 to the friend feed
     * and any other position to the ranking screen, so the order of the adds must match that
     * mapping.
     */
    private void initDrawer() {
        List<FoundBean.data> list = new ArrayList<>();
        list.add(foundItem(getString(R.string.friend_dynamic_title), R.drawable.circle_comment));
        list.add(foundItem(getString(R.string.friend_rank_title), R.drawable.circle_praise));
        MyLeftDrawerAdapter<FoundBean.data> adapter = new MyLeftDrawerAdapter<>(this);
        adapter.setList(list);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDrawer(false);
                openActivity(position == 0 ? FriendDynamicActivity.class : FriendRankingActivity.class);
            }
        });
    }

    private FoundBean.data foundItem(String text, int icon) {
        FoundBean.data item = new FoundBean.data();
        item.text = text;
        item.drawer_icon = icon;
        return item;
    }

    /**
     * 版本检测，结果由更多设置中的"软件升级"读取
     */
    private void queryUpdate() {
        // Posts the cached username. Only errcode 0 updates the cache, so a failed query leaves
        // earlier server values in place.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getQUERYUPDATE(), userParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    JSONObject jsonObject = (JSONObject) httpResult.data;
                    // fastjson's getIntValue yields 0 when "version" is absent.
                    ntsApplication.getSpUtil().setCache("server_version", jsonObject.getIntValue("version"));
                    ntsApplication.getSpUtil().setCache("server_msg", jsonObject.getString("msg"));
                    ntsApplication.getSpUtil().setCache("server_url", jsonObject.getString("url"));
                }
            }
        }, null);
    }

    /**
     * 取环信好友的资料，按手机号和环信id各存一份
     */
    private void loadImInfo() {
        Map<String, String> ps = userParams();
        // Sends the contact map's keys as one comma-joined string: keys a and b become "a,b", and
        // an empty map sends an empty string.
        ps.put("hx_ids", TextUtils.join(",", ntsApplication.getContactList().keySet()));
        // The callback casts the data to a List of HxImInFo, which matches the class given as the
        // last argument.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getGETIMINFO(), ps, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    // Each profile goes into both maps, keyed by phone number and by hx_id. A
                    // repeated key overwrites the earlier entry.
                    for (HxImInFo info : (List<HxImInFo>) httpResult.data) {
                        ntsApplication.getPhone_hximinfo().put(info.acctname, info);
                        ntsApplication.getHxid_hximinfo().put(info.hx_id, info);
                    }
                }
            }
        }, HxImInFo.class);
    }

    /**
     * Returns a new mutable map on each call, so a caller such as loadImInfo can add keys without
     * affecting other requests.
     */
    private Map<String, String> userParams() {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", ntsApplication.getSpUtil().getString("username"));
        return ps;
    }

    @Override
    public void openDrawer(boolean isFlag) {
        if (isFlag) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void disLabel(boolean flag) {
        bottomBar.setVisibility(flag ? View.GONE : View.VISIBLE);
    }
}
