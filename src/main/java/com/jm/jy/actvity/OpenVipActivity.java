/*
 * Shows the VIP price text and lets the user turn VIP on or off after a confirmation dialog. The
 * cached `vip1` flag in the application's login data is the shared state. It picks the button
 * label in `onCreate`, picks which dialog `onClick` shows, and is rewritten by the `openHotVip` or
 * `closeVip` callback when the server answers with errcode 0. Each request posts the stored
 * username, and its callback updates the label and shows a toast, so the screen stays in step with
 * the flag without reloading.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 开通Vip
 */
public class OpenVipActivity extends NtsBaseActivity implements View.OnClickListener {
    private RelativeLayout rlOpenVip;
    private TextView txOpenVip;
    private TextView tvOpenHotVip;
    private NtsApplication ntsApplication;
    private SharePreferceTool shareTool;
    private MyDialog tipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvip);
        SetMidTitle("开通VIP");
        Back_Finsh();
        ntsApplication = NtsApplication.getInstance();
        shareTool = ntsApplication.getSpUtil();
        rlOpenVip = findViewById(R.id.rl_open_hot);
        rlOpenVip.setOnClickListener(this);
        txOpenVip = findViewById(R.id.tx_open_vip);
        // The price is a plain string put into the `services_desc` text by `replace` on "%d"
        // rather than by formatting. If the price is empty the layout's own text stays. A null
        // price would throw here.
        String money=ntsApplication.getLoginStep1Code0().vip1NeedMoney;
        if(!money.equals("")) {
            String temp = getResources().getString(R.string.services_desc).replace("%d", money);
            txOpenVip.setText(temp);
        }
        tvOpenHotVip = findViewById(R.id.tv_open_hot_vip);
        // The label reads "open" for any `vip1` value other than "1", empty included. So "0", ""
        // or anything unexpected all count as not VIP; `onClick` uses the same rule.
        if(ntsApplication.getLoginStep1Code0().vip1.equals("") || !ntsApplication.getLoginStep1Code0().vip1.equals("1")){
            tvOpenHotVip.setText("开启VIP会员");
        }else{
            tvOpenHotVip.setText("关闭VIP会员");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the `rl_open_hot` row has this activity registered as its click listener, so this
        // is the one case handled.
        switch (v.getId()){
            case R.id.rl_open_hot:
                // Chooses the open or close confirmation from the same cached flag, so after a
                // successful call the next tap offers the opposite action.
                if(!ntsApplication.getLoginStep1Code0().vip1.equals("1")){
                    MyCustomDialog.showSelectDialog(OpenVipActivity.this, "确定开通VIP?", new MyCustomDialog.DialogClickListener() {
                        @Override
                        public void confirm() {
                            openHotVip();
                        }

                        @Override
                        public void cancel() {

                        }
                    } );

                }else{
                    MyCustomDialog.showSelectDialog(OpenVipActivity.this, "确定关闭VIP?", new MyCustomDialog.DialogClickListener() {
                        @Override
                        public void confirm() {
                            closeVip();
                        }

                        @Override
                        public void cancel() {

                        }
                    } );

                }


                break;
        }
    }

    public void openHotVip(){

        // Posts to the open-VIP address from AppConfig. The callback checks `errcode` 0 for
        // success; otherwise it shows the server's `errmsg` as a toast and leaves the flag and
        // label unchanged.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getOPENVIP(), openHotVipPayprams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if(httpResult.errcode==0){
                    // Writing "1" into the cached login data makes later label checks and dialogs
                    // on this screen treat the user as VIP.
                    ntsApplication.getLoginStep1Code0().vip1="1";//Vip开通成功
                    tvOpenHotVip.setText("关闭VIP会员");
                    MyToast.showShort(OpenVipActivity.this,"开通会员成功");
                }else{
                    MyToast.showShort(OpenVipActivity.this,httpResult.errmsg);
                }
            }
        },null);
    }
    /**
     * Request body for opening: the username saved in shared preferences and type "1".
     */
    public Map openHotVipPayprams(){
        Map<String,String> ps=new HashMap<>();
        ps.put("username", shareTool.getString("username"));
        ps.put("type","1");
        return ps;
    }
    public void closeVip(){

        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getCLOSEVIP(), closeVipPayprams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if(httpResult.errcode==0){
                    // Setting "0" flips the cached flag back, so the next tap offers to open VIP
                    // again.
                    ntsApplication.getLoginStep1Code0().vip1="0";
                    MyToast.showShort(OpenVipActivity.this,"关闭会员成功");
                    tvOpenHotVip.setText("开启VIP会员");
                }else{
                    MyToast.showShort(OpenVipActivity.this,httpResult.errmsg);
                }
            }
        },null);
    }
    /**
     * Request body for closing; it carries the same username and type values as the opening
     * request.
     */
    public Map closeVipPayprams(){
        Map<String,String> ps=new HashMap<>();
        ps.put("username", shareTool.getString("username"));
        ps.put("type","1");

        return ps;
    }
}
