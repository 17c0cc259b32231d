/*
 * Shows a contact card for a number and name passed in the intent. If the application's
 * phone-to-IM map has an entry for the number, the card lists phone, birthday, constellation and
 * signature and offers message, gift and report actions; otherwise only the call row appears.
 * Calls go through callPhone, which adds the saved area code to short numbers and hands the result
 * to CallBackActivity, while a report posts the chosen reason against the contact's IM id.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.jm.jy.R;
import com.jm.jy.adapter.CardInfoAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.myview.MyListView;
import com.jm.jy.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardInfoActivity extends NtsBaseActivity implements View.OnClickListener{
	private RelativeLayout base_right;
	private ImageButton bt_call;
	private ImageButton bt_message;
	private ImageButton bt_gift;
	private LinearLayout lin_call;
	private LinearLayout ll_friend;
	private MyListView listView;
	private CardInfoAdapter cardInfoAdapter;
	private String number="";
	private String name="";
	private TextView tv_number;
	private TextView tv_name;
	private NtsApplication ntsApplication;
	/**
	 * Last number handed to CallBackActivity; rewritten on each callPhone.
	 */
	String numberphone="";
	/**
	 * title, icons and strings are read by index together, so their orders must match: phone,
	 * birthday, constellation, signature.
	 */
	private String []  title={"手机","生日","星座","签名"};
	private int [ ]  icons={R.drawable.card_details_phone,R.drawable.card_details_birthday,R.drawable.card_details_taurus,R.drawable.card_details_signature};
	private List<String> strings=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardinfo);
		ntsApplication=NtsApplication.getInstance();
		SetMidTitle("名片详情");
		SetRightTitle("举报");
		Back_Finsh();
		getData();
		initView();
	}

	private void getData() {
		try {
			// A missing extras bundle is caught, leaving number and name empty; an empty number
			// then has length 0, and callPhone falls through to the notice dialog.
			number=getIntent().getExtras().getString("phone_number");
			name=getIntent().getExtras().getString("phone_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
	}

	private void initView() {
		base_right=findViewById(R.id.base_right);
		base_right.setOnClickListener(this);
		ll_friend=findViewById(R.id.ll_friend);
		bt_call=findViewById(R.id.bt_call);
		bt_message=findViewById(R.id.bt_message);
		bt_gift=findViewById(R.id.bt_gift);
		lin_call=findViewById(R.id.lin_call);
		tv_number=findViewById(R.id.tv_number);
		tv_name=findViewById(R.id.tv_name);
		listView=findViewById(R.id.listview);
		lin_call.setOnClickListener(this);
		bt_call.setOnClickListener(this);
		bt_message.setOnClickListener(this);
		bt_gift.setOnClickListener(this);
		tv_number.setText(number);
		tv_name.setText(name);

		// The report view is made visible only here. The message, gift and report handlers all
		// read this same map entry and assume it exists.
		if(ntsApplication.getPhone_hximinfo().get(number)!=null){
			listView.setVisibility(View.VISIBLE);
			ll_friend.setVisibility(View.VISIBLE);
			base_right.setVisibility(View.VISIBLE);
			strings.add(number);
			strings.add(ntsApplication.getPhone_hximinfo().get(number).birthday);
			strings.add(ntsApplication.getPhone_hximinfo().get(number).constellation);
			strings.add(ntsApplication.getPhone_hximinfo().get(number).sign);
			cardInfoAdapter=new CardInfoAdapter(this, title, icons, strings);
			listView.setAdapter(cardInfoAdapter);
		}else{
			lin_call.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_call:
			callPhone(number.length(),number);
			break;
		case R.id.bt_call:
			callPhone(number.length(),number);
			break;
		case R.id.bt_message:
			// Message and gift both open the same chat, keyed by the contact's IM id.
			startActivity(new Intent(CardInfoActivity.this,ChatActivity.class).putExtra("userId",
					ntsApplication.getPhone_hximinfo().get(number).hx_id));
			break;
			
		case R.id.bt_gift:
			startActivity(new Intent(CardInfoActivity.this,ChatActivity.class).putExtra("userId",
					ntsApplication.getPhone_hximinfo().get(number).hx_id));
			break;
		case R.id.base_right:
			// The chosen label text itself is sent as the report cause.
			final String[] sting_report={"钓鱼/欺诈","恶意骚扰","盗用他人资料","暴力色情"};
			MyCustomDialog.showListDialog(this, "举报", sting_report, new MyCustomDialog.DialogItemClickListener() {
				
				@Override
				public void confirm(String result) {
					NtsHttpRequest.getInstance().post(
							AppConfig.getInstance()
									.getREPORTCAUSERIE(),
							reportParams(result),
							new HttpCallBackListener() {
								@Override
								public void onBack(
										HttpResult httpResult) {
									if (httpResult.errcode == 0) {
										MyToast.showShort(
												CardInfoActivity.this, "举报成功");
									} else {
										MyToast.showShort(
												CardInfoActivity.this,
												httpResult.errmsg);
									}
								
								}
							}, null);
					
				}
			});
			break;
		}
		
		
	}
	private Map<String, String> reportParams(String cause) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("username",NtsApplication.getInstance().getSpUtil().getString("username"));
		// type is fixed at "1" and zoneid is always empty; against_userid is the contact's imid
		// from the same map entry that made the report view visible.
		ps.put("zoneid","");
		ps.put("type","1");
		ps.put("against_userid",NtsApplication.getInstance().getPhone_hximinfo().get(number).imid);
		ps.put("cause",cause);
		return ps;
	}
	/**
	 * numberSize is the length of number in both callers.
	 */
	private void callPhone(int numberSize, String number) {
		numberphone = number;
		String areacode = ntsApplication.getSpUtil()
				.getString("area_code");
		// Seven or eight digits count as a local number, so with no saved area code the settings
		// prompt appears; the next condition reads as (area code set and 7 or 8 digits) or 11 or
		// 12 digits, so 11- and 12-digit numbers skip the area-code check.
		if (areacode.equals("") && (numberSize == 8 || numberSize == 7)) {

			ShowDialog();

		} else if (!areacode.equals("") && (numberSize == 8 || numberSize == 7)
				|| (numberSize == 12 || numberSize == 11)) {

			// Example: area code 010 and 12345678 give 01012345678, while an 11-digit number is
			// sent unchanged.
			if ((numberSize == 8 || numberSize == 7)) {
				numberphone = areacode + number;
			} else {
				numberphone = number;
			}

			Intent intent = new Intent(this,
					CallBackActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("callnumber", numberphone);
			intent.putExtras(bundle);
			startActivity(intent);

		} else {
			// Any other length, such as 0 or 5 digits, only shows this notice, and both buttons do
			// nothing.
			MyCustomDialog.showRadioDialog(this,
					"打固话，请加区号；打短号，请用本机打", new MyCustomDialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {

						}
					});

		}

	}

	private void ShowDialog() {
		MyCustomDialog.showSelectDialog(CardInfoActivity.this,
				"你还未设置区号，是否进入设置界面设置区号？", new MyCustomDialog.DialogClickListener() {

					@Override
					public void confirm() {
						// Confirm opens settings to enter the area code and closes this card;
						// cancel leaves the user here.
						startActivity(new Intent(CardInfoActivity.this,
								MoreSetttingsActivity.class));
						finish();
					}

					@Override
					public void cancel() {

					}
				});

	}
}
