/*
 * Scratch-card lottery screen. It reads lottery_id and lottery_tip from the launching Intent's
 * extras, sizes the scratch area to the screen, and right away asks for confirmation in a dialog
 * that shows the tip. On confirm it posts the cached username and the lottery id to the online
 * lottery URL and writes the won points into the scratch view's text for the user to uncover. The
 * right title button opens the gold shop in a web view screen.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.myview.ScratchTextView;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LotteryActivity extends NtsBaseActivity implements View.OnClickListener {

    private ScratchTextView stvNumber;
    private RelativeLayout rlLotteryBg;
    private RelativeLayout rlLotteryContent;
    private Resources resources;
    private RelativeLayout base_right;
    private Button btnCancle;
    /**
     * Sent as "lotteryid". onCreate reads it from the Intent extras, so this screen must be
     * started with extras.
     */
    String lotteryid = "";
    String lottery_tip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        lotteryid = getIntent().getExtras().getString("lottery_id");
        lottery_tip = getIntent().getExtras().getString("lottery_tip");
        SetMidTitle("在线抽奖");
        Back_Finsh();
        SetRightTitle("金币商城");
        initView();
    }

    private void initView() {
        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setOnClickListener(this);
        stvNumber = findViewById(R.id.rubbler);
        // Sets up the gray scratch layer before any prize text is written into the view.
        stvNumber.initScratchCard(Color.GRAY,30,1.0f);
        rlLotteryBg = findViewById(R.id.rl_lottery_bg);
        rlLotteryContent = findViewById(R.id.rl_lottery_content);
        rlLotteryBg.setBackgroundResource(R.drawable.lottery_background);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        // scratch area spans the full width and two fifths of the screen height
        RelativeLayout.LayoutParams layoutParm= (RelativeLayout.LayoutParams) rlLotteryContent.getLayoutParams();
        layoutParm.width = screenWidth;
        // For example, a 1920-pixel-tall screen gives a 768-pixel-tall scratch area.
        layoutParm.height = screenHeigh*2/5;
        rlLotteryContent.setLayoutParams(layoutParm);
        rlLotteryContent.setBackgroundResource(R.drawable.lottery_area);
            // The dialog opens as soon as the screen is built. Cancel does nothing, so no request
            // is sent and the card keeps whatever text it already has.
            MyCustomDialog.showSelectDialog(LotteryActivity.this, lottery_tip, new MyCustomDialog.DialogClickListener() {
                @Override
                public void confirm() {
                    // The null last argument means no response class is given. This handler reads
                    // only errcode and errmsg.
                    NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOTTERYONLINE(), lotterOnlineParams(), new HttpCallBackListener() {
                        @Override
                        public void onBack(HttpResult result) {
                            if (result.errcode == 0) {
                                try {
                                    // On success the JSON text comes in errmsg, not data, and its
                                    // "point" field becomes the prize line. Parse errors are only
                                    // printed, and the card is left unchanged.
                                    JSONObject jsonObject = new JSONObject(result.errmsg.toString());

                                    String point = jsonObject.getString("point");
                                    stvNumber.setText("恭喜您抽中"+point+"金币");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other errcode shows the server message, and the card is not
                                // changed.
                                MyToast.showShort(LotteryActivity.this, result.errmsg);
                            }
                        }
                    },null);
                }

                @Override
                public void cancel() {

                }
            });
    }


    private Map<String,String> lotterOnlineParams(){
        Map<String, String> ps = new HashMap<String, String>();
        // The username is read from the cache that LoginActivity fills after step one.
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("lotteryid", lotteryid);
        return ps;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_right:
                // Shop URL made of the base URL, the shop path, the cached username, page 1, the
                // usePostAgent() value and the packageid string, each after its own path key.
                String replaceStr = AppConfig.getInstance().getBaseUrl() + "userwap/shop/index/u/" +
                        NtsApplication.getInstance().getSpUtil().getString("username")+"/p/1"+"/mac/"
                        +NtsApplication.getInstance().usePostAgent()+"/aid/"+NtsApplication.getInstance().getString(R.string.packageid);
                Intent goldReplace = new Intent();
                goldReplace.setClass(this, AllWebViewActivity.class);
                goldReplace.putExtra("url_title", "金币兑换");
                // AllWebViewActivity reads the page title from url_title and the address from
                // url_key.
                goldReplace.putExtra("url_key", replaceStr);
                startActivity(goldReplace);
                break;
        }
    }
}
