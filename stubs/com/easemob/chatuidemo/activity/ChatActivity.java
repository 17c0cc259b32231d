// Stand-in for the IM UI kit's chat screen (no SDK is served to this build). There is no chat
// service behind it: the screen only shows which user it was opened for ("userId" extra).
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jm.jy.R;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_chat);
        TextView userView = findViewById(R.id.stub_chat_user);
        userView.setText(getIntent().getStringExtra("userId"));
    }
}
