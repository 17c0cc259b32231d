/*
 * Places a callback call for a number passed in the intent and keeps a waiting screen up
 * meanwhile. onCreate reads the number, posts it with the username to the callback URL, records an
 * outgoing entry in the system call log, plays a downloaded ringback tone if one exists, then
 * binds the views. The server's reply is shown as the status text, and leaving the foreground
 * releases the player and closes the screen.
 */
package com.jm.jy.actvity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.fragment.CallFragMent;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.FileUtils;
import com.jm.jy.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CallBackActivity extends NtsBaseActivity implements View.OnClickListener {

	private ImageView imgCallWaitting, sherimg;
	private Button btCallEnd;
	private TextView callname;
	private TextView tvPhoneNumber;
	private String callnumber = "";
	private String callName="";
	private String areacode = "";
	private NtsApplication ntsApplication;
	private TextView tvCallMsg;
	private MediaPlayer mediaPlayer;
	/**
	 * Set to each new screen in onCreate; being public and static, it is reachable without a
	 * reference to the activity.
	 */
	public static CallBackActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callback);
		instance = this;
		CallFragMent.isauto=2;
		ntsApplication = NtsApplication.getInstance();
		// The player is created before getNumber and playMusic, since playMusic sets its data
		// source and onPause releases it.
		mediaPlayer = new MediaPlayer();
		// getNumber must run before initView, which shows callnumber and callName; initView must
		// still run in this method because the reply handler writes tvCallMsg.
		getNumber();
		playMusic();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The screen finishes as soon as it leaves the foreground. The player is stopped if it
		// plays (a player left idle, without its tone, cannot be stopped) and released here and
		// cannot be used after pause, so onDestroy only drops the reference.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer = null;

	}

	private void playMusic() {
		String url = ntsApplication.getLoginStep1Code0().app.callback_tones;
		// With no tone configured the player stays idle and the screen is silent.
		if (!TextUtils.isEmpty(url)) {
			// Takes the last path segment, for example a/b/tone.mp3 gives tone.mp3, which must
			// already be under NtsDownloads on external storage to be played.
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());

			FileUtils fileUtils = new FileUtils();
			if (fileUtils.isFileExist("/NtsDownloads/" + fileName)) {
				try {

					mediaPlayer.setDataSource(Environment
							.getExternalStorageDirectory()
							+ "/NtsDownloads/"
							+ fileName);
					mediaPlayer.prepare(); // 准备同步
					mediaPlayer.start(); // 开始播放

				} catch (IllegalArgumentException e) {
					// Each of these failures only prints the stack trace, so the call proceeds
					// without a tone.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
			}

		}

	}

	private void initView() {
		sherimg = findViewById(R.id.sherimg);
		callname = findViewById(R.id.callname);
		btCallEnd = findViewById(R.id.bt_call_end);
		imgCallWaitting = findViewById(R.id.img_call_waitting);
		tvPhoneNumber = findViewById(R.id.tv_call_phonenumber);
		tvCallMsg = findViewById(R.id.tv_call_end);
		btCallEnd.setOnClickListener(this);

		// The waiting image is replaced only when a URL is configured; otherwise the layout's own
		// image stays.
		if (!ntsApplication.getLoginStep1Code0().app.callimg.equals("")) {
			ImageLoader.getInstance().displayImage(ntsApplication.getLoginStep1Code0().app.callimg,
							imgCallWaitting);
		}
		
			tvPhoneNumber.setText(callnumber);
			callname.setText(callName);
		


	}

	private void getNumber() {

		// CardInfoActivity supplies this extra under the key callnumber, already prefixed with the
		// area code for seven- or eight-digit numbers.
		callnumber = getIntent().getExtras().getString("callnumber");
		callName=PhoneUtils.getContactNameFromPhoneNum(this, callnumber);

		
		areacode = ntsApplication.getSpUtil().getString("area_code");

		
		requestCallBack();
		
		String name = PhoneUtils.getContactNameFromPhoneNum(this, callnumber);
		
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.CACHED_NAME, name);
		 	values.put(CallLog.Calls.NUMBER, callnumber); 
		 	values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		   	values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		   	// The entry is logged as a one-second outgoing call at the current time; writing to
		   	// the system call log needs the WRITE_CALL_LOG permission.
		   	values.put(CallLog.Calls.DURATION, 1);
		    getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);

	}

	private void ShowDialog() {
		MyCustomDialog.showSelectDialog(CallBackActivity.this,
				"你还未设置区号，是否进入设置界面设置区号？", new MyCustomDialog.DialogClickListener() {

					@Override
					public void confirm() {
						startActivity(new Intent(CallBackActivity.this,
								MoreSetttingsActivity.class));
						finish();
					}

					@Override
					public void cancel() {

					}
				});

	}

	private void requestCallBack() {
		
		
		NtsHttpRequest.getInstance().post(
				AppConfig.getInstance().getCALLBACK(), doCallParms(),
				new HttpCallBackListener() {

					@Override
					public void onBack(HttpResult httpResult) {
						if (httpResult.errcode == 0) {
							// On success a non-empty shelter image sets an application-wide flag;
							// this screen itself only changes the status text.
							if(!"".equals(ntsApplication.getLoginStep1Code0().app.shelterimg)){
								NtsApplication.getInstance().setIsVisableImage(true);
							}
							tvCallMsg.setText("呼叫成功，请注意接听来电。");
						} else {
							
							tvCallMsg.setText(httpResult.errmsg);
						}

					}
				}, null);
	}

	private Map doCallParms() {
		// The body holds just the username from preferences and the dialed number.
		Map<String, String> doCallps = new HashMap<String, String>();
		doCallps.put("username", ntsApplication.getSpUtil().getString(
				"username"));
		doCallps.put("callnum", callnumber);
		return doCallps;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_call_end:
			finish();
			break;

		default:
			break;
		}

	}

}
