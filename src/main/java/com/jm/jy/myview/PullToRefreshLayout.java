/*
 * Wraps the library pull layout so listeners receive this subclass rather than the library type.
 * setOnRefreshListener registers an adapter with the parent that forwards both refresh and
 * load-more, passing this instance. Callers can then use their own views' type without casting.
 */
package com.jm.jy.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's pull layout
 * (com.android.packagelib.ptr2fresh.PullToRefreshLayout) with a listener that receives this type.
 */
public class PullToRefreshLayout extends com.android.packagelib.ptr2fresh.PullToRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new com.android.packagelib.ptr2fresh.PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.android.packagelib.ptr2fresh.PullToRefreshLayout pullToRefreshLayout) {
                // PullToRefreshLayout.this replaces the library-typed argument with this subclass
                // instance.
                listener.onRefresh(PullToRefreshLayout.this);
            }

            @Override
            public void onLoadMore(com.android.packagelib.ptr2fresh.PullToRefreshLayout pullToRefreshLayout) {
                listener.onLoadMore(PullToRefreshLayout.this);
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
