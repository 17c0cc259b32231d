// Stand-in for the IM UI kit's base screen (no SDK is served to this build): a plain support
// FragmentActivity.
package com.easemob.chatuidemo.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
