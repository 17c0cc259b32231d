/*
 * Shows a ranking list fetched once, with a limit of 20, when the screen opens, and acts on a
 * tapped entry. Tapping the user's own entry only shows a toast. Tapping an existing contact opens
 * CardInfoActivity, and tapping anyone else opens a dialog whose text is sent with a friend
 * request on a background thread. The pull gestures reload nothing; each one just closes its
 * indicator after two seconds.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.ptr2fresh.PullToRefreshLayout;
import com.android.packagelib.utils.MyToast;
import com.easemob.chat.EMContactManager;
import com.jm.jy.R;
import com.jm.jy.adapter.MyFriendRankingAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendRankingBean;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友排行
 */
public class FriendRankingActivity extends NtsBaseActivity {
    private ListView listView;
    private MyDialog myDialog;
    private PullToRefreshLayout ptrl;
    private RelativeLayout relative_progress;
    /**
     * Replaced by the reply list on each successful request and passed to the adapter.
     */
    private List<FriendRankingBean>friendRankingBean=new ArrayList<FriendRankingBean>();
    private MyBaseAdapter <FriendRankingBean>rankingadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendrank);
        SetMidTitle(getString(R.string.friend_rank_title));
        Back_Finsh();
        initView();
        // Sent after initView, so the views the callback hides and shows are already assigned.
        requestRank();
    }



    /**
     * 请求赠送互动排行
     */
    private void requestRank(){
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getGIFTTOP(), RankParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                // On success the adapter content is replaced; on failure the old list stays and
                // the error message is shown. In both cases the progress view is hidden and the
                // list is shown.
                if (httpResult.errcode==0){
                    friendRankingBean=(List<FriendRankingBean>)httpResult.data;
                    rankingadapter.setList(friendRankingBean);

                }else{
                    MyToast.showShort(FriendRankingActivity.this, httpResult.errmsg);
                }
                relative_progress.setVisibility(View.GONE);
                ptrl.setVisibility(View.VISIBLE);
            }
        },FriendRankingBean.class);


    }
    /**
     * 提交赠送互动排行参数
     */
    private Map<String, String> RankParams(){
        Map<String,String>ps=new HashMap<String, String>();
        ps.put("username" ,NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("mode" , "0");
        ps.put("limit" , "20");
        return ps;
    }


        private void initView(){
            relative_progress=findViewById(R.id.relative_progress);
            ptrl=findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());
            ptrl.tag=ptrl.NO_REFRESH_MORE;
            listView=findViewById(R.id.content_view);
            rankingadapter=new MyFriendRankingAdapter<FriendRankingBean>(FriendRankingActivity.this);
            listView.setAdapter(rankingadapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    final FriendRankingBean contact =(FriendRankingBean)rankingadapter.getItem(position);
                    // Entries are matched to the current user by comparing hx_id with getUserName,
                    // and to contacts by the keys of getContactList.
                    if(NtsApplication.getInstance().getUserName().equals(contact.hx_id)){
                        MyToast.showShort(getApplicationContext(), "恭喜你上榜");
                        return;
                    }

                    if(NtsApplication.getInstance().getContactList().containsKey(contact.hx_id)){
                        //如果是好友，进入该好友的个人资料界面
                        Bundle bundle = new Bundle();
                        // The profile screen gets the entry's username and name, not its hx_id.
                        bundle.putString("phone_number" , contact.username);
                        bundle.putString("phone_name" , contact.name);
                        openActivity(CardInfoActivity.class , bundle);
                    }else{
                        //弹出添加好友的对话框
                        sureAddFriend(contact.hx_id);
                    }
                }
            });

        }

    /**
     * 添加好友
     * @param hx_id
     */
    private void sureAddFriend(final String  hx_id){
        View v = LayoutInflater.from(FriendRankingActivity.this).inflate(R.layout.edittext, null);
        final EditText etMsg = v.findViewById(R.id.edit_content);
        etMsg.setHint("请输入添加请求信息");
        // The click runs addContact off the UI thread. On success the dialog is dismissed. On an
        // exception it stays open, and the toast is posted back through runOnUiThread because it
        // must be shown on the UI thread.
        myDialog = new MyDialog(FriendRankingActivity.this, "添加请求", v,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            EMContactManager.getInstance().addContact(hx_id,  etMsg.getText().toString());
                            myDialog.dismiss();
                        }catch(Exception e){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showShort(FriendRankingActivity.this,"添加好友失败");
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        myDialog.show();

    }


    /**
     * No request is made here. Each gesture creates a Handler on the UI thread and posts an empty
     * message 2000 ms later, which finishes the indicator with 0, so the list stays as first
     * loaded.
     */
    private class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }





}
