/*
 * Shows a dialog-styled account summary and routes the user onward. Each onResume rereads the
 * username from preferences and the balance, gold, VIP flag and expiry from the application's
 * login data, so returning to the screen shows current values. Clicking the background closes it;
 * the confirm button opens CardPayActivity and the gold button opens a gold-exchange web page, and
 * both then finish this screen.
 */
package com.jm.jy.actvity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

public class BanlanceActivity extends Activity implements View.OnClickListener {

	private TextView tvUsername, tvBanlacne, tvGold, tvPrivilege, tvExpDate;
	private Button btSure, btGold;
	private RelativeLayout rlAll;
	private NtsApplication ntsApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_balance);
		initView();
	}

	private void initView() {
		rlAll = findViewById(R.id.rl_all);
		tvUsername = findViewById(R.id.tv_username);
		tvBanlacne = findViewById(R.id.tv_balance);
		tvGold = findViewById(R.id.tv_gold);
		tvPrivilege = findViewById(R.id.tv_privilege);
		tvExpDate = findViewById(R.id.tv_expdate);
		btSure = findViewById(R.id.bt_sure);
		btGold = findViewById(R.id.bt_gold);

		rlAll.setOnClickListener(this);
		btSure.setOnClickListener(this);
		btGold.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also read by the gold button handler; onResume always runs before any click can arrive,
		// so the field is set by then.
		ntsApplication = NtsApplication.getInstance();
		tvUsername.setText("账号:"
				+ ntsApplication.getSpUtil().getString("username"));
		tvBanlacne.setText("余额:"
				+ ntsApplication.getLoginStep1Code0().balance);
		tvGold.setText("金币:" + ntsApplication.getLoginStep1Code0().point+"个");
		// 1VIP,0普通
		if (ntsApplication.getLoginStep1Code0().vip1.equals("1")){
			tvPrivilege.setText("拥有特权:VIP");
		}else{
			tvPrivilege.setText("拥有特权:普通");
		}
		tvExpDate.setText("过期时间:" + ntsApplication.getLoginStep1Code0().expdate);

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_all:
			finish();
			break;

		case R.id.bt_sure:
			startActivity(new Intent(BanlanceActivity.this, CardPayActivity.class));
			finish();
			break;
		case R.id.bt_gold:
			// Example: with username u1 the path reads userwap/shop/index/u/u1/p/1/mac/ followed
			// by usePostAgent(), then /aid/ and the packageid string resource, all appended to the
			// base URL.
			String goldurl=AppConfig.getInstance().getBaseUrl()+"userwap/shop/index/u/"
					+ ntsApplication.getSpUtil().getString("username")+"/p/1/mac/"+ntsApplication.usePostAgent()+"/aid/"+ntsApplication.getString(R.string.packageid);
			Intent goldReplace=new Intent();
			goldReplace.setClass(BanlanceActivity.this, AllWebViewActivity.class);
			goldReplace.putExtra("url_title", "金币兑换");
			goldReplace.putExtra("url_key", goldurl);
			
			startActivity(goldReplace);
			finish();
			break;

		}

	}
	
	

}
