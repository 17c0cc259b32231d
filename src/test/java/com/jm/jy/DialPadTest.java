/*
 * Tests the dial pad in CallFragMent and the call-back screen against contacts and a call log held
 * in one in-memory SQLite database served by a ContentProvider. Before each test, seedDevice
 * registers that provider for both authorities and adds two contacts. The tests type digits on the
 * key grid, waiting past the pad's search throttle, and then check the number display, the
 * matching contact rows, the call dialogs and the call intents. The call-back test also checks the
 * server's call record and the states of the media players the app creates.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.fragment.CallFragMent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dial pad (second tab of the main screen) and the call-back call, with contacts and a call log on the device. */
public class DialPadTest extends AppHarness {

    /** The phone's contacts and call log (no such providers in Robolectric): one in-memory database. */
    public static class Device extends ContentProvider {
        /**
         * Static so that seedDevice and the provider instances that Robolectric creates use the
         * same database; each test replaces it.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        private static String table(Uri uri) {
            // Call log URIs go to the calls table; every other URI, both phone listing and phone
            // lookup, goes to phones.
            return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "phones";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For a lookup, the number is the last path segment and replaces the caller's
            // selection. It is compared with data1 after dashes and spaces are removed, so
            // "138-0013-8000" matches a lookup of "13800138000".
            if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
                selection = "replace(replace(data1, '-', ''), ' ', '') = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void seedDevice() {
        Device.db = SQLiteDatabase.create(null);
        // Numbers are stored with dashes or spaces, so the tests exercise number matching.
        // sort_key_alt holds the letter key that letter searches match against.
        Device.db.execSQL("create table phones (display_name text, data1 text, sort_key_alt text)");
        Device.db.execSQL("create table calls (_id integer primary key, number text, name text, type integer,"
                + " date integer, duration integer)");
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Device.class, CallLog.AUTHORITY);
        contact("张三", "138-0013-8000", "ZHANG 张 SAN 三");
        contact("李四", "139 0000 1111", "LI 李 SI 四");
    }

    private void contact(String name, String number, String sortKey) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        v.put("sort_key_alt", sortKey);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    private static CallFragMent callTab(NtsMainActivity main) {
        click(main, R.id.main_tab_call);
        // The tab switch is posted to the main looper, so the looper is idled before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CallFragMent) {
                return (CallFragMent) f;
            }
        }
        throw new AssertionError("no call tab");
    }

    private void type(CallFragMent pad, String digits) throws InterruptedException {
        GridView keys = pad.getView().findViewById(R.id.gv_dia);
        for (int n = 0; n < digits.length(); n++) {
            char c = digits.charAt(n);
            if (n == digits.length() - 1) {
                // The pad searches at most once per 300 ms (real time): the last digit searches.
                long t = System.currentTimeMillis();
                waitFor("search pause", () -> System.currentTimeMillis() - t > 320);
            }
            // Maps a character to a grid position: '1'–'9' give 0–8, '*' gives 9, '0' gives 10 and
            // '#' gives 11. For example, '3' gives 2.
            int i = c == '*' ? 9 : c == '0' ? 10 : c == '#' ? 11 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(i, null, keys), i, i);
        }
    }

    private static String text(CallFragMent pad, int id) {
        return ((TextView) pad.getView().findViewById(id)).getText().toString();
    }

    /** Waits until the contact list holds just the named contact. */
    private void waitForRow(ListView list, String name) throws InterruptedException {
        // Passes only when the list holds exactly one row and that row shows the given name.
        waitFor("row " + name, () -> list.getAdapter().getCount() == 1 && name.equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.tv_contact_name)).getText().toString()));
    }

    @Test
    public void padBuildsNumberAndSearchesContacts() throws Exception {
        NtsMainActivity main = login("13700000001");
        CallFragMent pad = callTab(main);
        assertEquals("简易通话", text(pad, R.id.tv_softname));
        View delete = pad.getView().findViewById(R.id.bt_delete);
        ListView contacts = pad.getView().findViewById(R.id.lv_contacts);
        type(pad, "13800138");
        // Eight typed digits are shown grouped as 3, 4 and the rest; delete removes the last digit
        // and a long press clears back to the app name.
        assertEquals("138 0013 8", text(pad, R.id.tv_softname));
        waitForRow(contacts, "张三");
        delete.performClick();
        assertEquals("138 0013", text(pad, R.id.tv_softname));
        delete.performLongClick();
        assertEquals("简易通话", text(pad, R.id.tv_softname));
        // The test expects 9426 to match the first contact's sort key, whose letters Z, H, A and N
        // sit on keys 9, 4, 2 and 6. It expects 57 to find the second contact through the initials
        // L and S.
        type(pad, "9426");
        waitForRow(contacts, "张三");
        delete.performLongClick();
        type(pad, "57");
        waitForRow(contacts, "李四");
        // Clicking the row starts the call screen with the contact's digits, without the spaces
        // stored in the contacts table.
        contacts.performItemClick(null, 0, 0);
        assertEquals("13900001111", shadowOf(main).getNextStartedActivity().getStringExtra("callnumber"));

        delete.performLongClick();
        ViewPager banner = (ViewPager) ((ViewGroup) pad.getView().findViewById(R.id.ad_view)).getChildAt(0);
        // After login the banner has one page, whose click opens the server's dial page.
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("http://" + server.domain() + "/wap/page/dial/1",
                shadowOf(main).getNextStartedActivity().getStringExtra("url_key"));
    }

    @Test
    public void padWorksBeforeLoginDataCame() throws Exception {
        // Reopened by the system after the app's process ended: no login data yet, and the
        // refresh is refused (no account saved).
        NtsMainActivity main = Robolectric.buildActivity(NtsMainActivity.class).setup().get();
        CallFragMent pad = callTab(main);
        type(pad, "139");
        waitForRow(pad.getView().findViewById(R.id.lv_contacts), "李四");
        pad.getView().findViewById(R.id.bt_call).performClick();
        // A short number without an area code brings up the landline and short-number warning
        // instead of a call.
        assertEquals("打固话，请加区号；打短号，请用本机打", dialog());
        ViewPager banner = (ViewPager) ((ViewGroup) pad.getView().findViewById(R.id.ad_view)).getChildAt(0);
        banner.getChildAt(0).performClick();
        // Without login data the banner click starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void quickDigitsSearchTheWholeNumber() throws Exception {
        CallFragMent pad = callTab(login("13700000004"));
        GridView keys = pad.getView().findViewById(R.id.gv_dia);
        // Positions 0, 2 and 8 are the digits 1, 3 and 9, clicked without waiting, so only the
        // throttle's delayed search can see all three.
        for (int i : new int[]{0, 2, 8}) {
            keys.performItemClick(keys.getAdapter().getView(i, null, keys), i, i);
        }
        // "1" searched at once; "139" when the 300 ms window ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForRow(pad.getView().findViewById(R.id.lv_contacts), "李四");
    }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void areaCodeRule() throws Exception {
        NtsMainActivity main = login("13700000002");
        CallFragMent pad = callTab(main);
        View call = pad.getView().findViewById(R.id.bt_call);
        // Seven digits without a leading zero need an area code. With none saved, the app asks,
        // and yes opens the settings screen.
        type(pad, "6543210");
        call.performClick();
        assertEquals("你还未设置区号，是否进入设置界面设置区号？", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoreSetttingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once "010" is saved, the same number is dialled with it in front, as 0106543210.
        app.getSpUtil().setCache("area_code", "010");
        call.performClick();
        assertEquals("0106543210", shadowOf(main).getNextStartedActivity().getStringExtra("callnumber"));

        pad.getView().findViewById(R.id.bt_delete).performLongClick();
        // A number that already starts with 0 is dialled as typed.
        type(pad, "075512345678");
        call.performClick();
        assertEquals("075512345678", shadowOf(main).getNextStartedActivity().getStringExtra("callnumber"));
        pad.getView().findViewById(R.id.bt_delete).performLongClick();
        // Five digits bring up the warning again, and no call screen starts.
        type(pad, "12345");
        call.performClick();
        assertEquals("打固话，请加区号；打短号，请用本机打", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Adds one call log row; duration stays empty.
     */
    private void call(String number, String name, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", name);
        v.put("type", type);
        v.put("date", date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private static int icon(View row) {
        // The resource id the row's icon drawable was created from, compared with the expected
        // call-type icon.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callLogRowIsCalledBack() throws Exception {
        long now = System.currentTimeMillis();
        // The incoming call is two hours old and the missed call one hour old, so the missed call
        // is newest and must be the first row.
        call("13800138000", "张三", CallLog.Calls.INCOMING_TYPE, now - 7200000);
        call("13911112222", null, CallLog.Calls.MISSED_TYPE, now - 3600000);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer in creation order, so players.get(0) belongs to
        // the first call screen and get(1) to the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // as on a device, a call in the wrong state throws
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        NtsMainActivity main = login("13700000003");
        CallFragMent pad = callTab(main);
        callTab(main);
        ListView log = pad.getView().findViewById(R.id.lv_record);
        assertTrue(log.isShown());
        waitFor("call log", () -> log.getAdapter() != null && log.getAdapter().getCount() == 2);
        View newest = log.getAdapter().getView(0, null, log);
        assertEquals("13911112222", ((TextView) newest.findViewById(R.id.phone)).getText().toString());
        // A call with no stored name is shown as 未知.
        assertEquals("未知", ((TextView) newest.findViewById(R.id.nickname)).getText().toString());
        assertEquals(R.drawable.call_missing, icon(newest));
        assertEquals(R.drawable.call_coming, icon(log.getAdapter().getView(1, null, log)));

        // Row 1 is the older, incoming call from the named contact.
        log.performItemClick(null, 1, 1);
        CallBackActivity unpaid = next(main, CallBackActivity.class);
        assertEquals("张三", ((TextView) unpaid.findViewById(R.id.callname)).getText().toString());
        assertEquals("13800138000", ((TextView) unpaid.findViewById(R.id.tv_call_phonenumber)).getText().toString());
        // Even when the account cannot pay, the app writes exactly one outgoing (type 2) log row
        // for the called number.
        waitFor("余额不足", () -> "余额不足".equals(((TextView) unpaid.findViewById(R.id.tv_call_end)).getText().toString()));
        Cursor out = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type = 2", null, null);
        assertTrue(out.moveToFirst());
        assertEquals("13800138000", out.getString(out.getColumnIndex("number")));
        assertEquals(1, out.getCount());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
        click(unpaid, R.id.bt_call_end);
        assertTrue(unpaid.isFinishing());
        // Pause is driven by hand because finish alone does not move the activity through its
        // lifecycle here; the player reaches END only after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(unpaid);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // The paid run needs the tone file at the path the test writes, taken from the server's
        // files. It also needs a media entry with a 500 ms duration so the shadow player can
        // prepare and start it.
        server.setPaid("13700000003", true);
        File tone = new File(Environment.getExternalStorageDirectory(), "NtsDownloads/callback_tone.wav");
        tone.getParentFile().mkdirs();
        Files.write(tone.toPath(), server.files.get("/files/tones/callback_tone.wav"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        log.performItemClick(null, 1, 1);
        CallBackActivity paid = next(main, CallBackActivity.class);
        waitFor("呼叫成功", () -> "呼叫成功，请注意接听来电。".equals(((TextView) paid.findViewById(R.id.tv_call_end)).getText().toString()));
        // A successful call is recorded by the server with the called number, and the second
        // screen's player is left started.
        assertEquals("13800138000", server.calls.get(0).get("callnum"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
