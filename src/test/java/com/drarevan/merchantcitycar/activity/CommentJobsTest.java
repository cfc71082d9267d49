/*
 * Drives the comment screens against the fake backend: a product's comments reached from the main
 * screen's brand grid, and the shop's own comments reached from the store tab. Each screen has
 * three tabs (all, low score, with pictures), each holding a paged list whose footer loads the
 * next page. Tests seed or alter the backend's JSON while holding its lock, then read the counts,
 * rows and paging state once the replies have landed. One test holds that lock across recreating
 * and destroying a screen, so that failing replies reach a closed activity. Another test opens the
 * picture viewer from a thumbnail and swipes it.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.view.ViewFlow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A product's comments, the shop's own comments, and the picture viewer. */
public class CommentJobsTest extends AppTest {

    /** Taps the footer "点击加载更多", waits for n comments, and checks that paging has ended. */
    private static void loadMoreToTheEnd(Activity a, int id, int n) {
        ListView lv = (ListView) a.findViewById(id);
        // The footer is the list's last row, which is why the index is the count minus one rather
        // than the number of comments.
        View footer = row(lv, lv.getCount() - 1);
        TextView tips = (TextView) footer.findViewById(R.id.auto_listview_footer_tips);
        assertEquals("点击加载更多", tips.getText().toString());
        footer.performClick();
        // The single tap must bring in everything left. For example, 14 comments are a first page
        // of 10 plus 4, so one more page is enough.
        rows(a, id, n);
        // Once the last page is in, the same footer view shows the end text and hides its spinner.
        assertEquals("没有更多数据", tips.getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.auto_listview_footer_progress).getVisibility());
    }

    /**
     * Only the "all" label is polled, because the counts arrive by network reply. The other two
     * are read right after it, so the test relies on all three being set by the time the first one
     * matches.
     */
    private static void tabs(Activity a, String all, String low, String pic) {
        later(() -> text(a, R.id.shop_allcomments_num).equals(all));
        assertEquals(low, text(a, R.id.shop_lowcomments_num));
        assertEquals(pic, text(a, R.id.shop_commentspic_num));
    }

    /** How many views with this id the screen holds, hidden ones too. */
    static int views(View root, int id) {
        // The root counts itself before its children, so a plain view returns 0 or 1. Anything
        // above 1 means the id appears twice in the tree.
        int n = root.getId() == id ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += views(((ViewGroup) root).getChildAt(i), id);
        }
        return n;
    }

    /** Lets the main thread run what the network threads post for a second, as when replies land late. */
    static void aSecondPasses() {
        // Measures wall-clock time, not the looper's clock, because the replies come from real
        // threads. idleUntil keeps running main-thread work until the second is up.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void productCommentsCountTabsListAndLoadMore() {
        // Adds 10 comments to the 4 already there, giving 14 in all. The even i (0, 2, 4, 6, 8)
        // score 2, so the low tab shows 5. All 10 carry a picture, which with the one existing
        // picture comment gives the picture tab 11.
        synchronized (backend) { // ten older comments with pictures, every other one a low score
            JsonArray comments = backend.state.getAsJsonArray("brands").get(0).getAsJsonObject().getAsJsonArray("comments");
            for (int i = 0; i < 10; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("userid", "n" + i);
                c.addProperty("nickname", "门店" + i);
                c.addProperty("icon", "n" + i + ".png");
                c.addProperty("score", i % 2 == 0 ? 2 : 5);
                // These timestamps are fixed in the past, whereas the seeded comments are dated
                // relative to today, so the new ones sort after the seeded ones.
                c.addProperty("createtime", String.format("2020-01-%02d 09:00", i + 1));
                c.addProperty("content", "评价" + i);
                c.addProperty("img", "pn" + i + ".jpg");
                comments.add(c);
            }
        }
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        ShopDetailsActivity d = product(main, brandGrid(main), 0);
        tabs(d, "全部（14)", "低分（5)", "图片（11)");

        ListView all = rows(d, R.id.shopallcomm_listview, 10);
        // Row 0 is the newest seeded comment, two days old, which carries one picture.
        assertEquals("快修店张师傅", cell(all, 0, R.id.shopcomm_username));
        assertEquals("5分", cell(all, 0, R.id.show_rating));
        assertEquals(5f, ((RatingBar) row(all, 0).findViewById(R.id.rat_bar_all)).getRating(), 0);
        assertEquals("轮胎静音效果很好", cell(all, 0, R.id.allcoment_contect));
        assertEquals(LocalDate.now().minusDays(2) + " 11:00", cell(all, 0, R.id.shop_time));
        assertEquals(1, ((ViewGroup) row(all, 0).findViewById(R.id.shoapallcomm_img_nine_layout)).getChildCount());
        // 14 comments come in as a page of 10 plus a page of 4.
        loadMoreToTheEnd(d, R.id.shopallcomm_listview, 14);

        click(d, R.id.shop_lowcomments);
        ListView low = rows(d, R.id.shoplowcomm_listview, 5);
        // 门店8 has the latest timestamp among the five low-score comments added above, so it heads
        // that list.
        assertEquals("门店8", cell(low, 0, R.id.shopcomm_username));
        assertEquals("2分", cell(low, 0, R.id.show_rating));

        click(d, R.id.shop_commentspic);
        rows(d, R.id.shopcommpic_listview, 10);
        // 11 picture comments come in as a page of 10 plus a page of 1.
        loadMoreToTheEnd(d, R.id.shopcommpic_listview, 11);
    }

    @Test
    public void shopCommentsFromTheStoreTab() {
        // i advances only when a picture is filled in, so the names run s0.jpg, s1.jpg and so on,
        // one per comment that had an empty img.
        synchronized (backend) { // every comment of the shop has pictures, so that tab takes two pages too
            int i = 0;
            for (JsonElement c : backend.shop("2001").getAsJsonArray("comments")) {
                if (((JsonObject) c).get("img").getAsString().isEmpty()) ((JsonObject) c).addProperty("img", "s" + i++ + ".jpg");
            }
        }
        StoreCommentActivity c = fromStore(R.id.store_comment_rl, StoreCommentActivity.class);
        assertEquals("评价", text(c, R.id.minecom_title_name));
        // With every comment now carrying a picture, the all and picture counts are both 11, and 4
        // of those comments are low scores.
        tabs(c, "全部（11)", "低分（4)", "图片（11)");

        ListView all = rows(c, R.id.shopallcomm_listview, 10);
        assertEquals("李明", cell(all, 0, R.id.shopcomm_username));
        assertEquals("5分", cell(all, 0, R.id.show_rating));
        assertEquals("服务很专业，洗得很干净", cell(all, 0, R.id.allcoment_contect));
        assertEquals(LocalDate.now().minusDays(1) + " 10:00", cell(all, 0, R.id.shop_time));
        // The newest comment shows two thumbnails in its picture grid.
        assertEquals(2, ((ViewGroup) row(all, 0).findViewById(R.id.shoapallcomm_img_nine_layout)).getChildCount());
        // 11 comments come in as a page of 10 plus a page of 1.
        loadMoreToTheEnd(c, R.id.shopallcomm_listview, 11);

        click(c, R.id.shop_lowcomments);
        ListView low = rows(c, R.id.shoplowcomm_listview, 4);
        assertEquals("刘洋", cell(low, 0, R.id.shopcomm_username));
        assertEquals("3分", cell(low, 0, R.id.show_rating));

        click(c, R.id.shop_commentspic);
        rows(c, R.id.shopcommpic_listview, 10);
        loadMoreToTheEnd(c, R.id.shopcommpic_listview, 11);
        click(c, R.id.minecom_back_btn);
        // The back button closes the comment screen.
        assertTrue(c.isFinishing());
    }

    @Test
    public void storeCommentTabsOnceAfterRecreationAndLateFailedRepliesAfterLeaving() {
        signIn(PHONE);
        // The controller is kept so that the same screen can be recreated twice below.
        ActivityController<StoreCommentActivity> ctl = Robolectric.buildActivity(StoreCommentActivity.class).setup();
        rows(ctl.get(), R.id.shopallcomm_listview, 10);
        click(ctl.get(), R.id.shop_lowcomments);
        rows(ctl.get(), R.id.shoplowcomm_listview, 4);
        // recreate builds a new activity instance, so the test reads the list from c from here on
        // rather than from the old one.
        StoreCommentActivity c = ctl.recreate().get(); // e.g. the screen turned
        rows(c, R.id.shopallcomm_listview, 10);
        // Each list id must appear exactly once after recreation, so rebuilt tabs must not sit on
        // top of the restored ones.
        assertEquals(1, views(c.getWindow().getDecorView(), R.id.shopallcomm_listview));
        assertEquals(1, views(c.getWindow().getDecorView(), R.id.shoplowcomm_listview));
        click(c, R.id.shop_lowcomments);
        rows(c, R.id.shoplowcomm_listview, 4);
        // Switching tabs hides the previous list.
        assertFalse(c.findViewById(R.id.shopallcomm_listview).isShown());

        // Holding the lock keeps the backend from answering while the screen is recreated, the
        // picture tab is opened and the screen is torn down. With no comments array left, every
        // reply that comes through afterwards is an error.
        synchronized (backend) { // the shop's comments are gone, and every reply waits until the screen is closed
            backend.shop("2001").remove("comments");
            c = ctl.recreate().get();
            click(c, R.id.shop_commentspic);
            ctl.pause().stop().destroy();
        }
        aSecondPasses(); // the error replies land on a closed screen without a crash
    }

    @Test
    public void aCommentPictureOpensTheViewerAtIt() {
        // Index 3 of the shop's comments is the one whose img is set to JSON null, and its picture
        // grid must come out with no children.
        synchronized (backend) { // 刘洋's comment (fourth of all, first of the low scores) has no picture field value
            backend.shop("2001").getAsJsonArray("comments").get(3).getAsJsonObject().add("img", JsonNull.INSTANCE);
        }
        StoreCommentActivity c = fromStore(R.id.store_comment_rl, StoreCommentActivity.class);
        ListView all = rows(c, R.id.shopallcomm_listview, 10);
        assertEquals(0, ((ViewGroup) row(all, 3).findViewById(R.id.shoapallcomm_img_nine_layout)).getChildCount());
        click(c, R.id.shop_lowcomments);
        ListView low = rows(c, R.id.shoplowcomm_listview, 4);
        assertEquals(0, ((ViewGroup) row(low, 0).findViewById(R.id.shoapallcomm_img_nine_layout)).getChildCount());
        // Switching back to the all tab keeps the same list view, so the row taken earlier can
        // still be tapped.
        click(c, R.id.shop_allcomments);
        ((ViewGroup) row(all, 0).findViewById(R.id.shoapallcomm_img_nine_layout)).getChildAt(1).performClick();
        CircleImageViewActivity v = follow(c, CircleImageViewActivity.class);
        String pics = "https://www.carservice.example/EvaluationProduct/";
        // The viewer receives every picture of that comment under "list", and its counter starts
        // at the picture that was tapped, here "2/2".
        assertEquals(Arrays.asList(pics + "c0_1.jpg", pics + "c0_2.jpg"), v.getIntent().getStringArrayListExtra("list"));
        assertEquals("2/2", text(v, R.id.imageindex_text));
        ViewFlow flow = (ViewFlow) v.findViewById(R.id.id_viewpager);
        // The width is 0 until layout, so the wait also needs a width above 0. Page index 1 is on
        // screen when the scroll equals one width.
        later(() -> flow.getWidth() > 0 && flow.getScrollX() == flow.getWidth()); // the second page is on screen
        assertEquals(pics + "c0_2.jpg", flow.getAdapter().getItem(1));

        long t = SystemClock.uptimeMillis(); // swipe right, back to the first picture
        int w = flow.getWidth();
        // Each row is {action, x offset, time offset}. The drag goes right across two thirds of
        // the width; for example, with w = 480 the x positions are 10, 170, 330 and 330 at 0, 50,
        // 100 and 120 ms, which pages back to the first picture.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, w / 3, 50}, {MotionEvent.ACTION_MOVE, w * 2 / 3, 100}, {MotionEvent.ACTION_UP, w * 2 / 3, 120}}) {
            MotionEvent ev = MotionEvent.obtain(t, t + e[2], e[0], 10 + e[1], 100, 0);
            flow.dispatchTouchEvent(ev);
            ev.recycle();
        }
        assertEquals("1/2", text(v, R.id.imageindex_text));
    }
}
