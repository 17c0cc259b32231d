/*
 * Resolves the package's launch intent, checks that it names LoginActivity, then builds that class
 * by reflection from the same intent. It then checks that the account field, the login button and
 * the policy text are all visible.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppHarness {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.jm.jy.actvity.LoginActivity", launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity.findViewById(R.id.editname).isShown());
        assertTrue(activity.findViewById(R.id.bt_login).isShown());
        View policy = activity.findViewById(R.id.text_policy);
        assertTrue(policy.isShown());
    }
}
