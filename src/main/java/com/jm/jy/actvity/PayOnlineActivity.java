/*
 * Opens a screen that only runs the base activity setup and sets no layout of its own.
 */
package com.jm.jy.actvity;

import android.os.Bundle;

import com.jm.jy.base.NtsBaseActivity;

public class PayOnlineActivity extends NtsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
