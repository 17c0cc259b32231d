/*
 * Base fragment that stores the host activity in a field during onAttach for subclasses; rootView
 * is left for subclasses to set.
 */
package com.android.packagelib.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 基础Fragment：rootView 由子类在 onCreateView 中赋值，activity 在 onAttach 时保存.
 */
public class MyBaseFragment extends Fragment {

    protected View rootView;
    /**
     * Null until onAttach runs.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
