/*
 * Shows the user's referral records as a paged list with pull-to-refresh and load-more.
 * getRecommendLog posts the stored username and a page number with page size 10; a successful
 * non-empty page is added to listdata (page 1 clears it first) and a new adapter is set over the
 * whole list. After each successful response, a handler message 910 refreshes the adapter and ends
 * both refresh and load-more indicators. The page field holds the last page asked for; MyListener
 * resets it on refresh and increments it on load-more.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.ToastUtil;
import com.jm.jy.R;
import com.jm.jy.adapter.RecommendLogs;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.RecommendLogsBean;
import com.jm.jy.myview.PullToRefreshLayout;
import com.jm.jy.myview.PullableListView;
import com.jm.jy.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广记录界面
 */
public class MyRecommendLogsActivity extends NtsBaseActivity implements View.OnClickListener {

    /**
     * Load-more pre-increments this, so the first load-more after opening or refreshing requests
     * page 2.
     */
    private int page = 1;
    private NtsApplication ntsApplication;
    private RecommendLogs adapter;
    private RecommendLogsBean recLogs;
    /**
     * Accumulates the rows of every loaded page; only a page-1 response that has rows clears it.
     */
    private List<RecommendLogsBean.RecommendData> listdata = new ArrayList<>();
    private PullToRefreshLayout ptlLogs;
    private PullableListView plvLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_logs_layout_another);
        ntsApplication=NtsApplication.getInstance();
        Back_Finsh();
        SetMidTitle("推广记录");
        ptlLogs = findViewById(R.id.ptf_recommend_logs);
        plvLogs = findViewById(R.id.plv_recommend_logs);
        // The first request runs before the refresh listener is set; page already equals 1 here.
        getRecommendLog(1);
        ptlLogs.setOnRefreshListener(new MyListener());
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled yet; every click falls to the default branch.
        int id = v.getId();
        switch (id) {
            default:
                break;
        }

    }
    /**
     * Created during activity construction, so it runs on the main thread's looper and touches the
     * views safely.
     */
    Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Sent after every successful response, with or without rows, so the indicators
                // end either way.
                case 910:
                    // 首次请求无数据时适配器尚未创建
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are finished with 0 here and with 1 in the exception path,
                    // ending whichever gesture is in progress.
                    ptlLogs.refreshFinish(0);
                    ptlLogs.loadmoreFinish(0);
                    break;
            }
        }
    };
    /**
     * 推广记录网络请求
     *
     * @param page 页数
     */
    private void getRecommendLog(final int page) {
        // Last argument names the class the response data is parsed into, which is then cast back
        // below.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getRECOMMENDLOG(), recommendPrams(page), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    try {
                        //获得返回的内容，并进行对数据报表进行处理
                        recLogs = (RecommendLogsBean) httpResult.data;
                        // Empty page leaves listdata and the adapter unchanged, e.g. loading page
                        // 3 with no rows keeps the rows of pages 1 and 2 on screen.
                        if (recLogs != null && recLogs.data.size() > 0) {
                            // Clearing only for page 1 makes a refresh replace the list while
                            // load-more appends to it.
                            if (page == 1)
                                listdata.clear();
                            for (int i = 0; i < recLogs.data.size(); i++) {
                                listdata.add(recLogs.data.get(i));
                            }
                            // Each non-empty page builds a new adapter over the full accumulated
                            // list.
                            adapter = new RecommendLogs(MyRecommendLogsActivity.this, listdata);
                            plvLogs.setAdapter(adapter);
                        }
                        // Adapter refresh and indicator calls go through the main-thread handler.
                        Message msg=new Message();
                        msg.what=910;
                        mhandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ptlLogs.refreshFinish(1);
                        ptlLogs.loadmoreFinish(1);
                    }
                } else {
                    ToastUtil.show(httpResult.errmsg);
                }

            }
        }, RecommendLogsBean.class);
    }

    /**
     * 推广记录查询参数
     *
     * @param page 页数
     */
    private Map<String, String> recommendPrams(int page) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", ntsApplication.getSpUtil().getString("username"));
        ps.put("password", "1");
        // Page goes as a decimal string, e.g. 3 becomes "3", and each page asks for 10 rows.
        ps.put("page", page + "");//非必须的参数 页数
        ps.put("pagesize", "10");//每页显示多少条
        return ps;
    }

    /**
     * 下拉刷新与上拉加载监听
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The request already receives 1 as its argument, so resetting the counter after it
            // does not change what is fetched.
            getRecommendLog(1);
            page = 1;
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Increments before the call, e.g. page 2 becomes 3 and page 3 is requested.
            getRecommendLog(++page);
        }
    }
}
