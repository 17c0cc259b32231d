/*
 * Shows the user's referral screen: an invite link built from a registration address plus the
 * user's IM id, a row that shows or hides that link, a copy button that puts it on the clipboard,
 * and two entries that open the referral log screen. It extends the plain Activity and wires its
 * own back arrow and title texts instead of using a shared base screen.
 */
package com.jm.jy.actvity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

public class MyRecommendActivity extends Activity implements View.OnClickListener {

    /**
     * Tracks whether the link row is shown; starts false to match the rows hidden in init.
     */
    private boolean isVisible = false;
    private RelativeLayout rlRealLink, rlRecommendLogs;
    private ImageView imgRealLine, imgRecommend_back;
    private TextView tvRecommendLink, tvRecommend, tvRecommendLogs;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_layout);
        init();
    }

    private void init() {
        imgRecommend_back = findViewById(R.id.myRecommend_back);
        tvRecommend = findViewById(R.id.myRecommend_title);
        tvRecommend.setText("我的推广");

        tvRecommendLogs = findViewById(R.id.myRecommend_rightTitle);
        tvRecommendLogs.setText("推广记录");

        rlRealLink = findViewById(R.id.rl_real_link);
        // The link row and its divider start hidden and are toggled together in onClick.
        rlRealLink.setVisibility(View.GONE);

        imgRealLine = findViewById(R.id.img_real_line);
        imgRealLine.setVisibility(View.GONE);

        tvRecommendLink = findViewById(R.id.tv_real_link);
        // Link is the registration prefix followed directly by the IM id, e.g. id 123 gives the
        // prefix ending in "123".
        tvRecommendLink.setText(AppConfig.getInstance().getREGISTTOPEOPLE() + NtsApplication.getInstance().getLoginStep1Code0().iminfo.imid);

        rlRecommendLogs = findViewById(R.id.rl_recommend_logs);

        // All five views send their clicks to onClick, which dispatches by view id.
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.rl_recommend_link).setOnClickListener(this);
        rlRecommendLogs.setOnClickListener(this);
        tvRecommendLogs.setOnClickListener(this);
        imgRecommend_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myRecommend_back:
                finish();
                break;
            // The right-hand title and the logs row both open the same log screen.
            case R.id.myRecommend_rightTitle:
                mIntent = new Intent(MyRecommendActivity.this, MyRecommendLogsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_recommend_link:
                if (isVisible) {
                    rlRealLink.setVisibility(View.GONE);
                    imgRealLine.setVisibility(View.GONE);
                    // Each branch sets the row and its divider to the same visibility before
                    // flipping the flag, so the two always change together and the flag matches
                    // what is shown.
                    isVisible = isVisible ? false : true;
                } else {
                    rlRealLink.setVisibility(View.VISIBLE);
                    imgRealLine.setVisibility(View.VISIBLE);
                    isVisible = isVisible ? false : true;
                }
                break;
            case R.id.btn_copy:
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty link text is replaced with a fixed fallback address; the confirmation
                // toast then shows in either case.
                if (!tvRecommendLink.getText().toString().equals("")) {
                    copy.setText(tvRecommendLink.getText().toString());
                } else {
                    copy.setText("www.baidu.com");
                }

                MyToast.showShort(this, "已复制");
                break;
            case R.id.rl_recommend_logs:
                mIntent = new Intent(MyRecommendActivity.this, MyRecommendLogsActivity.class);
                startActivity(mIntent);
                break;
        }
    }
}
