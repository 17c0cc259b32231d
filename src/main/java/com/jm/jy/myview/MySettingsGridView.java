package com.jm.jy.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screen's grid, the same
 * non-scrolling full-height grid as MyGridView.
 */
public class MySettingsGridView extends MyGridView {

    public MySettingsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
