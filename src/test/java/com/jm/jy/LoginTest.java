/*
 * Drives LoginActivity and the screens it opens inside Robolectric, against the harness's test
 * server. Tests type into fields, click, then wait on toasts, started activities or the server's
 * records. They cover a normal login and what it caches, the form's refusals, the in-screen
 * verification tab with its resend countdown, registration followed by ValidateActivity, quick
 * recharge, and changing the server domain. The harness helpers login, click, next, waitFor and
 * waitForToast do the shared driving. waitForAnswers reads NtsHttpRequest's private queue to wait
 * until no request is left in it.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.packagelib.http.NtsHttpRequest;
import com.android.volley.RequestQueue;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.LoginActivity;
import com.jm.jy.actvity.ValidateActivity;
import com.jm.jy.selectdomain.SelectDomainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class LoginTest extends AppHarness {

    private LoginActivity open() {
        // setup runs the activity through create, start and resume, so its views are laid out and
        // can be clicked.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginCachesAccountAndOpensMain() throws Exception {
        // The harness login ends on the main screen. The checks that follow read what login stored
        // in SharedPreferences through SpUtil, the chat user name, and the contact lists held in
        // memory and in the database.
        NtsMainActivity main = login("13800000001");
        assertFalse(main.isFinishing());
        assertEquals("13800000001", app.getSpUtil().getString("username"));
        assertTrue(app.getSpUtil().getString("LoginData").contains(server.users.get("13800000001").hx_id));
        assertEquals(app.getString(R.string.appid), app.getSpUtil().getString("appid"));
        assertEquals(server.users.get("13800000001").hx_id, DemoApplication.getInstance().getUserName());
        assertTrue(DemoApplication.getInstance().getContactList().containsKey("item_new_friends"));
        assertTrue(new UserDao(app).getContactList().containsKey("item_groups"));
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = open();
        // With the name field empty the tap is refused before any request is sent.
        click(login, R.id.bt_login);
        assertEquals("请填写登陆账号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editname, "13800000002");
        ((CheckBox) login.findViewById(R.id.image_check)).setChecked(false);
        click(login, R.id.bt_login);
        assertEquals("请确认意输入账号且同意下方条款", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.image_check)).setChecked(true);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // Makes the active network a disconnected Wi-Fi one so the app's connectivity check fails;
        // the earlier network is kept in up and put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(login, R.id.bt_login);
        assertEquals("请先检测网络在重试", ShadowToast.getTextOfLatestToast());
        // The server holds no user records, so none was created by the refused taps.
        assertTrue(server.users.isEmpty());

        // Blanks pass the form's check; the server trims them and answers with its own errmsg.
        shadowOf(cm).setActiveNetworkInfo(up);
        // Clears earlier toasts, because the first refusal showed the same text and waitForToast
        // would otherwise match it at once.
        ShadowToast.reset();
        type(login, R.id.editname, "   ");
        click(login, R.id.bt_login);
        waitForToast("请填写登陆账号");
        // The server's refusal leaves the user on the login screen, with no activity started.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Runs the main looper until every request the app sent is answered. */
    private void waitForAnswers() throws Exception {
        // mQueue is a private static field of NtsHttpRequest, so it is read by reflection with a
        // null target.
        Field field = NtsHttpRequest.class.getDeclaredField("mQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        waitFor("answers", () -> {
            int[] open = {0};
            // The filter returns false, so cancelAll cancels nothing; it only visits, and so
            // counts, the requests the queue still holds. The wait ends when that count is 0.
            queue.cancelAll(request -> {
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
    }

    @Test
    public void verifyOnLogin() throws Exception {
        LoginActivity login = open();
        type(login, R.id.editname, "13800000003");
        click(login, R.id.bt_login);
        // the user stops the wait and taps again: both answers select the validate tab
        ShadowDialog.getLatestDialog().cancel();
        click(login, R.id.bt_login);
        waitForAnswers();
        waitFor("validate tab", () -> login.findViewById(R.id.validate_captcha) != null
                && login.findViewById(R.id.validate_captcha).isShown());
        assertFalse(login.findViewById(R.id.editname).isShown());
        // The code the server issued for this number, read before the wrong attempt below.
        String first = server.captchas.get("13800000003");

        // Picks whichever of two codes differs from the issued one, so the submit is sure to be
        // wrong.
        type(login, R.id.validate_captcha, first.equals("0000") ? "1111" : "0000");
        click(login, R.id.validate_submit);
        waitForToast("验证码错误");

        Button resend = (Button) login.findViewById(R.id.validate_resend);
        // The countdown started by the login keeps resend disabled; 60 seconds of main-looper time
        // run it to the end.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重听", resend.getText().toString());
        click(login, R.id.validate_resend);
        // A resend restarts the countdown at 60. One more second of looper time shows 59, so the
        // button ticks once per second.
        assertEquals("60后可以重听", resend.getText().toString());
        waitForToast("验证码即将发送到你的手机");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59后可以重听", resend.getText().toString());

        // The resend may have replaced the code, so it is read from the server again.
        type(login, R.id.validate_captcha, server.captchas.get("13800000003"));
        click(login, R.id.validate_submit);
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, NtsMainActivity.class);
        assertTrue(server.users.get("13800000003").verified);
        assertEquals("13800000003", app.getSpUtil().getString("username"));
    }

    @Test
    public void registerThenVerify() throws Exception {
        LoginActivity login = open();
        click(login, R.id.free_regist);
        // Runs the queued main-thread work so the register view is shown before its field is typed
        // into.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.register_phone, "13800000004");
        click(login, R.id.register_submit);
        waitFor("validate screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // LoginActivity is not finished when the validate screen opens; its form stays behind it.
        assertTrue(login.findViewById(R.id.editname).isShown());
        ValidateActivity validate = next(login, ValidateActivity.class);
        // The phone number reaches ValidateActivity in the usernmae extra.
        assertEquals("13800000004", validate.getIntent().getStringExtra("usernmae"));

        type(validate, R.id.edit_validate, server.captchas.get("13800000004"));
        click(validate, R.id.button_sure);
        waitForToast("验证成功,请登录");
        assertTrue(validate.isFinishing());
        assertTrue(server.users.get("13800000004").verified);
    }

    @Test
    public void quickRechargeOpensCardPay() {
        LoginActivity login = open();
        click(login, R.id.quick_recharge);
        assertTrue(next(login, CardPayActivity.class).findViewById(R.id.bt_card_pay).isShown());
    }

    @Test
    public void chooseServer() throws Exception {
        // Clearing serverconfig makes open() start from no saved domain, and it then stores
        // home_url.
        app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = open();
        String home = app.getString(R.string.home_url);
        assertEquals(home, app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).getString("domain", ""));

        click(login, R.id.btnSeclectDomain);
        SelectDomainActivity select = next(login, SelectDomainActivity.class);
        assertTrue(text(select, R.id.domain_current).contains(home));
        // server.domain() is the test server's address. Saving it finishes the select screen and
        // stores it as the domain, and the login after that reaches this server through it.
        type(select, R.id.domain_edit, server.domain());
        click(select, R.id.domain_save);
        assertTrue(select.isFinishing());
        assertEquals(server.domain(),
                app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).getString("domain", ""));

        server.addVerifiedUser("13800000005");
        type(login, R.id.editname, "13800000005");
        click(login, R.id.bt_login);
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, NtsMainActivity.class);
    }
}
