/*
 * Drives the more-settings screen and its neighbours from the home grid: each settings list and
 * grid entry, paging of the recommendation log, the version check and download, feedback, profile
 * editing, the recommend banners, and the smart-dial choices. `open` taps an entry or clicks a
 * view and returns the screen that starts, so most steps chain off one more-settings screen.
 * Between taps, tests change server state, such as setting properties, a user's verified flag or
 * referrers, to steer what the app receives.
 */
package com.jm.jy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.packagelib.utils.MD5Util;
import com.easemob.chatuidemo.DemoApplication;
import com.jm.jy.actvity.*;
import com.jm.jy.bean.RecommendLogsBean;
import com.jm.jy.selectdomain.SelectDomainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.ApiServer;

public class SettingsTest extends AppHarness {

    private static final String PHONE = "13800000011";

    private NtsMainActivity home() throws InterruptedException {
        NtsMainActivity main = login(PHONE);
        // The home grid gets its adapter only after login completes, and entries cannot be tapped
        // before that.
        waitFor("home grid", () -> main.<AdapterView<?>>findViewById(R.id.gridview_main).getAdapter() != null);
        return main;
    }

    private MoreSetttingsActivity more() throws InterruptedException {
        // Grid entry 7 opens the more-settings screen.
        return open(home(), R.id.gridview_main, 7, MoreSetttingsActivity.class);
    }

