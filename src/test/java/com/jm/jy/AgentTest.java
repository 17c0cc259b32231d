/*
 * Robolectric tests of the agent screens: manager login, the twelve-cell manager grid, air top-up
 * and image upload. Credentials are either seeded in preferences or typed into
 * ManagerLoginActivity. A successful login saves them and opens SailsManagerActivity, which every
 * other screen here is opened from. The checks compare what the app shows with the agents, files
 * and refused payments that the local API server records.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MD5Util;
import com.jm.jy.actvity.AirPayActivity;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.ManagerLoginActivity;
import com.jm.jy.actvity.ManagerUpload;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.SailsManagerActivity;
import com.jm.jy.actvity.SelectPicActivity;
import com.jm.jy.utils.AppConfig;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import server.ApiServer;

public class AgentTest extends AppHarness {

    /**
     * Each row pairs a page title with the type keyword for one grid position. The keyword appears
     * in the page URL and in the signed string, so row i must match cell i.
     */
    private static final String[][] CELLS = {{"用户管理", "users"}, {"修改资料", "edit"}, {"群发短信", "sendmsg"},
            {"话单查询", "bill"}, {"卡号查询", "querycard"}, {"卡密列表", "cardlist"}, {"卡密充值", "cardpay"},
            {"添加代理", "addagent"}, {"代理列表", "agentlist"}, {"卡密转移", "transfercard"},
            {"转移记录", "transfercardlog"}, {"修改密码", "chanagepwd"}};

    /**
     * The app's preference helper; tests use it to seed credentials and to read back what login
     * saved.
     */
    private SharePreferceTool prefs() {
        return app.getSpUtil();
    }

    /** Types the agent account into the login screen and returns the screen it opens. */
    private SailsManagerActivity agentLogin(ManagerLoginActivity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.store_username)).setText("agent001");
        ((EditText) login.findViewById(R.id.store_password)).setText("agent123");
        // The login answer arrives asynchronously, so the test waits until an activity is started
        // before taking it.
        click(login, R.id.store_login);
        waitFor("agent login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, SailsManagerActivity.class);
    }

    private SailsManagerActivity sails() throws InterruptedException {
        // Uses a freshly built login screen, skipping the settings route that the first test
        // covers.
        return agentLogin(Robolectric.buildActivity(ManagerLoginActivity.class).setup().get());
    }

    @Test
    public void managerLoginRefillsRefusesAndSignsIn() throws Exception {
        // Credentials are seeded under the keys the login screen reads, so both fields come up
        // filled. The password here makes the first login fail.
        prefs().setCache("gent_name", "agent001");
        prefs().setCache("agent_password", "wrong");
        MoreSetttingsActivity more = Robolectric.buildActivity(MoreSetttingsActivity.class).setup().get();
        ((GridView) more.findViewById(R.id.setting_gv)).performItemClick(null, 0, 0);
        ManagerLoginActivity login = next(more, ManagerLoginActivity.class);
        EditText name = login.findViewById(R.id.store_username), pass = login.findViewById(R.id.store_password);
        assertEquals("agent001", name.getText().toString());
        assertEquals("wrong", pass.getText().toString());

        click(login, R.id.store_login);
        waitForToast("账号或密码错误");
        // A password of one space is reported as incomplete, so the app makes no server call.
        pass.setText(" ");
        click(login, R.id.store_login);
        waitForToast("请将账号密码补全...");
        pass.setText("agent123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app refuses before any request and starts nothing. The saved
        // network info is restored afterwards so the final login can go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.store_login);
        waitForToast("请先检查网络在重试");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        agentLogin(login);
        // A successful login finishes the login screen and saves the password and the agent info
        // JSON, which is checked by one of its fields.
        assertTrue(login.isFinishing());
        assertEquals("agent001", prefs().getString("gent_name"));
        assertEquals("agent123", prefs().getString("agent_password"));
        assertTrue(prefs().getString("agent_info").contains("\"close_moneytime\":\"2030-12-31\""));
    }

    @Test
    public void sailsManagerCellsOpenSignedPages() throws Exception {
        SailsManagerActivity sails = sails();
        GridView grid = sails.findViewById(R.id.sails_manager_gird);
        assertEquals(12, grid.getCount());
        for (int i = 0; i < 12; i++) {
            // A real cell view is built and passed as the clicked view, unlike the null used in
            // other grid clicks.
            View cell = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cell, i, i);
            AllWebViewActivity page = next(sails, AllWebViewActivity.class);
            assertEquals(CELLS[i][0], ((TextView) page.findViewById(R.id.base_title)).getText().toString());
            // The sign is the lowercase MD5 hex of the username, password, a fixed key and the
            // type keyword, joined by commas. The loaded URL ends with it, after the same type
            // keyword.
            String sign = MD5Util.MD5("agent001,agent123,jyagent5e8d1b," + CELLS[i][1]).toLowerCase();
            assertEquals(AppConfig.getInstance().getBaseUrl() + "/sync/mzagentgoto/username/agent001/password/agent123/type/"
                    + CELLS[i][1] + "/sign/" + sign, shadowOf((WebView) page.findViewById(R.id.all_webview)).getLastLoadedUrl());
        }
        // Besides the grid, the two images on the manager screen open air pay and image upload.
        click(sails, R.id.img_first_top);
        next(sails, AirPayActivity.class);
        click(sails, R.id.sails_img_upload);
        next(sails, ManagerUpload.class);
    }

    @Test
    public void airPayIsRefusedByBilling() throws Exception {
        SailsManagerActivity sails = sails();
        click(sails, R.id.img_first_top);
        AirPayActivity pay = next(sails, AirPayActivity.class);
        ((EditText) pay.findViewById(R.id.et_pay_number)).setText("13800000001");
        click(pay, R.id.bt_air_pay);
        // With a number but no amount, the app refuses locally before asking for confirmation.
        waitForToast("充值号码或金额不能为空请出新输入");
        ((EditText) pay.findViewById(R.id.et_pay_money)).setText("50");
        click(pay, R.id.bt_air_pay);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation repeats the number and the amount. Pressing yes sends the request,
        // which the server refuses and records with both values.
        assertEquals("确定为13800000001充值50元", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("充值失败：空中充值暂不受理，请联系上级代理");
        Map<String, String> refused = server.refusedPayments.get(0);
        assertEquals("13800000001", refused.get("username"));
        assertEquals("50", refused.get("money"));
    }

    @Test
    public void managerUploadShowsPicksAndUploadsImages() throws Exception {
        SailsManagerActivity sails = sails();
        click(sails, R.id.sails_img_upload);
        ManagerUpload upload = next(sails, ManagerUpload.class);
        ApiServer.Agent agent = server.agents.get("agent001");
        assertEquals("0.00", ((TextView) upload.findViewById(R.id.balcance_01)).getText().toString());
        assertEquals("2030-12-31", ((TextView) upload.findViewById(R.id.close_date01)).getText().toString());
        // Waits until the ad image shows the agent's header_ico, loaded through Universal Image
        // Loader.
        waitFor("agent image shown", () -> shows(upload, R.id.image_ad, agent.images.get("header_ico")));

        // A 400 × 200 PNG in the app's files directory serves as the picture every pick returns.
        File picture = new File(app.getFilesDir(), "agent_pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each row lists a select button, its image view, and the width and height expected after
        // the pick. The same 400 × 200 picture shows as 200 × 200 in image_waiting and as 323 ×
        // 200 in the other two.
        int[][] picks = {{R.id.select_waiting, R.id.image_waiting, 200, 200}, {R.id.select_advice, R.id.image_ad, 323, 200},
                {R.id.select_call, R.id.image_call, 323, 200}};
        for (int[] pick : picks) {
            click(upload, pick[0]);
            Intent select = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(SelectPicActivity.class.getName(), select.getComponent().getClassName());
            // Delivers the picker result with the photo path, as SelectPicActivity would on
            // RESULT_OK.
            shadowOf(upload).receiveResult(select, Activity.RESULT_OK,
                    new Intent().putExtra("photo_path", picture.getPath()));
            Bitmap shown = ((BitmapDrawable) ((ImageView) upload.findViewById(pick[1])).getDrawable()).getBitmap();
            assertEquals(pick[2] + "x" + pick[3], shown.getWidth() + "x" + shown.getHeight());
        }

        // The old path is kept so the upload can be shown to replace callimg with a new server
        // path.
        String before = agent.images.get("callimg");
        click(upload, R.id.manager_upload);
        // The upload_flag preference marks a finished upload, and by then the progress dialog must
        // be closed.
        waitFor("upload stored", () -> prefs().getBoolean("upload_flag"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (String key : new String[]{"callimg", "header_ico", "dial_ico"}) {
            Bitmap stored = BitmapFactory.decodeByteArray(server.files.get(agent.images.get(key)), 0,
                    server.files.get(agent.images.get(key)).length);
            // The images stored on the server keep the sizes shown on screen: callimg is 200 wide,
            // and header_ico and dial_ico are 323 wide.
            assertEquals(key.equals("callimg") ? 200 : 323, stored.getWidth());
        }
        assertNotEquals(before, agent.images.get("callimg"));

        // Two later visits to the upload screen must both show the new callimg in image_waiting.
        click(sails, R.id.sails_img_upload);
        ManagerUpload again = next(sails, ManagerUpload.class);
        waitFor("re-login shows the uploaded image",
                () -> shows(again, R.id.image_waiting, agent.images.get("callimg")));
        click(sails, R.id.sails_img_upload);
        ManagerUpload later = next(sails, ManagerUpload.class);
        waitFor("a later visit shows it too", () -> shows(later, R.id.image_waiting, agent.images.get("callimg")));
    }

    /** The image view shows the bitmap Universal Image Loader loaded from the server path. */
    private boolean shows(Activity activity, int id, String path) {
        // The match is by object identity, not pixels: the view's bitmap must be the very bitmap
        // cached under a key made of the server URL of the path followed by "_". Whatever follows
        // "_" is ignored, so any cached size of that image matches.
        Drawable shown = ((ImageView) activity.findViewById(id)).getDrawable();
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        for (String key : cache.keys()) {
            if (key.startsWith("http://" + server.domain() + path + "_") && shown instanceof BitmapDrawable
                    && ((BitmapDrawable) shown).getBitmap() == cache.get(key)) {
                return true;
            }
        }
        return false;
    }
}
