/*
 * Shows the administrator login form, filled in from credentials cached in shared preferences, and
 * posts the entered username and password to the manager login URL. onCreate must fetch the
 * application's preference tool before init, because init reads the cache through it. When the
 * server answers with errcode 0, the entered credentials and the response's errmsg text are cached
 * under gent_name, agent_password and agent_info, and SailsManagerActivity replaces this screen.
 * Any other errcode shows errmsg as a toast.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.NetworkInfoManager;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ManagerLoginActivity extends NtsBaseActivity implements View.OnClickListener {

    private Button btLogin;
    private Button btForget;
    private EditText etUsername;
    private EditText etPassword;

    private SharePreferceTool sharePreferceTool;
    String agentUsername = "";
    String agentPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_login);
        SetMidTitle("管理员登陆");
        Back_Finsh();
        // Must run before init, which reads the cached credentials through this tool.
        sharePreferceTool = NtsApplication.getInstance().getSpUtil();

        init();
    }

    private void init() {
        btLogin = findViewById(R.id.store_login);
        btLogin.setOnClickListener(this);
        btForget = findViewById(R.id.store_forget);
        btForget.setOnClickListener(this);

        etUsername = findViewById(R.id.store_username);
        // These keys are the ones the login success callback writes, so a previous successful
        // login fills the form.
        agentUsername = sharePreferceTool.getString("gent_name");
        agentPassword = sharePreferceTool.getString("agent_password");

        etPassword = findViewById(R.id.store_password);
        // Only a non-empty cached value is shown; otherwise the field is set to empty text.
        if (!(agentUsername.equals(""))) {
            etUsername.setText(agentUsername);
        } else {
            etUsername.setText("");
        }
        if (!(agentPassword.equals(""))) {
            etPassword.setText(agentPassword);
        } else {
            etPassword.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_login:
                // Both fields are trimmed, so input made only of spaces counts as empty. The
                // request is sent only when both fields are filled and the network check passes.
                if ("".equals(etUsername.getText().toString().trim()) ||
                        "".equals(etPassword.getText().toString().trim())) {
                    MyToast.showShort(this, "请将账号密码补全...");
                } else {
                    if (NetworkInfoManager.checkNetWorkStatus(this)) {
                        managerLogin();
                    } else {
                        MyToast.showShort(this, "请先检查网络在重试");
                    }
                }
                break;
            case R.id.store_forget:
                // This branch only checks that the account field is filled and the network is up,
                // showing a toast for the first check that fails.
                if ("".equals(etUsername.getText().toString())) {
                    MyToast.showShort(this, "请先填写账号在找回密码");
                } else if (!NetworkInfoManager.checkNetWorkStatus(getApplicationContext())) {
                    MyToast.showShort(this, "请先检查网络在重试");
                }
                break;
        }
    }

    /**
     * 管理员登陆
     */
    private void managerLogin() {

        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getMANAGER_LOGIN_URL(), managerParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // errcode 0 marks success. In that case errmsg carries the account info text that
                // ManagerUpload later parses as AgentInfo JSON from the agent_info key.
                if (result.errcode == 0) {
                    sharePreferceTool.setCache("gent_name", etUsername.getText().toString());
                    sharePreferceTool.setCache("agent_password", etPassword.getText().toString());

                    sharePreferceTool.setCache("agent_info", result.errmsg);
                    openActivity(SailsManagerActivity.class);
                    // Finishing removes the login screen, so going back from the manager screen
                    // does not return here.
                    finish();
                } else {
                    MyToast.showShort(ManagerLoginActivity.this, result.errmsg);
                }
            }
        }, null);
    }

    /**
     * 管理员登陆参数
     */
    private Map<String, String> managerParams() {
        // Values are sent untrimmed, although the emptiness check in onClick trims them.
        Map<String, String> ps = new HashMap<>();
        ps.put("username", etUsername.getText().toString());
        ps.put("password", etPassword.getText().toString());
        return ps;
    }
}
