/*
 * Sends a quick-registration request for the typed phone number. On success it opens the
 * validation screen and asks the host activity to switch back to the login tab. onAttach must run
 * before any click, because the callback uses the activity cast to SelectFragmentCallBack. The
 * server's errcode decides between moving on and showing its errmsg as a toast.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.ValidateActivity;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速注册（登录页的第三个标签）：注册成功后打开主叫验证，并回到登录标签
 */
public class RegisterFragment extends MyBaseFragment implements View.OnClickListener {

    private EditText edit_phone;
    private SelectFragmentCallBack selectFragmentCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_register, container, false);
        edit_phone = rootView.findViewById(R.id.register_phone);
        rootView.findViewById(R.id.register_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement SelectFragmentCallBack throws ClassCastException here, at
        // attach time rather than on the first click.
        selectFragmentCallBack = (SelectFragmentCallBack) activity;
    }

    @Override
    public void onClick(View view) {
        final String username = edit_phone.getText().toString();
        // An empty field stops here with a toast; anything else is left to the server to accept or
        // refuse through errcode.
        if (username.equals("")) {
            MyToast.showShort(activity, "请输入手机号码");
            return;
        }
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getQUICKREG(), registerParams(username), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    // Whatever reads this extra must use the exact key "usernmae".
                    startActivity(new Intent(activity, ValidateActivity.class).putExtra("usernmae", username));
                    // The host gets an empty username and 0, unlike the username and -1 that
                    // ValidateFragment passes after a successful check.
                    selectFragmentCallBack.selectLoginFragment("", 0);
                } else {
                    MyToast.showShort(activity, httpResult.errmsg);
                }
            }
        }, null);
    }

    private Map<String, String> registerParams(String username) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        // This is the same username and mode "0" body that ValidateFragment builds for its
        // requests.
        ps.put("mode", "0");
        return ps;
    }
}
