/*
 * Builds the login screen and sends its actions to the host activity. The view is inflated and the
 * policy text is turned into two tappable links whose addresses are built from the configured base
 * URL and the package id. Register and login go through the host's SelectFragmentCallBack:
 * register passes an empty name, and login passes the typed account. Login is first checked for an
 * empty account, an unticked checkbox and a missing network. When ServerManager has no domain yet,
 * it is asked to select a server.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.NetworkInfoManager;
import com.jm.jy.R;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.backinterface.SelectFragmentCallBack;
import com.jm.jy.myview.URLSpanNoUnderline;
import com.jm.jy.selectdomain.SelectDomainActivity;
import com.jm.jy.selectdomain.ServerManager;
import com.jm.jy.utils.AppConfig;

public class LoginFragment extends MyBaseFragment implements View.OnClickListener {

	private CheckBox image_check;
	private TextView text_policy;
	private EditText editname;
	private Button free_regist;
	private Button quick_recharge;
	private Button bt_login;
	private boolean isCheck = true;
	private SpannableString spannableString;
	private SelectFragmentCallBack selectFragmentCallBack;
	private NetworkInfoManager networkInfoManager;
	private CustomProgress customProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, null);
		// Created before initView because onClick uses it to check the connection before login.
		networkInfoManager = new NetworkInfoManager(getActivity());
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		image_check = rootView.findViewById(R.id.image_check);
		text_policy = rootView.findViewById(R.id.text_policy);
		editname = rootView.findViewById(R.id.editname);
		free_regist = rootView.findViewById(R.id.free_regist);
		quick_recharge = rootView.findViewById(R.id.quick_recharge);
		bt_login = rootView.findViewById(R.id.bt_login);
		// The span offsets below index into this copy of the policy string. If the string resource
		// changes, offsets 8–12 and 13–17 must still fall inside it, or setSpan throws.
		spannableString = new SpannableString(text_policy.getText().toString());

		// The link is the base URL, then "wap/rule/aid/", then the packageid string, then
		// "/type/login". The private-policy link below differs only in its last part.
		String userProto = AppConfig.getInstance().getBaseUrl() + "wap/rule/aid/"
				+ NtsApplication.getInstance().getString(R.string.packageid) + "/type/login";
		// SPAN_EXCLUSIVE_EXCLUSIVE with 8 and 12 covers characters 8 to 11, four characters. The
		// second span covers 13 to 16 the same way.
		spannableString.setSpan(new URLSpanNoUnderline(userProto), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String privateProto = AppConfig.getInstance().getBaseUrl() + "wap/rule/aid/"
				+ NtsApplication.getInstance().getString(R.string.packageid) + "/type/private";
		spannableString.setSpan(new URLSpanNoUnderline(privateProto), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_policy.setText(spannableString);
		// Without LinkMovementMethod the URL spans would look like links but taps on them would
		// not open anything.
		text_policy.setMovementMethod(LinkMovementMethod.getInstance());
		free_regist.setOnClickListener(this);
		quick_recharge.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		// Checkbox clicks also reach onClick but match no case there. login reads the checkbox's
		// checked state directly.
		image_check.setOnClickListener(this);
		rootView.findViewById(R.id.btnSeclectDomain).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SelectDomainActivity.class));
			}
		});
		// A domain is picked only when none is stored, so a choice made in SelectDomainActivity is
		// kept.
		if (TextUtils.isEmpty(ServerManager.getInstance().getDomain())) {
			ServerManager.getInstance().selectServer();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onClick calls this field for register and login, so the host activity has to
			// implement SelectFragmentCallBack. A failed cast is only printed and leaves the field
			// null.
			selectFragmentCallBack = (SelectFragmentCallBack) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.free_regist:
			// Passes an empty name with code 2 to the host.
			selectFragmentCallBack.selectLoginFragment("", 2);
			break;
		case R.id.quick_recharge:// 快捷充值
			startActivity(new Intent(activity, CardPayActivity.class));
			break;
		case R.id.bt_login:
			// The checks run in order: empty account, then the unticked checkbox (which returns at
			// once), then the network. Only when all pass does the host get the typed account with
			// code -1.
			if (editname.getText().toString().equals("")) {
				MyToast.showShort(activity, "请填写登陆账号");
			} else {
				if (!image_check.isChecked()) {
					MyToast.showShort(activity, "请确认意输入账号且同意下方条款");
					return;
				}
				if (networkInfoManager.isNetworkConnected()) {
					selectFragmentCallBack.selectLoginFragment(editname.getText().toString(), -1);
				} else {
					MyToast.showShort(activity, "请先检测网络在重试");
				}
				break;
			}
		// An empty account in the bt_login case reaches here by fall-through, which only breaks.
		default:
			break;
		}
	}

}
