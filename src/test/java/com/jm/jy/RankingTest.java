/*
 * Covers the friends ranking, the contact card, and three row adapters along with a place-list
 * JSON parser. `loginWithFriend` creates three verified accounts with gift counts 7, 9 and 5,
 * lists only the friend's `hx_id` among the IM contacts, and logs in as `ME`. It keeps `friend`
 * and `other` in fields for the assertions. The ranking screen opens from drawer entry 1, and a
 * tapped row acts by relation: own row, contact or stranger. Friend requests are checked through
 * the requests the contact manager records.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.CardInfoActivity;
import com.jm.jy.actvity.FriendRankingActivity;
import com.jm.jy.adapter.GiftAdapter;
import com.jm.jy.adapter.OnlineFriendAdapter;
import com.jm.jy.adapter.SerachFriendAdapter;
import com.jm.jy.bean.FriendsOnLineBean;
import com.jm.jy.bean.GetHxIdBean;
import com.jm.jy.bean.LoadGiftsBean;
import com.jm.jy.utils.POIJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

import server.ApiServer;

public class RankingTest extends AppHarness {

    private static final String ME = "13900000001", FRIEND = "13900000002", OTHER = "13900000003";
    private ApiServer.User friend, other;

    /** Me, a contact (in the IM stand-in's contacts) and a stranger on the server; logs me in. */
    private NtsMainActivity loginWithFriend() throws InterruptedException {
        // The gift count is the ranking index: the friend's 9 puts them first.
        server.addVerifiedUser(ME).gifts = 7;
        friend = server.addVerifiedUser(FRIEND);
        friend.gifts = 9;
        friend.sex = "1";
        friend.birthday = "1990-05-01";
        friend.sign = "天天开心";
        other = server.addVerifiedUser(OTHER);
        other.gifts = 5;
        EMContactManager im = EMContactManager.getInstance();
        // The contact manager is a singleton whose lists outlive a test, so both lists are emptied
        // before this test's contact is added.
        im.contactUserNames.clear();
        im.contactRequests.clear();
        im.contactUserNames.add(friend.hx_id);
        return login(ME);
    }

    private FriendRankingActivity openRanking(NtsMainActivity main) throws InterruptedException {
        ((ListView) main.findViewById(R.id.main_drawer_list)).performItemClick(null, 1, 1);
        FriendRankingActivity rank = next(main, FriendRankingActivity.class);
        ListView list = (ListView) rank.findViewById(R.id.content_view);
        // The ranking loads in the background, and the list must have rows before a test reads
        // them.
        waitFor("ranking", () -> list.getAdapter().getCount() > 0);
        assertTrue(list.isShown());
        return rank;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static int imageRes(View row, int id) {
        // The drawable resource id, taken from the shadow, shows which sex icon a row bound.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void confirmAddFriend(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(message);
        dialog.findViewById(R.id.tv_mydialog_confirm).performClick();
    }

    private boolean requested(String hxId, String message) throws InterruptedException {
        // Waits for the first recorded request, then compares its target and message.
        waitFor("friend request", () -> !EMContactManager.getInstance().contactRequests.isEmpty());
        String[] request = EMContactManager.getInstance().contactRequests.get(0);
        return Arrays.equals(new String[]{hxId, message}, request);
    }

    @Test
    public void rankingListsTopTwentyAndTapsByRelation() throws Exception {
        // Twenty more accounts make 23 in all, so the list has to cap at 20.
        for (int i = 10; i < 30; i++) {
            server.addVerifiedUser("139000000" + i);
        }
        FriendRankingActivity rank = openRanking(loginWithFriend());
        ListView list = (ListView) rank.findViewById(R.id.content_view);
        Adapter adapter = list.getAdapter();
        assertEquals(20, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("1", text(first, R.id.button).getText().toString());
        assertEquals(friend.name, text(first, R.id.name).getText().toString());
        // The name of a top-three row is drawn red.
        assertEquals(Color.RED, text(first, R.id.name).getCurrentTextColor());
        assertEquals(R.drawable.girl, imageRes(first, R.id.image_sex));
        // The age is the current year minus the birth year.
        assertEquals((LocalDate.now().getYear() - 1990) + "岁", text(first, R.id.age).getText().toString());
        assertEquals("天天开心", text(first, R.id.sign).getText().toString());
        assertEquals("收礼指数:9", text(first, R.id.text_code).getText().toString());
        // The fourth row, bound into a recycled top-three row, is not marked.
        View fourth = adapter.getView(3, adapter.getView(2, null, list), list);
        assertEquals("4", text(fourth, R.id.button).getText().toString());
        assertNotEquals(Color.RED, text(fourth, R.id.name).getCurrentTextColor());
        assertEquals(R.drawable.man, imageRes(fourth, R.id.image_sex));

        // Row 1 is the logged-in user's own entry: tapping it only shows a toast and starts
        // nothing.
        list.performItemClick(null, 1, 1);
        waitForToast("恭喜你上榜");
        assertNull(shadowOf(rank).getNextStartedActivity());

        // A contact's row opens the card with its phone and name.
        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(rank).getNextStartedActivity();
        assertEquals(CardInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(FRIEND, card.getStringExtra("phone_number"));
        assertEquals(friend.name, card.getStringExtra("phone_name"));

        // Row 2 is the stranger, whose tap asks for an add-friend message.
        list.performItemClick(null, 2, 2);
        confirmAddFriend("我是你的朋友");
        assertTrue(requested(other.hx_id, "我是你的朋友"));
        waitFor("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardShowsProfileOfContactsAndOnlyCallOtherwise() throws Exception {
        NtsMainActivity main = loginWithFriend();
        // The card looks the number up in the IM info map, so the map must hold the friend before
        // the card opens.
        waitFor("im info", () -> app.getPhone_hximinfo().containsKey(FRIEND));
        FriendRankingActivity rank = openRanking(main);
        ((ListView) rank.findViewById(R.id.content_view)).performItemClick(null, 0, 0);
        CardInfoActivity card = next(rank, CardInfoActivity.class);
        assertEquals(friend.name, ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(card.findViewById(R.id.lin_call).isShown());
        ListView rows = (ListView) card.findViewById(R.id.listview);
        // The four rows are phone, birthday, constellation and sign.
        assertEquals(4, rows.getAdapter().getCount());
        String[] values = {FRIEND, "1990-05-01", friend.constellation, "天天开心"};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], text(rows.getAdapter().getView(i, null, rows), R.id.tv_card_value).getText().toString());
        }
        // Both the message and gift buttons open a chat with the friend's `hx_id`.
        for (int id : new int[]{R.id.bt_message, R.id.bt_gift}) {
            click(card, id);
            ChatActivity chat = next(card, ChatActivity.class);
            assertEquals(friend.hx_id, ((TextView) chat.findViewById(R.id.stub_chat_user)).getText().toString());
        }
        click(card, R.id.base_right);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("举报成功");
        assertEquals("恶意骚扰", server.reports.get(0).get("cause"));
        assertEquals(friend.imid, server.reports.get(0).get("against_userid"));

        // A number outside the IM map: only the call row, a local number gets the saved area code.
        app.getSpUtil().setCache("area_code", "010");
        Intent intent = new Intent(app, CardInfoActivity.class)
                .putExtra("phone_number", "12345678").putExtra("phone_name", "张三");
        CardInfoActivity plain = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        assertFalse(plain.findViewById(R.id.listview).isShown());
        assertFalse(plain.findViewById(R.id.ll_friend).isShown());
        assertFalse(plain.findViewById(R.id.base_right).isShown());
        click(plain, R.id.lin_call);
        Intent call = shadowOf(plain).getNextStartedActivity();
        assertEquals(CallBackActivity.class.getName(), call.getComponent().getClassName());
        // The saved area code "010" is put before "12345678".
        assertEquals("01012345678", call.getStringExtra("callnumber"));
    }

    @Test
    public void rowAdaptersBindTheirBeansAndPoiJsonParses() throws Exception {
        NtsMainActivity main = loginWithFriend();
        // A parent for building adapter views outside any screen.
        ListView parent = new ListView(main);

        LoadGiftsBean gift = new LoadGiftsBean();
        gift.name = "玫瑰";
        gift.price = "10";
        GiftAdapter gifts = new GiftAdapter(main, new GridView(main), Arrays.asList(gift));
        gifts.setSeclection(0);
        View cell = gifts.getView(0, null, parent);
        assertEquals("玫瑰", text(cell, R.id.text_gift).getText().toString());
        assertEquals("10", text(cell, R.id.text_gold).getText().toString());

        FriendsOnLineBean online = new FriendsOnLineBean();
        online.name = "小红";
        online.age = "20";
        online.sign = "你好";
        online.sex = "1";
        OnlineFriendAdapter<FriendsOnLineBean> onlineAdapter = new OnlineFriendAdapter<>(main);
        onlineAdapter.setList(Arrays.asList(online));
        View row = onlineAdapter.getView(0, null, parent);
        assertEquals("小红", text(row, R.id.tv_friends_nickname).getText().toString());
        assertEquals("20岁", text(row, R.id.tv_friends_age).getText().toString());
        assertEquals("你好", text(row, R.id.tv_friends_sign).getText().toString());
        assertEquals(R.drawable.girl, imageRes(row, R.id.img_friends_sex));

        SerachFriendAdapter<GetHxIdBean> search = new SerachFriendAdapter<>(main);
        String[][] found = {{ME, "我", "jy" + ME}, {FRIEND, "好友", friend.hx_id}, {OTHER, "路人", other.hx_id}};
        for (String[] f : found) {
            GetHxIdBean bean = new GetHxIdBean();
            bean.acctname = f[0];
            bean.name = f[1];
            bean.hx_id = f[2];
            // `setList` is called once per bean, and positions 0 to 2 below all resolve, so each
            // call adds to the list.
            search.setList(Arrays.asList(bean));
        }
        View self = search.getView(0, null, parent), known = search.getView(1, null, parent),
                stranger = search.getView(2, null, parent);
        assertEquals("我(自己)", text(self, R.id.search_name).getText().toString());
        // The number is masked: its last four digits are replaced with asterisks.
        assertEquals("1390000****", text(self, R.id.search_number).getText().toString());
        assertEquals(View.GONE, self.findViewById(R.id.addfriend).getVisibility());
        assertEquals("好友(此用户已是你的好友)", text(known, R.id.search_name).getText().toString());
        assertEquals(View.GONE, known.findViewById(R.id.addfriend).getVisibility());
        assertEquals("路人", text(stranger, R.id.search_name).getText().toString());
        // Bound into the recycled row of my own account, the stranger can still be added.
        assertEquals(View.VISIBLE, search.getView(2, self, parent).findViewById(R.id.addfriend).getVisibility());
        stranger.findViewById(R.id.addfriend).performClick();
        confirmAddFriend("加个好友");
        assertTrue(requested(other.hx_id, "加个好友"));

        POIJson poi = new POIJson();
        // Each entry of the `p` array gives a name and a distance. The distance is read as a
        // double, 12.5.
        poi.getData("{\"p\":[{\"dis\":12.5,\"name\":\"公园\"},{\"dis\":300,\"name\":\"车站\"}]}");
        assertEquals(2, poi.list.size());
        assertEquals("车站", poi.list.get(1).name);
        assertEquals(12.5, poi.list.get(0).distance, 0);
    }
}
