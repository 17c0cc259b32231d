/*
 * Drives the second login step: the user submits a captcha, or asks for it again, for the username
 * held by LoginActivity. A 60-second countdown on a main-thread Handler disables the resend
 * button. The runnable ticks once a second, counts endtime down and re-posts itself until it
 * reaches zero; then it re-enables the button and resets endtime to 60. onCreateView starts the
 * countdown, each resend restarts it, and onDestroyView removes pending ticks. A successful submit
 * hands the username and -1 to the host through SelectFragmentCallBack.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录第二步（登录页的第二个标签）：输入验证码，可倒计时后重发；验证通过后重新登录
 */
public class ValidateFragment extends MyBaseFragment implements View.OnClickListener {

    private EditText edit_captcha;
    private Button button_resend;
    private SelectFragmentCallBack selectFragmentCallBack;
    private Handler handler = new Handler();
    /**
     * Seconds left; it stays at 60 between countdowns so each new one starts full.
     */
    private int endtime = 60;
    private Runnable runnable = new Runnable() {
        public void run() {
            endtime--;
            // Example: starting at 60, the first tick after one second shows 59; the sixtieth tick
            // reaches 0, restores the label and stops posting.
            if (endtime == 0) {
                button_resend.setText("重听");
                button_resend.setEnabled(true);
                endtime = 60;
            } else {
                button_resend.setText(endtime + "后可以重听");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_validate, container, false);
        edit_captcha = rootView.findViewById(R.id.validate_captcha);
        button_resend = rootView.findViewById(R.id.validate_resend);
        button_resend.setOnClickListener(this);
        rootView.findViewById(R.id.validate_submit).setOnClickListener(this);
        startCountDown();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        selectFragmentCallBack = (SelectFragmentCallBack) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a pending tick could run after the view is gone and touch the old button.
        handler.removeCallbacks(runnable);
        // Reset so a view created later starts its countdown from 60 rather than where the removed
        // tick stopped.
        endtime = 60;
    }

    private void startCountDown() {
        // While the button is disabled it takes no clicks, so no second runnable is posted that
        // would make the count drop twice a second.
        button_resend.setEnabled(false);
        button_resend.setText(endtime + "后可以重听");
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the host is LoginActivity; any other host throws ClassCastException on
        // the first click.
        final String username = ((LoginActivity) activity).getUsername();
        switch (view.getId()) {
            case R.id.validate_submit:
                Map<String, String> ps = params(username);
                // The captcha is sent exactly as typed, even when it is empty.
                ps.put("captcha", edit_captcha.getText().toString());
                NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOGIN_URL_STEP2(), ps, new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult httpResult) {
                        if (httpResult.errcode == 0) {
                            // The host receives the username and -1; per the class note, this
                            // leads back to logging in again.
                            selectFragmentCallBack.selectLoginFragment(username, -1);
                        } else {
                            MyToast.showShort(activity, httpResult.errmsg);
                        }
                    }
                }, null);
                break;
            case R.id.validate_resend:
                // The countdown restarts before the request is sent, so the button stays locked
                // even if the request fails.
                startCountDown();
                NtsHttpRequest.getInstance().post(AppConfig.getInstance().getREPLAY_LISTEN(), params(username), new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult httpResult) {
                        if (httpResult.errcode == 0) {
                            MyToast.showShort(activity, "验证码即将发送到你的手机");
                        } else {
                            MyToast.showShort(activity, httpResult.errmsg);
                        }
                    }
                }, null);
                break;
        }
    }

    /**
     * Submit and resend share this body; submit then adds "captcha" to the returned map.
     */
    private Map<String, String> params(String username) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        ps.put("mode", "0");
        return ps;
    }
}
