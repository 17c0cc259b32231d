/*
 * Shows a grid of merchant-management entries, each opening a signed web page in
 * AllWebViewActivity, plus two image buttons that open other screens. onCreate takes the shared
 * preferences store before init(), because init() first builds one signed URL per type value from
 * the stored credentials and only then attaches the adapter and click listeners. A grid click at
 * position i opens girdUrl[i], so the adapter's item at position i is taken to belong to type[i].
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MD5Util;
import com.jm.jy.R;
import com.jm.jy.adapter.SailsAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

/**
 * 商家管理
 */
public class SailsManagerActivity extends NtsBaseActivity implements View.OnClickListener {
    private String SAILS_HOME_URL = AppConfig.getInstance().getBaseUrl() + "/sync/mzagentgoto";
    private GridView myGirdView;
    private ImageView airPay, imgUpload;
    /**
     * Path values, one per grid entry. Each becomes the /type/ segment of its URL and is also the
     * last part of the signed string.
     */
    private String type[] = new String[]{"users", "edit", "sendmsg", "bill", "querycard", "cardlist", "cardpay", "addagent", "agentlist",
            "transfercard", "transfercardlog", "chanagepwd"};
    private SharePreferceTool shareTool;
    private String[] girdUrl;
    private SailsAdapter sailsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sails);
        Back_Finsh();
        SetMidTitle("商家管理");
        // Must be assigned before init(), since getJumpUrl reads the name and password from this
        // store.
        shareTool = NtsApplication.getInstance().getSpUtil();
        init();
    }

    private void init() {
        // Runs before the adapter and the item listener are attached, so girdUrl is filled before
        // any click can arrive.
        getJumpUrl(type);
        myGirdView = findViewById(R.id.sails_manager_gird);
        sailsAdapter = new SailsAdapter(this, myGirdView);
        myGirdView.setAdapter(sailsAdapter);
        airPay = findViewById(R.id.img_first_top);
        airPay.setOnClickListener(this);
        imgUpload = findViewById(R.id.sails_img_upload);
        imgUpload.setOnClickListener(this);

        myGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent brandIntent = new Intent();
                // The page title is taken from the clicked cell's own label text rather than from
                // the type array.
                brandIntent.putExtra("url_title", ((TextView) view.findViewById(R.id.tv_sails_manager)).getText().toString());
                brandIntent.putExtra("url_key", girdUrl[position]);
                brandIntent.setClass(SailsManagerActivity.this, AllWebViewActivity.class);
                startActivity(brandIntent);
            }
        });
    }

    /**
     * For each value t this builds base + "/username/<name>/password/<pwd>/type/<t>/sign/<md5>".
     * The signature is MD5 of name, password, the app's manager key string and t, joined by
     * commas. It replaces girdUrl with a new array of the same length as the argument.
     */
    public void getJumpUrl(String[] type) {
        String detailsUrl = SAILS_HOME_URL + "/username/" +
                shareTool.getString("gent_name") + "/password/" +
                shareTool.getString("agent_password") + "/type/";
        girdUrl = new String[type.length];
        for (int i = 0; i < type.length; i++) {
            String md5 = MD5Util.MD5(shareTool.getString("gent_name") + "," +
                    shareTool.getString("agent_password") + "," +
                    NtsApplication.getInstance().getString(R.string.main_manager_key) + "," + type[i]);
            // Lower-casing keeps the hex signature in one case, whatever case MD5Util returns.
            md5 = md5.toLowerCase();
            girdUrl[i] = detailsUrl + type[i] + "/sign/" + md5;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_first_top:                    //AIRPAY
                openActivity(AirPayActivity.class);
                break;
            case R.id.sails_img_upload:
                openActivity(ManagerUpload.class);     //上传
                break;
        }
    }
}
