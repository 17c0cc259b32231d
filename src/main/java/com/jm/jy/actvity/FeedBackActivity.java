/*
 * Sends the user's feedback text, together with the username kept in the app's stored preferences,
 * to the feedback address from AppConfig. The submit button's handler rejects empty text, then
 * feedBack posts the map built by feedBackPrams. On errcode 0 the screen closes and a confirmation
 * toast shows; otherwise the server's errmsg is shown and the typed text stays for another try.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends NtsBaseActivity implements View.OnClickListener{

        private Button btFeedBack;
        private EditText etFeedBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Back_Finsh();
        SetMidTitle("意见反馈");
        btFeedBack = findViewById(R.id.bt_feed_submit);
        etFeedBack = findViewById(R.id.et_feedmsg);
        btFeedBack.setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_feed_submit:
                // Text made only of spaces is not empty, so it is not caught here and is sent.
                if(etFeedBack.getText().toString().equals("")){
                    MyToast.showShort(FeedBackActivity.this,"请输入反馈信息");
                }else{
                    feedBack();
                }

                break;
        }
    }



    public void feedBack(){
        // The last argument is null where the detail screen passes a bean class; only errcode and
        // errmsg are read from the result here.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getFEEDBACK(), feedBackPrams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if(httpResult.errcode==0){
                    FeedBackActivity.this.finish();
                    MyToast.showShort(FeedBackActivity.this,"反馈信息已提交");
                }else{
                    MyToast.showShort(FeedBackActivity.this,httpResult.errmsg);
                }
            }
        }, null);
    }


    public Map feedBackPrams(){
        Map<String,String> ps = new HashMap<>();
        // The username is read from stored preferences at send time, not from a field on this
        // screen.
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("content",etFeedBack.getText().toString());
        return ps;
    }




}
