/*
 * Covers the main screen after login, against the harness's test server. It checks the values the
 * screen writes on start, the tabs and the drawer, every cell of the home grid and the banner, the
 * VIP prompt, a refresh of the cached login data, an offline start, and the crash handler.
 * Activities opened are collected with the harness's next, and waitFor polls for asynchronous
 * answers. Contact names added to EMContactManager's list are cleared after each test, so they do
 * not carry over into the next. EmptyCallLog is registered as the call log provider where a test
 * needs one.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.packagelib.customview.JazzyViewPagerBanner;
import com.easemob.chat.EMContactManager;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.FriendDynamicActivity;
import com.jm.jy.actvity.FriendRankingActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.RecommendActivity;
import com.jm.jy.fragment.MainFragMent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

public class MainScreenTest extends AppHarness {

    /**
     * The account that logs in for the main-screen tests.
     */
    private static final String PHONE = "13900000001";

    /** Clicks row or cell i of a list or grid, as a tap on it does, and returns its view. */
    private static View tap(Activity activity, int id, int i) {
        // Child views are indexed from the first visible position, so i is shifted by it to find
        // the view. performItemClick, with both position and id set to i, then calls the item
        // click listener the same way a touch would.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, i);
        return row;
    }

    /** The phone's call log, empty (Robolectric's phone has none). */
    public static class EmptyCallLog extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns an empty cursor with the requested columns, so readers of the call log see zero
         * rows; the write methods change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String http(String path) {
        // Builds the URLs the server puts in its answers, from its host and port, so expected
        // links can be compared exactly.
        return "http://" + server.domain() + path;
    }

    @After
    public void forgetContacts() {
        // contactUserNames belongs to a singleton, so names added in one test would otherwise
        // remain for the tests after it.
        EMContactManager.getInstance().contactUserNames.clear();
    }

    @Test
    public void mainScreenHostsTabsDrawerAndWritesItsValues() throws Exception {
        server.addVerifiedUser("13900000002");
        // A contact whose account exists on the server; the main screen looks up its profile and
        // maps phone to info and hx id to info.
        EMContactManager.getInstance().contactUserNames.add("jy13900000002");
        Robolectric.setupContentProvider(EmptyCallLog.class, CallLog.AUTHORITY);
        NtsMainActivity main = login(PHONE);
        View bar = main.findViewById(R.id.main_bottom_bar);
        // On start the screen stores the display width and the bottom bar's laid-out height.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, app.getSpUtil().getInt("phoneWidth"));
        assertEquals(bar.getHeight(), app.getSpUtil().getInt("bottom_height"));
        // The version check and the profile lookup answer asynchronously, so both are awaited
        // together.
        waitFor("version and contacts' profiles", () -> app.getSpUtil().getInt("server_version") == 2
                && app.getPhone_hximinfo().containsKey("13900000002"));
        assertEquals(http("/files/update/jy-2.apk"), app.getSpUtil().getString("server_url"));
        assertTrue(app.getSpUtil().getString("server_msg").startsWith("新版本2.0"));
        assertEquals("jy13900000002", app.getPhone_hximinfo().get("13900000002").hx_id);
        assertEquals("13900000002", app.getHxid_hximinfo().get("jy13900000002").acctname);
        // The profile maps hold contacts only, not the logged-in user's own phone.
        assertFalse(app.getPhone_hximinfo().containsKey(PHONE));

        // tabs: home shown first; the dial tab swaps them; a typed number hides the bottom bar
        View home = main.findViewById(R.id.gridview_main), dial = main.findViewById(R.id.gv_dia);
        assertTrue(home.isShown());
        assertFalse(dial.isShown());
        click(main, R.id.main_tab_call);
        waitFor("dial tab", () -> dial.isShown() && !home.isShown());
        // Dial cell 4 types a digit, which hides the bottom bar; a long press on delete clears the
        // number and shows the bar again.
        tap(main, R.id.gv_dia, 4);
        assertEquals(View.GONE, bar.getVisibility());
        main.findViewById(R.id.bt_delete).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(main, R.id.main_tab_home);
        waitFor("home tab", () -> home.isShown() && !dial.isShown());

        // the "发现" drawer opens the friends' posts and the ranking
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The grid gets its adapter only once the home data has arrived, so its cells cannot be
        // tapped before then.
        waitFor("home data", () -> ((AdapterView<?>) home).getAdapter() != null);
        assertEquals("发现", text(tap(main, R.id.gridview_main, 4), R.id.grid_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide
        // Runs the callbacks posted by that last frame; only after that does the drawer report
        // itself open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("好友动态", text(tap(main, R.id.main_drawer_list, 0), R.id.drawer_text));
        next(main, FriendDynamicActivity.class);
        assertEquals("好友排行", text(tap(main, R.id.main_drawer_list, 1), R.id.drawer_text));
        next(main, FriendRankingActivity.class);
    }

    @Test
    public void homeGridOpensItsTargetsAndRefreshes() throws Exception {
        NtsMainActivity main = login(PHONE);
        // The first fragment is the home screen; refreshInfo is called on it later.
        MainFragMent home = (MainFragMent) main.getSupportFragmentManager().getFragments().get(0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("home data", () -> ((AdapterView<?>) main.findViewById(R.id.gridview_main)).getAdapter() != null);
        // Loading the home data queues exactly one download, the callback tone.
        waitFor("tone queued", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(http("/files/ads/ads1.jpg"), app.getSpUtil().getString("adsimg_url"));
        Cursor tone = downloads.query(new DownloadManager.Query());
        assertTrue(tone.moveToFirst());
        assertEquals(http("/files/tones/callback_tone.wav"), tone.getString(tone.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertTrue(tone.getString(tone.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/NtsDownloads/callback_tone.wav"));
        assertEquals(server.settings.getProperty("app.bulletin"),
                ((TextView) main.findViewById(R.id.text_maquree)).getText().toString());

        // banner: the login data's three images; a tap opens the image's page
        ViewPager pager = (ViewPager) ((JazzyViewPagerBanner) main.findViewById(R.id.ad_view)).getChildAt(0);
        // The banner pages come from the login data; there are three of them.
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(http("/wap/page/banner/1"), next(main, AllWebViewActivity.class).getIntent().getStringExtra("url_key"));

        assertEquals("在线充值", text(tap(main, R.id.gridview_main, 0), R.id.grid_text));
        assertEquals(http("/userwap/pay/index/u/" + PHONE),
                next(main, AllWebViewActivity.class).getIntent().getStringExtra("url_key"));
        tap(main, R.id.gridview_main, 1);
        next(main, BanlanceActivity.class);
        assertEquals("在线商城", text(tap(main, R.id.gridview_main, 3), R.id.grid_text));
        assertEquals(http("/userwap/shop/index/u/" + PHONE),
                next(main, AllWebViewActivity.class).getIntent().getStringExtra("url_key"));
        // The hotline cell opens the dialer with ACTION_DIAL and the number, so it asks the user
        // instead of placing a call.
        assertEquals("客服热线：4000000000", text(tap(main, R.id.gridview_main, 5), R.id.grid_text));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        tap(main, R.id.gridview_main, 6);
        next(main, RecommendActivity.class);
        tap(main, R.id.gridview_main, 7);
        next(main, MoreSetttingsActivity.class);

        // lottery: a non-VIP account is offered the VIP page
        tap(main, R.id.gridview_main, 2);
        // The lottery cell for a non-VIP account shows this prompt, and its positive button opens
        // OpenVipActivity.
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前需要VIP特权才能使用,是否前往开通?", shadowOf(vip).getMessage().toString());
        vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(main, OpenVipActivity.class);

        // refresh: the server's new state reaches the cached login data; a tone on the card is not fetched again
        new File(Environment.getExternalStorageDirectory(), "NtsDownloads/callback_tone.wav").createNewFile();
        server.users.get(PHONE).vip1 = "1";
        // vip1 is changed on the server, then refreshInfo fetches again; the wait ends when the
        // cached LoginData holds the new value.
        home.refreshInfo();
        waitFor("refresh", () -> app.getSpUtil().getString("LoginData").contains("\"vip1\":\"1\""));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        tap(main, R.id.gridview_main, 2);
        waitFor("lottery", () -> shadowOf(main).peekNextStartedActivity() != null);
        // As a VIP the lottery cell opens LotteryActivity directly, and passes the count in
        // lottery_sum.
        assertEquals("3", next(main, LotteryActivity.class).getIntent().getStringExtra("lottery_sum"));

        // offline, a new start fills the home screen from the cached login data
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the server stopped, no network and no login data in memory, the new start has only
        // the LoginData saved in preferences to fill the screen from.
        app.setLoginStep1Code0(null);
        NtsMainActivity offline = Robolectric.buildActivity(NtsMainActivity.class).setup().get();
        assertEquals(server.settings.getProperty("app.bulletin"),
                ((TextView) offline.findViewById(R.id.text_maquree)).getText().toString());
        assertEquals("客服热线：4000000000", text(tap(offline, R.id.gridview_main, 5), R.id.grid_text));
        assertEquals("tel:4000000000", shadowOf(offline).getNextStartedActivity().getDataString());
    }

    @Test
    public void uncaughtExceptionIsKeptPostedThenHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // Set before app.onCreate, so the crash handler the app installs finds this one as the
        // default and passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e); // the device's own handler
        app.onCreate(); // the app starts over it and installs its crash handler
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("崩溃测试");
        });
        crashing.start();
        // The uncaught handler runs on the dying thread itself, so once join returns the exception
        // has been handed on.
        crashing.join();
        assertEquals("崩溃测试", handedOn[0].getMessage());
        SharedPreferences kept = app.getSharedPreferences("crash", Context.MODE_PRIVATE);
        // The report is stored in the crash preferences first; it is cleared once it has been
        // posted, which is what the wait below detects.
        assertTrue(kept.getString("report", "").contains("IllegalStateException: 崩溃测试"));
        waitFor("report posted", () -> kept.getString("report", "").isEmpty());
        // Exactly one report reached the server, and its exception field carries the thrown
        // message.
        assertEquals(1, server.crashReports.size());
        assertTrue(server.crashReports.get(0).get("exception").contains("IllegalStateException: 崩溃测试"));
    }
}
