/*
 * Settings screen with four dialing options, where tapping a row checks that row's checkbox and
 * unchecks the other three, so exactly one box is checked after any row tap. The choice lives only
 * in the checkboxes and is not stored or sent anywhere here.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

/**
 *@Description: 智能拨号设置
 */

public class SmartDialActivity extends NtsBaseActivity implements View.OnClickListener {

    private RelativeLayout rlCallBack, rlChoice, rlDirect, rlSmartDial;
    private CheckBox cbCallBack, cbChoice, cbDirect, cbSmartDial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartdial);
        SetMidTitle("智能拨号设置");
        Back_Finsh();
        init();
    }

    private void init() {
        rlCallBack = findViewById(R.id.rl_smart_callback);
        rlChoice = findViewById(R.id.rl_smart_choice);
        rlDirect = findViewById(R.id.rl_smart_direct);
        rlSmartDial = findViewById(R.id.rl_smart_dial);
        cbCallBack = findViewById(R.id.cb_smart_callback);
        cbChoice = findViewById(R.id.cb_smart_choice);
        cbDirect = findViewById(R.id.cb_smart_direct);
        cbSmartDial = findViewById(R.id.cb_smart_dial);

        rlCallBack.setOnClickListener(this);
        rlChoice.setOnClickListener(this);
        rlDirect.setOnClickListener(this);
        // Listeners go on the four rows, and onClick tells them apart by view id.
        rlSmartDial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch sets all four boxes explicitly, so the result never depends on which box was
        // checked before.
        switch (v.getId()) {
            case R.id.rl_smart_callback:
                cbCallBack.setChecked(true);
                cbChoice.setChecked(false);
                cbDirect.setChecked(false);
                cbSmartDial.setChecked(false);
                break;
            case R.id.rl_smart_direct:
                cbCallBack.setChecked(false);
                cbChoice.setChecked(false);
                cbDirect.setChecked(true);
                cbSmartDial.setChecked(false);
                break;
            case R.id.rl_smart_dial:
                cbCallBack.setChecked(false);
                cbChoice.setChecked(false);
                cbDirect.setChecked(false);
                cbSmartDial.setChecked(true);
                break;
            case R.id.rl_smart_choice:
                cbCallBack.setChecked(false);
                cbChoice.setChecked(true);
                cbDirect.setChecked(false);
                cbSmartDial.setChecked(false);
                break;
        }
    }
}
