/*
 * Exercises the posts feed end to end against an in-process API server: the paged list, pull
 * errors, writing a post with photos, a place and a visibility choice, row actions, and the
 * details screen with its comments. Helpers write posts straight into `server.posts` and then log
 * in and open the screen, so every seed must happen before `openPosts`, because the list loads
 * when the screen opens. Views are driven through adapter clicks or synthetic `MotionEvent`s, and
 * the main looper is idled where clicks are posted. Each test checks both the rows shown and the
 * state the server stored.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.jy.actvity.FriendDetailsActivity;
import com.jm.jy.actvity.FriendDynamicActivity;
import com.jm.jy.actvity.FriendWriteDynamicActivity;
import com.jm.jy.actvity.ImageBrowserActivity;
import com.jm.jy.actvity.NearLocationActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.ApiServer;

public class PostsTest extends AppHarness {

    /** A post of the given account, stored on the server as the app would have sent it. */
    private ApiServer.Post seed(int id, String who, String msg) {
        // Only these fields are filled, so seeded posts have no place, coordinates or files unless
        // a test adds them.
        ApiServer.Post q = new ApiServer.Post();
        q.id = id;
        q.username = who;
        q.msg = msg;
        q.location = q.lag = q.lng = "";
        q.powercode = "0";
        // The creation time rises with the id: id 25 is 24 seconds newer than id 1. The
        // newest-first order asserted by the tests follows from this.
        q.created = System.currentTimeMillis() / 1000 - 1000 + id;
        server.posts.put(id, q);
        return q;
    }

    /** Logs in and opens the posts screen from the main screen's find drawer. */
    private FriendDynamicActivity openPosts(String phone) throws Exception {
        NtsMainActivity main = login(phone);
        // Drawer entry 0 opens the posts screen. `openPosts` relies on that.
        tap((ListView) main.findViewById(R.id.main_drawer_list), 0);
        return next(main, FriendDynamicActivity.class);
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh view from the adapter with no recycled view, so any position can be read,
        // even one the list has not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(AdapterView<?> list, int position) {
        // The position doubles as the row id, so an item-click listener sees the same value for
        // both.
        list.performItemClick(row(list, position), position, position);
    }

    private static String msgAt(ListView list, int position) {
        return text(row(list, position), R.id.friend_msg);
    }

    /** A finger drag over the view by dy pixels, in steps, as the user pulls the list. */
    private void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 50 : view.getHeight() - 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of `dy/10` each: a 400 px pull advances 40 px at a time, 10 ms apart.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts at the final offset, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A finger tap on the middle of the row the list shows at the position. */
    private static void press(ListView list, int position) {
        // Uses the laid-out child rather than a fresh adapter view, because the touch coordinates
        // must land on where the row really sits inside the list.
        View row = shown(list, position);
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling for a second runs the click the list posts on touch-up, and anything that click
        // schedules, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listLoadsTenPullsNewerAndOlderAndOpensDetails() throws Exception {
        server.addVerifiedUser("13800000002");
        // Twenty-five posts, ids 1 to 25, more than two pages of ten.
        for (int i = 1; i <= 25; i++) {
            seed(i, "13800000002", "说说" + i);
        }
        FriendDynamicActivity posts = openPosts("13800000001");
        ListView list = (ListView) posts.findViewById(R.id.content_view);
        waitFor("first page", () -> list.getCount() == 10);
        // The first page runs newest first, from id 25 down to id 16.
        assertEquals("说说25", msgAt(list, 0));
        assertEquals("说说16", msgAt(list, 9));

        // Posts newer than the loaded top, which only a pull-down should fetch.
        seed(26, "13800000002", "说说26");
        seed(27, "13800000002", "说说27");
        View ptrl = posts.findViewById(R.id.refresh_view);
        drag(ptrl, 400);
        waitFor("newer posts", () -> list.getCount() == 12);
        assertEquals("说说27", msgAt(list, 0));

        // The list must be scrolled to its end before a pull-up asks for older posts.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(ptrl, -400);
        // 12 rows plus an older page of 10 gives 22. The last row is id 6, because ids 15 to 6
        // follow id 16.
        waitFor("older posts", () -> list.getCount() == 22);
        assertEquals("说说6", msgAt(list, 21));

        // Row 1 holds post 26, since post 27 sits at row 0.
        tap(list, 1);
        FriendDetailsActivity details = next(posts, FriendDetailsActivity.class);
        assertEquals("说说26", text(details, R.id.friend_msg));
    }

    @Test
    public void listErrorEndsProgressAndPull() throws Exception {
        NtsMainActivity main = login("13800000001");
        // Unverifying the account after login makes the server refuse the list request that
        // opening the screen sends.
        server.users.get("13800000001").verified = false;
        tap((ListView) main.findViewById(R.id.main_drawer_list), 0);
        FriendDynamicActivity posts = next(main, FriendDynamicActivity.class);
        // The progress overlay must be hidden even when the load failed.
        waitFor("progress gone", () -> !posts.findViewById(R.id.relative_progress).isShown());
        ViewGroup ptrl = posts.findViewById(R.id.refresh_view);
        drag(ptrl, 400);
        // Child 0 of the pull layout is its header, whose text reports how the refresh ended.
        waitFor("refresh failed", () -> "刷新失败".equals(((TextView) ptrl.getChildAt(0)).getText().toString()));
    }

    /** The photo picker's answer: n picks of a picture written to the device's storage. */
    private static Intent photos(int n) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg");
        // Creates `DCIM` first so the file can be opened for writing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoModel> photos = new ArrayList<>();
        // Every pick points at the same 40x30 JPEG, so n picks cost one file.
        for (int i = 0; i < n; i++) {
            photos.add(new PhotoModel(f.getPath()));
        }
        return new Intent().putExtra("photos", photos);
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row as the list shows it. */
    private static View shown(ListView list, int position) {
        // Idles first so the adapter's rows are laid out before a child is read. A position
        // scrolled off screen gives an out-of-range child index.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void writesAndPublishesAPostWithAPhotoAndAPlace() throws Exception {
        server.addVerifiedUser("13800000002");
        seed(1, "13800000002", "旧说说");
        FriendDynamicActivity posts = openPosts("13800000001");
        ListView list = (ListView) posts.findViewById(R.id.content_view);
        waitFor("list", () -> list.getCount() == 1);
        ViewGroup ptrl = posts.findViewById(R.id.refresh_view);
        // With one post there is nothing older, and the pull-up footer (child 1) still reports
        // success.
        drag(ptrl, -400);
        waitFor("no older posts", () -> "加载成功".equals(((TextView) ptrl.getChildAt(1)).getText().toString()));
        click(posts, R.id.base_right);
        // Peeked, not taken, so `next` can still open the write screen. Its result is later
        // delivered against this request.
        Intent writing = shadowOf(posts).peekNextStartedActivity();
        FriendWriteDynamicActivity write = next(posts, FriendWriteDynamicActivity.class);
        ((EditText) write.findViewById(R.id.editTextMsg)).setText("今天天气好");

        GridView grid = (GridView) write.findViewById(R.id.gv_photo);
        // In an empty grid, cell 0 opens the photo picker.
        tap(grid, 0);
        Intent pick = shadowOf(write).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, photos(9));
        // Nine photos make ten cells. The cell after the ninth photo hides its image, as checked
        // next.
        assertEquals(10, grid.getCount());
        assertEquals(View.GONE, row(grid, 9).findViewById(R.id.item_photo_image).getVisibility());
        // Deleting one photo leaves eight, so cell 8 becomes the add cell again, with its image
        // visible.
        row(grid, 0).findViewById(R.id.delet_img_delete).performClick();
        assertEquals(View.VISIBLE, row(grid, 8).findViewById(R.id.item_photo_image).getVisibility());
        tap(grid, 8);
        pick = shadowOf(write).getNextStartedActivity();
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, photos(1));
        // The new pick replaces the earlier selection: one photo plus the add cell gives 2.
        assertEquals(2, grid.getCount());

        Location here = new Location("gps");
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        // The location must be simulated before the place screen opens, because that screen reads
        // it. The latitude 31.25 is checked on the stored post.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(write, R.id.layout_insert_location);
        Intent locating = shadowOf(write).peekNextStartedActivity();
        NearLocationActivity near = next(write, NearLocationActivity.class);
        ((EditText) near.findViewById(R.id.near_location_name)).setText("人民广场");
        click(near, R.id.base_right);
        // Delivers the place screen's result against the request peeked above.
        shadowOf(write).receiveResult(locating, Activity.RESULT_OK, shadowOf(near).getResultIntent());
        assertEquals("人民广场", text(write, R.id.tv_inset_location));

        click(write, R.id.layout_authority);
        // Item 1 of the visibility dialog is stored on the post as powercode "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("仅好友可见", text(write, R.id.tv_authority));

        click(write, R.id.base_right);
        assertTrue(write.isFinishing());
        // Hands the write screen's result to the list screen, which reloads and shows the new
        // post.
        shadowOf(posts).receiveResult(writing, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        waitFor("the new post in the list", () -> list.getCount() == 2);
        // The new post takes id 2, after the seeded id 1.
        ApiServer.Post q = server.posts.get(2);
        assertEquals("今天天气好", q.msg);
        assertEquals("人民广场", q.location);
        assertEquals("31.25", q.lag);
        assertEquals("1", q.powercode);
        // The first uploaded photo must reach the server's file store with some bytes.
        assertTrue(server.files.get(q.files.get(0)).length > 0);
        View row = shown(list, 0);
        assertEquals("今天天气好", text(row, R.id.friend_msg));
        assertEquals("人民广场", text(row, R.id.friend_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.only_one_image).getVisibility());

        // A second post with text only: it is stored as id 3 with no files.
        click(posts, R.id.base_right);
        writing = shadowOf(posts).peekNextStartedActivity();
        write = next(posts, FriendWriteDynamicActivity.class);
        ((EditText) write.findViewById(R.id.editTextMsg)).setText("只有文字");
        click(write, R.id.base_right);
        shadowOf(posts).receiveResult(writing, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        waitFor("the text-only post in the list", () -> list.getCount() == 3);
        assertEquals("只有文字", server.posts.get(3).msg);
        assertTrue(server.posts.get(3).files.isEmpty());
    }

    /** Clicks an action of the row's popup; returns its label. */
    private String popupAction(int index) {
        // Reads the action row from the latest popup window the app showed. Index 0 is the praise
        // toggle and index 1 is comment.
        ViewGroup actions = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_title_popup);
        TextView action = (TextView) actions.getChildAt(index);
        action.performClick();
        return action.getText().toString();
    }

    @Test
    public void rowPraisesCancelsCommentsOpensImagesAndDeletesOwnPost() throws Exception {
        server.addVerifiedUser("13800000001");
        server.addVerifiedUser("13800000002");
        // Three images on the friend's post, so the row shows an image grid.
        ApiServer.Post other = seed(1, "13800000002", "朋友的说说");
        for (int i = 1; i <= 3; i++) {
            other.files.add("/files/qzone/1_" + i + ".jpg");
        }
        // The own post is newer (id 2), so it is row 0 and the friend's post is row 1.
        seed(2, "13800000001", "我的说说");
        FriendDynamicActivity posts = openPosts("13800000001");
        ListView list = (ListView) posts.findViewById(R.id.content_view);
        waitFor("list", () -> list.getCount() == 2);
        // The delete control shows only on the logged-in user's own post.
        assertEquals(View.VISIBLE, shown(list, 0).findViewById(R.id.friend_delete).getVisibility());
        assertEquals(View.GONE, shown(list, 1).findViewById(R.id.friend_delete).getVisibility());

        shown(list, 1).findViewById(R.id.lin_pop).performClick();
        assertEquals("点赞", popupAction(0));
        // The count changes in the row at once, before the server has stored the praise.
        assertEquals("1人赞", text(shown(list, 1), R.id.friend_parise));
        waitFor("praise stored", () -> other.praises.contains("13800000001"));
        shown(list, 1).findViewById(R.id.lin_pop).performClick();
        // The same action now offers to take the praise back.
        assertEquals("取消赞", popupAction(0));
        assertEquals("0人赞", text(shown(list, 1), R.id.friend_parise));
        waitFor("praise taken back", () -> other.praises.isEmpty());
        shown(list, 1).findViewById(R.id.lin_pop).performClick();
        assertEquals("评论", popupAction(1));
        Intent details = shadowOf(posts).getNextStartedActivity();
        assertEquals(FriendDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details request carries the post id as a string.
        assertEquals("1", details.getStringExtra("zone_id"));
        // The started intent was consumed above, so the details screen is built directly from it.
        FriendDetailsActivity reporting = Robolectric.buildActivity(FriendDetailsActivity.class, details).setup().get();
        click(reporting, R.id.base_right);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("举报成功");
        // A report is filed against the post author's `imid`.
        assertEquals(server.users.get("13800000002").imid, server.reports.get(0).get("against_userid"));

        GridView images = (GridView) shown(list, 1).findViewById(R.id.gv_images);
        // Tapping the third image opens the browser at page 2.
        tap(images, 2);
        ImageBrowserActivity browser = next(posts, ImageBrowserActivity.class);
        assertEquals(2, ((ViewPager) browser.findViewById(R.id.image_browser_pager)).getCurrentItem());

        shown(list, 0).findViewById(R.id.friend_delete).performClick();
        waitForToast("删除成功");
        assertFalse(server.posts.containsKey(2));
        assertEquals(1, list.getCount());
    }

    @Test
    public void twoQuickDeletesRemoveTheTwoPostsClicked() throws Exception {
        server.addVerifiedUser("13800000001");
        for (int i = 1; i <= 3; i++) {
            seed(i, "13800000001", "我的" + i);
        }
        ListView list = (ListView) openPosts("13800000001").findViewById(R.id.content_view);
        waitFor("list", () -> list.getCount() == 3);
        // Both row views are taken before any click, because the first deletion changes the rows
        // the list lays out.
        View first = shown(list, 0), second = shown(list, 1);
        first.findViewById(R.id.friend_delete).performClick();
        second.findViewById(R.id.friend_delete).performClick();
        // Ids 3 and 2 sit at rows 0 and 1, so post 1 is the only one left.
        waitFor("both answers", () -> server.posts.size() == 1 && list.getCount() == 1);
        assertEquals("我的1", msgAt(list, 0));
    }

    private static void commentDialog(String msg) {
        // Fills and confirms the latest dialog, the one a comment or reply action opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(msg);
        dialog.findViewById(R.id.tv_mydialog_confirm).performClick();
    }

    @Test
    public void detailsShowPostPraisesCommentsAndTakeCommentReplyPraiseShareReport() throws Exception {
        server.addVerifiedUser("13800000001");
        server.addVerifiedUser("13800000002");
        ApiServer.User third = server.addVerifiedUser("13800000003");
        ApiServer.Post q = seed(1, "13800000002", "详情说说");
        q.praises.add("13800000003");
        ApiServer.Comment c = new ApiServer.Comment();
        c.id = 1;
        c.username = "13800000003";
        // A target of "0" with an empty name is a plain comment. The new top-level comment below
        // is stored the same way.
        c.targetId = "0";
        c.targetName = "";
        c.msg = "沙发";
        c.created = q.created;
        q.comments.add(c);
        FriendDynamicActivity posts = openPosts("13800000001");
        ListView list = (ListView) posts.findViewById(R.id.content_view);
        waitFor("list", () -> list.getCount() == 1);
        tap(list, 0);
        FriendDetailsActivity details = next(posts, FriendDetailsActivity.class);
        ListView comments = (ListView) details.findViewById(R.id.content_view);
        // Two rows: the post header at row 0, then the seeded comment.
        waitFor("comments", () -> comments.getCount() == 2);
        assertEquals("详情说说", text(details, R.id.friend_msg));
        assertEquals("用户0003、", text(details, R.id.tv_praise));
        assertEquals("1", text(details, R.id.tv_praise_num));
        assertEquals("沙发", text(row(comments, 1), R.id.comment_msg));
        press(comments, 0); // the post header: no comment to answer

        // Each click toggles the praise: 1 becomes 2, then goes back to 1.
        click(details, R.id.relative_praise);
        assertEquals("2", text(details, R.id.tv_praise_num));
        click(details, R.id.relative_praise);
        assertEquals("1", text(details, R.id.tv_praise_num));

        click(details, R.id.relative_comment);
        commentDialog("写得好");
        waitFor("comment shown", () -> comments.getCount() == 3);
        assertEquals("写得好", text(row(comments, 2), R.id.comment_msg));
        assertEquals("0", q.comments.get(1).targetId);

        // Pressing a comment row answers that comment, so the reply carries its author's name and
        // `imid` as its target.
        press(comments, 1);
        commentDialog("谢谢");
        waitFor("reply shown", () -> comments.getCount() == 4);
        assertEquals("回复@用户0003:谢谢", text(row(comments, 3), R.id.comment_msg));
        assertEquals("用户0003", q.comments.get(2).targetName);
        assertEquals(third.imid, q.comments.get(2).targetId);

        // The share action only shows a message dialog.
        click(details, R.id.relative_share);
        assertEquals("暂时关闭此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(details, R.id.base_right);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("举报成功");
        assertEquals("恶意骚扰", server.reports.get(0).get("cause"));

        synchronized (server) { // the server answers the details' load only after the comment
            tap(list, 0);
            // The comment is sent from a second details screen while the server's monitor is held.
            click(next(posts, FriendDetailsActivity.class), R.id.relative_comment);
            commentDialog("抢先");
        }
        // Two comments added above plus the seeded one plus this one make 4.
        waitFor("comment sent before the load", () -> q.comments.size() == 4);
    }
}
