/*
 * Shows the server address that AppConfig currently uses and lets the user replace it. Saving
 * trims the input and stores it under "domain" in the "serverconfig" preferences, the same entry
 * ServerManager reads. It then switches AppConfig to the new address at once and closes the
 * screen.
 */
package com.jm.jy.selectdomain;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

/**
 * 节点选择：显示当前服务器，保存并启用用户输入的新服务器
 */
public class SelectDomainActivity extends NtsBaseActivity {

    private EditText edit_domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_domain);
        Back_Finsh();
        SetMidTitle("节点选择");
        ((TextView) findViewById(R.id.domain_current)).setText("当前服务器:" + AppConfig.getInstance().getBaseUrl());
        edit_domain = findViewById(R.id.domain_edit);
        findViewById(R.id.domain_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = edit_domain.getText().toString().trim();
                // Empty or spaces-only input is refused; beyond that, the trimmed text is stored
                // and used exactly as typed.
                if (TextUtils.isEmpty(domain)) {
                    MyToast.showShort(SelectDomainActivity.this, "请输入服务器地址");
                    return;
                }
                // commit writes synchronously, so the new domain is on disk before the screen
                // closes.
                getSharedPreferences("serverconfig", Context.MODE_PRIVATE).edit().putString("domain", domain).commit();
                // Updating AppConfig as well means requests made after this screen use the new
                // server without a restart.
                AppConfig.getInstance().setBaseUrl(domain);
                MyToast.showShort(SelectDomainActivity.this, "已切换到" + domain);
                finish();
            }
        });
    }
}
