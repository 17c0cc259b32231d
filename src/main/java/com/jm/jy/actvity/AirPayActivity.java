/*
 * Takes a number and an amount, checks that both are filled, asks for confirmation, then shows a
 * progress dialog and posts the agent name and password from shared preferences together with the
 * number and amount. The response either opens a success dialog or toasts the server's error
 * message, and in both cases dismisses the progress dialog. The customProgress field links the two
 * steps, so the request must start only after the progress dialog has been created.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AirPayActivity extends NtsBaseActivity implements View.OnClickListener{
	
	private Button  btPay;
	private EditText etPayMoney;
	private EditText etPayNumber;
	private SharePreferceTool shareTool;
	private CustomProgress customProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_pay_layout);
		SetMidTitle("空中充值");
		Back_Finsh();
		shareTool=NtsApplication.getInstance().getSpUtil();
		init();
	}
	
	private void init() {
		
		etPayMoney=findViewById(R.id.et_pay_money);
		etPayNumber=findViewById(R.id.et_pay_number);
		btPay=findViewById(R.id.bt_air_pay);
		btPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_air_pay:
			// Only an exact empty string is rejected; a value made of spaces, such as " ", passes
			// and is sent as typed.
			if(etPayNumber.getText().toString().equals("")||etPayMoney.getText().toString().equals("")){
				MyToast.showShort(this, "充值号码或金额不能为空请出新输入");
			}else{
			MyCustomDialog.showSelectDialog(AirPayActivity.this, "确定为"+etPayNumber.getText().toString()+"充值"+etPayMoney.getText().toString()+"元",
					new MyCustomDialog.DialogClickListener() {

						@Override
						public void confirm() {
							// run() is called directly rather than on a new thread, so the
							// progress dialog and the request both start on the click's thread
							// before confirm returns.
							new AirPayThread().run();

						}

						@Override
						public void cancel() {
						}
					});
			}
			break;

		default:
			break;
		}
		
	}
	
	public void sureAirPay(){
		
		
		NtsHttpRequest.getInstance().post(AppConfig.getInstance().getAIR_PAY_URL(), payMapList(), new HttpCallBackListener() {
			
			@Override
			public void onBack(HttpResult httpResult) {
				if(httpResult.errcode==0){
					MyCustomDialog.showSelectDialog(AirPayActivity.this, "你已成功充值",
		    				new MyCustomDialog.DialogClickListener() {
		    					
		    					@Override
		    					public void confirm() {
		    					}
		    					@Override
		    					public void cancel() {
		    					}
		    					
		    					
		    				});
				}else{
					MyToast.showShort(AirPayActivity.this, httpResult.errmsg);
					
				}
				// Dismissal sits outside the errcode branch so the progress dialog closes on
				// success and failure alike.
				customProgress.dismiss();
			}
		}, null);
	}
	
	
	
	/**
	 * Builds the request body; deletepassword is always "1" and the agent values come from the
	 * preference keys gent_name and agent_password as they stand.
	 */
	public Map payMapList(){
		  String timestamp=new Date().getTime()/1000+"";
		  Map<String, String> ps = new HashMap<String, String>();
		  ps.put("deletepassword", "1");
		    ps.put("agentname",shareTool.getString("gent_name"));
			ps.put("agentpass", shareTool.getString("agent_password"));
			ps.put("username", etPayNumber.getText().toString());
			ps.put("money",etPayMoney.getText().toString());
			return ps;
	}
	
	
	 class AirPayThread implements Runnable     // 显示进度并提交充值
	  {
	    public void run() {
	    	// Created here because the response handler in sureAirPay dismisses this same field,
	    	// so sureAirPay expects run to have set it first.
	    	customProgress = new CustomProgress(AirPayActivity.this,"正在充值");
	  		customProgress.show();
	    	sureAirPay();
	    }

	  }

}
