/*
 * Gives activities a shared title bar. onCreate sets the common title layout, and subclasses then
 * call the helpers to set the middle and right titles and to make the back area finish the
 * activity. Each helper looks its view up in that layout, so it works only after onCreate has run.
 */
package com.jm.jy.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseActivity;
import com.jm.jy.R;

public class NtsBaseActivity extends MyBaseActivity {
	private TextView textView_middle_title;
	private RelativeLayout back_finsh,right_text;
	private TextView right_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nts_basetitle);
	}
	/**
	 * Looks the title view up again on every call.
	 */
	protected void SetMidTitle(String title) {
		textView_middle_title = findViewById(R.id.base_title);
		textView_middle_title.setText(title);
	}
	/**
	 * Clicking the back area calls finish() on this activity. Until this is called, the back area
	 * has no click handling.
	 */
	protected void Back_Finsh() {
		back_finsh = findViewById(R.id.base_backfinsh);
		back_finsh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Caches the right title view after the first lookup, so later calls skip findViewById.
	 */
	protected void SetRightTitle(String title){
		if (right_title== null) {
			right_title = findViewById(R.id.right_title);
		}
		right_title.setText(title);
	}
}