    private static void tap(Activity a, int id, int position) {
        AdapterView<?> view = a.findViewById(id);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Taps entry `position` of the list/grid `id` (the view `id` when position < 0); the screen it opens. */
    private <T extends Activity> T open(Activity from, int id, int position, Class<T> type) {
        // A negative position means the `id` is a plain view to click.
        if (position < 0) click(from, id);
        else tap(from, id, position);
        return next(from, type);
    }

    private static String text(Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.all_webview)).getLastLoadedUrl();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The events go DOWN, MOVE, MOVE, UP, with y at 400, then `400 + dy/2`, then `400 + dy`
        // twice. A `dy` of -400 gives 400, 200, 0, 0.
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 10, 400 + dy * Math.min(i, 2) / 2, 0));
        }
    }

    @Test
    public void moreSettingsEntriesOpenTheirTargets() throws Exception {
        // With server version 1, the version check below reports the app as current.
        server.settings.setProperty("version.code", "1");
        MoreSetttingsActivity more = more();
        ApiServer.User me = server.users.get(PHONE);
        // The recommend link is built from the server domain and the user's `imid`.
        String host = "http://" + server.domain(), link = host + "/wap/recommendreg/uid/" + me.imid;

        QRCodeActivity qr = open(more, R.id.setting_listview, 0, QRCodeActivity.class);
        assertNotNull(qr.getIntent().getParcelableExtra("bitmap"));
        assertNotNull(qr.<ImageView>findViewById(R.id.qrcode_image).getDrawable());

        MyRecommendActivity rec = open(more, R.id.setting_listview, 1, MyRecommendActivity.class);
        assertFalse(rec.findViewById(R.id.tv_real_link).isShown());
        click(rec, R.id.rl_recommend_link);
        assertTrue(rec.findViewById(R.id.tv_real_link).isShown());
        assertEquals(link, text(rec, R.id.tv_real_link));
        click(rec, R.id.btn_copy);
        assertEquals(link, app.getSystemService(ClipboardManager.class).getText().toString());
        // Twelve referred accounts: a first page of 10 and a second of 2.
        for (int i = 10; i < 22; i++) server.addVerifiedUser("139000000" + i).referrer = me.imid;
        // Unverified, the log screen's first request fails with a toast.
        me.verified = false;
        open(rec, R.id.rl_recommend_logs, -1, MyRecommendLogsActivity.class);
        waitForToast("用户不存在，请重新登录");
        me.verified = true;
        MyRecommendLogsActivity logs = open(rec, R.id.rl_recommend_logs, -1, MyRecommendLogsActivity.class);
        ListView list = logs.findViewById(R.id.plv_recommend_logs);
        ViewGroup ptr = logs.findViewById(R.id.ptf_recommend_logs);
        TextView head = (TextView) ptr.getChildAt(0), foot = (TextView) ptr.getChildAt(1);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // A pull-up loads the second page. The footer reports success.
        pull(ptr, -400);
        waitFor("second page", () -> list.getAdapter().getCount() == 12 && foot.getText().toString().equals("加载成功"));
        idle(1000);
        // The newest referral must come first once the list is refreshed.
        server.addVerifiedUser("13900000099").referrer = me.imid;
        pull(ptr, 400);
        // A refresh reloads only the first page of 10, headed by the new account.
        waitFor("refreshed", () -> list.getAdapter().getCount() == 10 && head.getText().toString().equals("刷新成功")
                && ((RecommendLogsBean.RecommendData) list.getAdapter().getItem(0)).acctname.endsWith("0099"));
        idle(1000);
        // A failing refresh shows the same toast as a failing first load.
        me.verified = false;
        pull(ptr, 400);
        waitForToast("用户不存在，请重新登录");
        me.verified = true;

        assertEquals("当前服务器:" + host + "/", text(open(more, R.id.setting_listview, 2, SelectDomainActivity.class), R.id.domain_current));
        open(more, R.id.setting_listview, 3, FeedBackActivity.class);
        tap(more, R.id.setting_listview, 4);
        waitForToast("你当前版本为最新版本");
        // a newer version, as the main screen records it, is downloaded and handed to the installer
        server.settings.setProperty("version.code", "2");
        // A new main screen fetches the server version and saves it as `server_version`. The
        // update check compares against that saved value.
        Robolectric.buildActivity(NtsMainActivity.class).setup();
        waitFor("version", () -> app.getSpUtil().getInt("server_version") == 2);
        tap(more, R.id.setting_listview, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("installer", () -> shadowOf(more).peekNextStartedActivity() != null);
        Intent install = shadowOf(more).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must match the server's package byte for byte.
        assertArrayEquals(server.files.get("/files/update/jy-2.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        open(more, R.id.setting_gv, 0, ManagerLoginActivity.class);
        AllWebViewActivity cdr = open(more, R.id.setting_gv, 1, AllWebViewActivity.class);
        // The sign is the lowercased MD5 of the phone, the agent and a fixed suffix, joined by
        // commas.
        String agent = app.usePostAgent(), sign = MD5Util.MD5(PHONE + "," + agent + ",jyagent5e8d1b").toLowerCase();
        assertEquals(host + "/sync/cdr/k/" + agent + "/username/" + PHONE + "/aid/1001/sign/" + sign, loaded(cdr));
        open(more, R.id.setting_gv, 2, CardPayActivity.class);
        open(more, R.id.setting_gv, 3, OpenVipActivity.class);
        tap(more, R.id.setting_gv, 4);
        Intent chooser = shadowOf(more).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the real intent. The text must end with the
        // recommend link.
        String msg = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(msg, msg.endsWith(link));
        assertEquals(host + "/sm/index/u/" + PHONE + "/aid/7", loaded(open(more, R.id.setting_gv, 5, AllWebViewActivity.class)));
        // An empty area code is refused with a toast and leaves nothing saved. Then "0755" is
        // saved.
        for (String code : new String[]{"", "0755"}) {
            tap(more, R.id.setting_gv, 6);
            Dialog area = ShadowDialog.getLatestDialog();
            ((EditText) area.findViewById(R.id.edit_content)).setText(code);
            area.findViewById(R.id.tv_mydialog_confirm).performClick();
            if (code.isEmpty()) waitForToast("请先设置区号");
        }
        assertEquals("0755", app.getSpUtil().getString("area_code"));

        open(more, R.id.setting_person, -1, PersonEditActivity.class);
        assertNotNull(DemoApplication.getInstance().getUserName());
        // Logging out clears both the IM user name and the saved `username`.
        open(more, R.id.bt_loginout, -1, LoginActivity.class);
        assertNull(DemoApplication.getInstance().getUserName());
        assertEquals("", app.getSpUtil().getString("username"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedBackActivity fb = open(more(), R.id.setting_listview, 3, FeedBackActivity.class);
        // An empty message is refused with a toast before anything is sent.
        click(fb, R.id.bt_feed_submit);
        waitForToast("请输入反馈信息");
        ((EditText) fb.findViewById(R.id.et_feedmsg)).setText("回拨很清晰");
        click(fb, R.id.bt_feed_submit);
        waitForToast("反馈信息已提交");
        assertTrue(fb.isFinishing());
        assertEquals(1, server.feedbacks.size());
        assertEquals("回拨很清晰", server.feedbacks.get(0).get("content"));
        assertEquals(PHONE, server.feedbacks.get(0).get("username"));
    }

    @Test
    public void personEditUpdatesTheProfile() throws Exception {
        MoreSetttingsActivity more = more();
        PersonEditActivity edit = open(more, R.id.setting_person, -1, PersonEditActivity.class);
        ApiServer.User me = server.users.get(PHONE);
        assertEquals(me.name, text(edit, R.id.et_name_edite));
        // Without a stored birthday, the form shows the server's default date.
        assertEquals("1990-01-01", text(edit, R.id.tv_birthday_edite));
        assertEquals("男", text(edit, R.id.tv_sex_edite));

        click(edit, R.id.tv_sex_edite);
        Dialog sex = ShadowDialog.getLatestDialog();
        CheckBox girl = sex.findViewById(R.id.choice_femail), boy = sex.findViewById(R.id.choice_mail);
        girl.performClick();
        assertTrue(girl.isChecked() && !boy.isChecked());
        sex.findViewById(R.id.tv_mydialog_confirm).performClick();
        assertEquals("女", text(edit, R.id.tv_sex_edite));

        click(edit, R.id.tv_birthday_edite);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March. The label shows it unpadded, while the server
        // gets the padded form.
        date.updateDate(1995, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback posted on the looper update the labels.
        idle(0);
        assertEquals("1995-3-7", text(edit, R.id.tv_birthday_edite));
        assertEquals("双鱼座", text(edit, R.id.tv_taurus_edite));

        File photo = new File(app.getCacheDir(), "me.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        click(edit, R.id.relative_edit);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        // The picker returns a file path that is uploaded as the avatar on save.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));

        click(edit, R.id.base_right);
        waitFor("saved", edit::isFinishing);
        assertEquals("1995-03-07", me.birthday);
        assertEquals("双鱼座", me.constellation);
        assertEquals("1", me.sex);
        assertTrue(server.files.get(me.head_ico).length > 0);
        // The stored relative avatar path is prefixed with the server host for the app's login
        // info.
        assertEquals("http://" + server.domain() + me.head_ico, app.getLoginStep1Code0().iminfo.head_ico);
        assertEquals("1995-03-07", app.getSpUtil().getString("im_birthday"));
        // the picker now starts at the saved month and day
        click(open(more, R.id.setting_person, -1, PersonEditActivity.class), R.id.tv_birthday_edite);
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A reopened picker starts at the saved date: month 2 (March), day 7.
        assertEquals(2, again.getDatePicker().getMonth());
        assertEquals(7, again.getDatePicker().getDayOfMonth());
    }

    @Test
    public void personEditSavesWithoutABirthday() throws Exception {
        // An empty default birthday leaves the form without a date, and the save must still
        // finish.
        server.settings.setProperty("default_birthday", "");
        PersonEditActivity edit = open(more(), R.id.setting_person, -1, PersonEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_name_edite)).setText("无生日");
        click(edit, R.id.base_right);
        waitFor("saved", edit::isFinishing);
        assertEquals("无生日", server.users.get(PHONE).name);
    }

    @Test
    public void recommendBannersSmartDialAndWebView() throws Exception {
        NtsMainActivity main = home();
        String host = "http://" + server.domain();
        // Grid entry 0 opens the payment page for the user's phone.
        AllWebViewActivity pay = open(main, R.id.gridview_main, 0, AllWebViewActivity.class);
        assertEquals("在线充值", text(pay, R.id.base_title));
        assertEquals(host + "/userwap/pay/index/u/" + PHONE, loaded(pay));

        RecommendActivity rec = open(main, R.id.gridview_main, 6, RecommendActivity.class);
        assertEquals("精品推荐", text(rec, R.id.base_title));
        // The banner pager is the first child of the banner container.
        ViewPager pager = (ViewPager) ((ViewGroup) rec.findViewById(R.id.recommedn_banners)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        Set<String> opened = new HashSet<>();
        // The pages are clicked in layout order, so the URLs they open are compared as a set.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            waitFor("banner image", () -> page.getDrawable() != null);
            page.performClick();
            opened.add(loaded(next(rec, AllWebViewActivity.class)));
        }
        assertEquals(new HashSet<>(Arrays.asList(host + "/wap/page/recommend/1", host + "/wap/page/recommend/2")), opened);

        // not opened from any screen of the app: built directly
        SmartDialActivity smart = Robolectric.buildActivity(SmartDialActivity.class).setup().get();
        int[][] rowBox = {{R.id.rl_smart_callback, R.id.cb_smart_callback}, {R.id.rl_smart_direct, R.id.cb_smart_direct},
                {R.id.rl_smart_dial, R.id.cb_smart_dial}, {R.id.rl_smart_choice, R.id.cb_smart_choice}};
        for (int[] row : rowBox) {
            click(smart, row[0]);
            // The reference comparison marks only the clicked row's box as checked. The other
            // three must be unchecked.
            for (int[] b : rowBox) assertEquals(b == row, smart.<CheckBox>findViewById(b[1]).isChecked());
        }
    }
}
