package com.jm.jy.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a TitlePopup, a label with an icon.
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }

    public void setItemTv(CharSequence title) {
        this.mTitle = title;
    }
}
