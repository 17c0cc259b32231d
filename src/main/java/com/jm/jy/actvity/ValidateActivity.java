/*
 * Caller-verification screen where the user types a code and confirms it, or asks to hear it
 * again. Both actions post the username, passed in through the launching intent, to server
 * endpoints. A Handler ticks once per second to run a 60-second cooldown on the replay button. The
 * cooldown starts in onCreate and again on each replay tap, and onDestroy removes pending ticks. A
 * successful confirm closes the screen.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.os.Handler;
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

public class ValidateActivity extends NtsBaseActivity implements View.OnClickListener {

    private EditText edit_validate;
    private String usernmae = "";
    private Button button_replaylisten, button_sure;
    Handler handler = new Handler();
    /**
     * Seconds left in the cooldown. It is reset to 60 when it reaches zero, so the next start
     * counts the full period again.
     */
    private int endtime = 60;
    /**
     * Each run subtracts one and reposts itself after 1000 ms until endtime reaches 0. Starting
     * from 60, the label reads "59后可以重听" after the first second, and after the 60th tick the label
     * becomes "重听" and the button is clickable again.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            endtime--;
            button_replaylisten.setClickable(false);
            button_replaylisten.setBackgroundResource(R.drawable.validate_reget_active);
            if (endtime == 0) {
                button_replaylisten.setText("重听");
                button_replaylisten.setClickable(true);
                button_replaylisten.setBackgroundResource(R.drawable.validate_replay_selector);
                handler.removeCallbacks(runnable);
                endtime = 60;
            } else {
                button_replaylisten.setText(String.valueOf(endtime) + "后可以重听");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        Back_Finsh();
        SetMidTitle("主叫验证");
        getData();
        initview();
        // Disabled before the first tick so the code can't be requested again while the initial
        // cooldown runs.
        button_replaylisten.setClickable(false);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the runnable stops touching the button once the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    private void getData() {
        // The launching intent must carry extras with the key "usernmae"; if it has no extras,
        // getExtras() returns null and this line throws.
        usernmae = getIntent().getExtras().getString("usernmae");
    }

    private void initview() {
        edit_validate = findViewById(R.id.edit_validate);
        button_replaylisten = findViewById(R.id.button_replaylisten);
        button_sure = findViewById(R.id.button_sure);
        button_sure.setOnClickListener(this);
        button_replaylisten.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_sure:
                // Sends the username with the typed code. errcode 0 shows a success toast and
                // closes the screen; any other code shows the server's errmsg.
                NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOGIN_URL_STEP2(), sureParams(), new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult httpResult) {
                        if (httpResult.errcode == 0) {
                            MyToast.showShort(ValidateActivity.this, "验证成功,请登录");
                            finish();
                        } else {
                            MyToast.showShort(ValidateActivity.this, httpResult.errmsg);
                        }
                    }
                }, null);
                break;
            case R.id.button_replaylisten:
                // The cooldown starts before the request is sent and runs whether or not the
                // request succeeds.
                button_replaylisten.setClickable(false);
                handler.postDelayed(runnable, 1000);
                NtsHttpRequest.getInstance().post(AppConfig.getInstance().getREPLAY_LISTEN(), replayParams(), new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult httpResult) {
                        if (httpResult.errcode == 0) {
                            MyToast.showShort(ValidateActivity.this, "验证码即将发送到你的手机");
                        } else {
                            MyToast.showShort(ValidateActivity.this, httpResult.errmsg);
                        }
                    }
                }, null);
                break;
        }
    }

    private Map<String, String> sureParams() {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", usernmae);
        ps.put("captcha", edit_validate.getText().toString());
        ps.put("mode", "0");
        return ps;

    }

    private Map<String, String> replayParams() {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", usernmae);
        ps.put("mode", "0");
        return ps;

    }

}
