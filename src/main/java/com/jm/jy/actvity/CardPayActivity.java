/*
 * Collects an account number, a card number and a card password, checks that none is empty, and
 * posts them to the card-pay address from AppConfig. onCreate builds the screen and calls init,
 * which must run before any click because onClick and cardPayprams read the three EditText fields
 * it fills. The server's errcode decides the toast: 0 shows success, and any other value shows the
 * server's errmsg.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CardPayActivity extends NtsBaseActivity implements View.OnClickListener{

    private EditText etPhone ;
    private EditText cardNumber ;
    private EditText cardPassword;
    private Button btPay;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardpay);
        SetMidTitle("充值卡充值");
        Back_Finsh();
        init();
    }




    public void init(){
        etPhone = findViewById(R.id.card_phone);
        cardNumber = findViewById(R.id.card_number);
        cardPassword=findViewById(R.id.card_password);
        // All three fields get a numeric keyboard, so the card password is also entered as digits.
        etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        btPay = findViewById(R.id.bt_card_pay);
        btPay.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_card_pay:
                // Only exactly empty text is rejected; a field holding just spaces passes and is
                // sent as typed.
                if(etPhone.getText().toString().equals("")||
                        cardNumber.getText().toString().equals("")
                        ||cardPassword.getText().toString().equals("")){
                    MyToast.showShort(CardPayActivity.this,"充值账号、卡号或密码为空，请输入后重试");
                }else{
                    cardPaySubmit();
                }

                break;
        }
    }


    public void cardPaySubmit(){
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getCARDPAY(), cardPayprams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if(httpResult.errcode==0){
                    MyToast.showShort(CardPayActivity.this,"充值成功");
                }else{
                    MyToast.showShort(CardPayActivity.this,httpResult.errmsg);
                }
            }
        }, null);
    }

    /**
     * Reads the fields at call time, so the request carries whatever is shown when the button is
     * pressed; the keys username, cardname and cardpass carry the phone, the card number and the
     * password.
     */
    private Map cardPayprams(){
        Map<String,String> ps = new HashMap<>();
        ps.put("username",etPhone.getText().toString());
        ps.put("cardname",cardNumber.getText().toString());
        ps.put("cardpass",cardPassword.getText().toString());
        return ps;
    }


}
