/*
 * Robolectric tests of the account screens reached after login: balance, card payment, VIP on and
 * off, and the lottery scratch card. Each test logs in through the harness against the local API
 * server and opens a screen by clicking a cell of the main grid. It then checks both the text on
 * screen and the user record the server stores. The harness's next consumes the started intent, so
 * assertShopOpened peeks that intent first to read its URL.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.CardPayActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.OpenVipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

public class AccountTest extends AppHarness {

    private static final String PHONE = "13800001111";

    @Test
    public void balanceShowsLoginDataOpensGoldShopAndClosesOnOutsideTap() throws Exception {
        // These fields are set before login, and the assertions below expect them to survive the
        // addVerifiedUser call that login makes for the same phone.
        ApiServer.User u = server.addVerifiedUser(PHONE);
        u.balance = "12.50";
        u.point = 25;
        u.vip1 = "1";
        u.expdate = "2030-06-30";
        NtsMainActivity main = login(PHONE);
        // Grid cell 1 opens the balance screen, which shows the values the server returned at
        // login.
        BanlanceActivity balance = fromGrid(main, 1, BanlanceActivity.class);
        assertEquals("账号:" + PHONE, text(balance, R.id.tv_username));
        assertEquals("余额:12.50", text(balance, R.id.tv_balance));
        assertEquals("金币:25个", text(balance, R.id.tv_gold));
        assertEquals("拥有特权:VIP", text(balance, R.id.tv_privilege));
        assertEquals("过期时间:2030-06-30", text(balance, R.id.tv_expdate));

        click(balance, R.id.bt_gold);
        assertShopOpened(balance);
        // Opening the shop also finishes the balance screen, so a fresh one is opened from the
        // grid for the outside-tap check.
        assertTrue(balance.isFinishing());

        balance = fromGrid(main, 1, BanlanceActivity.class);
        // rl_all is the screen's outer layout; a tap on it closes the screen.
        click(balance, R.id.rl_all);
        assertTrue(balance.isFinishing());
    }

    @Test
    public void cardPayChecksFieldsAndShowsTheRefusal() throws Exception {
        NtsMainActivity main = login(PHONE);
        BanlanceActivity balance = fromGrid(main, 1, BanlanceActivity.class);
        click(balance, R.id.bt_sure);
        CardPayActivity pay = next(balance, CardPayActivity.class);
        ((EditText) pay.findViewById(R.id.card_phone)).setText(PHONE);
        click(pay, R.id.bt_card_pay);
        // With only the phone filled in, the app refuses locally, so no request reaches the server
        // and no refusal is recorded.
        waitForToast("充值账号、卡号或密码为空，请输入后重试");
        assertTrue(server.refusedPayments.isEmpty());

        ((EditText) pay.findViewById(R.id.card_number)).setText("8800123");
        ((EditText) pay.findViewById(R.id.card_password)).setText("4455");
        click(pay, R.id.bt_card_pay);
        // With all three fields filled in, the request reaches the server, which refuses it and
        // records the card number. The balance stays at 0.00.
        waitForToast("充值失败：充值卡暂不受理，请联系客服");
        assertEquals("8800123", server.refusedPayments.get(0).get("cardname"));
        assertEquals("0.00", server.users.get(PHONE).balance);
    }

    @Test
    public void openVipNeedsBalanceThenOpensAndCloses() throws Exception {
        NtsMainActivity main = login(PHONE);
        // The lottery cell offers the VIP page to an account without VIP.
        waitForGrid(main).performItemClick(null, 2, 2);
        // Opening the lottery cell without VIP only asks about the VIP page; confirming the
        // question starts OpenVipActivity.
        confirmDialog("当前需要VIP特权才能使用,是否前往开通?");
        OpenVipActivity vip = next(main, OpenVipActivity.class);
        assertEquals("开通VIP会员需10元，享受VIP特权", text(vip, R.id.tx_open_vip));
        assertEquals("开启VIP会员", text(vip, R.id.tv_open_hot_vip));

        click(vip, R.id.rl_open_hot);
        confirmDialog("确定开通VIP?");
        // A new account has no balance, so the first attempt fails, and the server keeps vip1 at
        // "0".
        waitForToast("余额不足");
        assertEquals("0", server.users.get(PHONE).vip1);

        // Once the server treats the account as paid, the same click and confirmation succeed.
        server.setPaid(PHONE, true);
        click(vip, R.id.rl_open_hot);
        confirmDialog("确定开通VIP?");
        waitForToast("开通会员成功");
        // After a successful change the label flips, and the next click on the same view turns VIP
        // off again.
        assertEquals("关闭VIP会员", text(vip, R.id.tv_open_hot_vip));
        assertEquals("1", server.users.get(PHONE).vip1);

        click(vip, R.id.rl_open_hot);
        confirmDialog("确定关闭VIP?");
        waitForToast("关闭会员成功");
        assertEquals("开启VIP会员", text(vip, R.id.tv_open_hot_vip));
        assertEquals("0", server.users.get(PHONE).vip1);
    }

    @Test
    public void lotteryDrawShowsPrizeUnderScratchLayerAndOpensShop() throws Exception {
        // VIP is set before login, so the lottery cell opens LotteryActivity directly instead of
        // the VIP question.
        server.addVerifiedUser(PHONE).vip1 = "1";
        NtsMainActivity main = login(PHONE);
        LotteryActivity lottery = fromGrid(main, 2, LotteryActivity.class);
        TextView card = (TextView) lottery.findViewById(R.id.rubbler);
        // The draw confirmation appears as the screen opens; confirming it starts the draw, and
        // the result text shows once the server answers.
        confirmDialog("确定使用一次抽奖机会吗？");
        waitFor("prize", () -> card.getText().toString().startsWith("恭喜您抽中"));
        Matcher m = Pattern.compile("恭喜您抽中(\\d+)金币").matcher(card.getText());
        assertTrue(m.matches());
        ApiServer.User u = server.users.get(PHONE);
        // The coin count in the prize text must equal the points the server credited, and one draw
        // leaves two chances.
        assertEquals(Integer.parseInt(m.group(1)), u.point);
        assertEquals(2, u.lotteryLeft);

        // The three touches stroke across the card's centre, from 60 px left of it to 60 px right
        // of it.
        int x = card.getWidth() / 2, y = card.getHeight() / 2;
        // Robolectric's record of the drawing: the grey layer over the card, then the stroke cleared on it.
        assertTrue(drawn(card).contains("draw color " + Color.GRAY));
        // Before any touch the drawing holds the grey layer but no path.
        assertFalse(drawn(card).contains("Path"));
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 60, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 60, y, 0));
        // The recorded path ends at the lift point. For a 200 × 100 card, x = 100 and y = 50, so
        // the text must contain "Point(160.0,50.0,LINE_TO)".
        assertTrue(drawn(card).contains("Point(" + (x + 60) + ".0," + y + ".0,LINE_TO)"));

        // The title bar's right button opens the same gold shop.
        click(lottery, R.id.base_right);
        assertShopOpened(lottery);
    }

    private GridView waitForGrid(NtsMainActivity main) throws InterruptedException {
        GridView grid = (GridView) main.findViewById(R.id.gridview_main);
        // The grid has no adapter until the main screen has filled it, so clicks before that would
        // find no cells.
        waitFor("home grid", () -> grid.getAdapter() != null);
        return grid;
    }

    private <T extends Activity> T fromGrid(NtsMainActivity main, int cell, Class<T> type) throws InterruptedException {
        waitForGrid(main).performItemClick(null, cell, cell);
        // Polls for the start because it can follow work that arrives later on the main looper.
        waitFor(type.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, type);
    }

    private void assertShopOpened(Activity from) {
        // The intent is only peeked here so that next can still consume it; both calls see the
        // same intent.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        AllWebViewActivity web = next(from, AllWebViewActivity.class);
        assertEquals("金币兑换", text(web, R.id.base_title));
        // The shop URL is built from the server domain, the account phone, the value of
        // app.usePostAgent() and a fixed aid of 7.
        assertEquals("http://" + server.domain() + "/userwap/shop/index/u/" + PHONE + "/p/1/mac/"
                + app.usePostAgent() + "/aid/7", intent.getStringExtra("url_key"));
    }

    /**
     * Checks the latest dialog's message and presses its positive button. It then idles the main
     * looper so the work that the button posted runs before the test continues.
     */
    private static void confirmDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view onto an off-screen bitmap and returns Robolectric's text log of the canvas
     * calls, which the lottery test searches.
     */
    private static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
