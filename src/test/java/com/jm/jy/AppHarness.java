package com.jm.jy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.packagelib.http.NtsHttpRequest;
import com.android.volley.RequestQueue;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Runs the app in Robolectric as an install would: the manifest's permissions granted, the stand-in
 * API server (stubs/server) started on a free port and the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ApiServer server;
    protected NtsApplication app;

    @Before
    public void startServerAndApp() throws Exception {
        server = ApiServer.start(0);
        app = NtsApplication.getInstance();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // The http singleton outlives an application in Robolectric's class loader: start it anew.
        Field queue = NtsHttpRequest.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
        }
        Field single = NtsHttpRequest.class.getDeclaredField("mBaseRequest");
        single.setAccessible(true);
        single.set(null, null);
        app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).edit()
                .putString("domain", server.domain()).commit();
        AppConfig.getInstance().setBaseUrl(server.domain());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected void waitForToast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that the given one started last, created and shown. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in a verified account through the login screen; returns the main screen it opens. */
    protected NtsMainActivity login(String phone) throws InterruptedException {
        server.addVerifiedUser(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editname)).setText(phone);
        login.findViewById(R.id.bt_login).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, NtsMainActivity.class);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
