/*
 * Banner variant that installs a page transformer on the inherited ViewPager, so each page turns
 * around the vertical line at one of its edges as it scrolls.
 */
package com.android.packagelib.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带翻页效果的图片轮播：与 MyViewPagerBanners 相同，翻页时页面绕边缘转动（立方体效果）.
 */
public class JazzyViewPagerBanner extends MyViewPagerBanners {

    private static final float MAX_ANGLE = 45f;

    public JazzyViewPagerBanner(Context context) {
        this(context, null);
    }

    public JazzyViewPagerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages to the left (negative position) pivot on their right edge and the others
                // on their left edge, so the hinge is the edge the two pages share.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() / 2f);
                // Position is clamped to [-1, 1]; position 0.5 gives 22.5 degrees.
                page.setRotationY(Math.max(-1f, Math.min(1f, position)) * MAX_ANGLE);
            }
        });
    }
}
