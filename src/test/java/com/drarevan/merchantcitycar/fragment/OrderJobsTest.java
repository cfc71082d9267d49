/*
 * Drives MainActivity's order tab and HistoryOrderActivity under Robolectric against the backend
 * seeded for shop 2001. Each test signs in, opens a screen, acts through clicks, typing and pulls,
 * then checks both the screen and the backend's order records. setOrders rewrites those records
 * under the backend's lock and status reads them back, so a test can change orders outside the app
 * and check what the app changed. Lists load ten rows a page: pulling up adds the next page and
 * pulling down reloads the first.
 */
package com.drarevan.merchantcitycar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.HistoryOrderActivity;
import com.drarevan.merchantcitycar.activity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of MainActivity's order tab (OrderFragment) and the order history. */
public class OrderJobsTest extends AppTest {

    /** Signs in the seeded merchant and opens MainActivity on its default order tab, once the list has loaded. */
    private MainActivity orderTab() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        // The count label only gains its "(n)" once the first reply lands, so waiting for it keeps
        // later row checks from reading a list that is still empty.
        idleUntil(() -> text(main, R.id.neworder_allnum).startsWith("新订单("));
        return main;
    }

    /** Sets the status of every order of the seeded shop with status from (another till, the customers). */
    private void setOrders(String from, String to) {
        // twoQuickCancelsCancelTheTwoOrdersChosen holds this same lock to hold back the backend's
        // answers, so no reply is built while the order list is half changed.
        synchronized (backend) {
            for (JsonElement o : backend.shop("2001").getAsJsonArray("orders")) {
                // Completed and finished lists are sorted newest first by end_time, so every order
                // moved here is given one, today at 18:30.
                if (from.equals(((JsonObject) o).get("status").getAsString())) {
                    ((JsonObject) o).addProperty("status", to);
                    ((JsonObject) o).addProperty("end_time", LocalDate.now() + " 18:30");
                }
            }
        }
    }

    /**
     * Gives null when no order of shop 2001 has that serviceId.
     */
    private String status(String serviceId) {
        for (JsonElement o : backend.shop("2001").getAsJsonArray("orders")) {
            if (serviceId.equals(((JsonObject) o).get("serviceId").getAsString())) return ((JsonObject) o).get("status").getAsString();
        }
        return null;
    }

    /**
     * Reads from whichever dialog was shown last, so it only serves while the verify dialog is the
     * latest one.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void newOrdersPageRefreshAndShowTheEmptyPictureWhenShownAgain() {
        MainActivity main = orderTab();
        // Twelve new orders are seeded; the label counts all of them although the first page shows
        // ten.
        assertEquals("新订单(12)", text(main, R.id.neworder_allnum));
        ListView orders = rows(main, R.id.order_listview, 10);
        // the newest order first: 303, 张伟's 四轮定位 today at 15:39
        String today = LocalDate.now().toString();
        // An order number is the order time's digits followed by the serviceId: today's date
        // without dashes, then 1539 for 15:39, then 303.
        assertEquals(today.replace("-", "") + "1539303", cell(orders, 0, R.id.order_number));
        assertEquals("四轮定位", cell(orders, 0, R.id.new_ordername));
        assertEquals("¥120.00", cell(orders, 0, R.id.new_orderprice));
        assertEquals("张伟", cell(orders, 0, R.id.new_orderperson));
        assertEquals("13919722233", cell(orders, 0, R.id.new_orderphone));
        assertEquals("尽快安排", cell(orders, 0, R.id.new_orderremark));
        assertEquals(today + " 15:39", cell(orders, 0, R.id.new_ordertime));

        // A negative distance pulls up and appends the remaining two of twelve; the positive pull
        // after it reloads only the first ten.
        pull(main, R.id.pullToRefreshLayout, -600);
        rows(main, R.id.order_listview, 12);
        pull(main, R.id.pullToRefreshLayout, 600);
        rows(main, R.id.order_listview, 10);

        setOrders("new", "cancelled");
        // Leaving for the store tab and coming back reloads the order tab, which is how the orders
        // cancelled behind its back drop out.
        click(main, R.id.store_layout);
        click(main, R.id.order_layout);
        idleUntil(() -> text(main, R.id.neworder_allnum).equals("新订单(0)"));
        rows(main, R.id.order_listview, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_order_tip).getVisibility());
    }

    @Test
    public void cancellingAnOrderRemovesItHereAndAtTheBackend() {
        MainActivity main = orderTab();
        ListView orders = rows(main, R.id.order_listview, 10);
        orders.getChildAt(0).findViewById(R.id.cancel_order).performClick();
        // The count only falls after the backend's reply, hence the wait rather than an immediate
        // check.
        press("确定");
        idleUntil(() -> text(main, R.id.neworder_allnum).equals("新订单(11)"));
        assertEquals("cancelled", status("303"));
        rows(main, R.id.order_listview, 10);
        // Row 0 now shows the order that was second, so the cancelled row was removed from the
        // list rather than left on screen.
        assertEquals("王芳", cell(orders, 0, R.id.new_orderperson));
        pull(main, R.id.pullToRefreshLayout, -600);
        rows(main, R.id.order_listview, 11); // no order skipped by the next page
    }

    @Test
    public void twoQuickCancelsCancelTheTwoOrdersChosen() {
        MainActivity main = orderTab();
        ListView orders = rows(main, R.id.order_listview, 10);
        synchronized (backend) { // the stand-in answers the first cancel only once the second order is chosen
            row(orders, 0).findViewById(R.id.cancel_order).performClick(); // 303
            press("确定");
            // The list has not yet shifted, so row 1 is still 302; this second dialog must keep
            // 302 even after the first reply moves 301 into that row.
            row(orders, 1).findViewById(R.id.cancel_order).performClick(); // 302
        }
        idleUntil(() -> text(main, R.id.neworder_allnum).equals("新订单(11)"));
        // Confirms the second dialog once the first cancel has landed; 301 staying new shows the
        // dialog kept the order it was opened for, not the row's current one.
        press("确定");
        idleUntil(() -> text(main, R.id.neworder_allnum).equals("新订单(10)"));
        assertEquals("cancelled", status("302"));
        assertEquals("new", status("301"));
    }

    @Test
    public void verifyingACodeMovesTheOrderToTheHistory() {
        MainActivity main = orderTab();
        click(main, R.id.check_order_btn);
        // An empty code is refused on the device with a toast, before any request.
        assertEquals("核销码不能为空", ShadowToast.getTextOfLatestToast());
        type(main, R.id.order_code_edit, "99");
        // Typing shows the clear icon; clicking it empties the field and hides the icon again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete_pic).getVisibility());
        click(main, R.id.delete_pic);
        assertEquals("", text(main, R.id.order_code_edit));
        assertEquals(View.GONE, main.findViewById(R.id.delete_pic).getVisibility());

        type(main, R.id.order_code_edit, "000000");
        click(main, R.id.check_order_btn);
        waitToast("核销码无效");
        // An unknown code gives a toast and a dialog with the same message; the dialog is
        // dismissed so that getLatestDialog next finds the order's dialog.
        assertTrue(inDialog("核销码无效") != null);
        ShadowDialog.getLatestDialog().dismiss();

        type(main, R.id.order_code_edit, "164867"); // 张伟's code for order 303
        click(main, R.id.check_order_btn);
        // The dialog's fields are filled only after the backend answers, so this waits for the
        // order number rather than for the dialog alone.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.checkshow_ordernum) != null
                && !dialogText(R.id.checkshow_ordernum).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(LocalDate.now().toString().replace("-", "") + "1539303", dialogText(R.id.checkshow_ordernum));
        assertEquals("四轮定位", dialogText(R.id.checkshow_name));
        assertEquals("¥120.00", dialogText(R.id.checkshow_newprice));
        assertEquals("张伟", dialogText(R.id.checkshow_username));
        assertEquals("13919722233", dialogText(R.id.checkshow_userphone));
        assertEquals("尽快安排", dialogText(R.id.checkshow_content));
        // Clicking checkshow_cancel_order submits the verification: afterwards the dialog is gone,
        // the code field is empty, the count falls to 11 and order 303 is completed.
        dialog.findViewById(R.id.checkshow_cancel_order).performClick();
        idleUntil(() -> !dialog.isShowing() && text(main, R.id.neworder_allnum).equals("新订单(11)"));
        assertEquals("", text(main, R.id.order_code_edit));
        assertEquals("completed", status("303"));

        click(main, R.id.history_order_btn);
        HistoryOrderActivity history = follow(main, HistoryOrderActivity.class);
        // Four verified orders are seeded; 303 makes five, and it comes first because the list
        // runs newest first by end_time.
        assertEquals("张伟", cell(rows(history, R.id.complish_list, 5), 0, R.id.his_pername));
    }

    @Test
    public void historyTabsPageRefreshAndShowTheirEmptyPictures() {
        setOrders("new", "completed"); // 16 verified orders, 2 finished
        MainActivity main = orderTab();
        click(main, R.id.history_order_btn);
        HistoryOrderActivity h = follow(main, HistoryOrderActivity.class);
        assertEquals(Color.WHITE, ((TextView) h.findViewById(R.id.home_week)).getCurrentTextColor());
        // Sixteen verified orders give a first page of ten; pulling up adds the other six.
        rows(h, R.id.complish_list, 10);
        pull(h, R.id.pullToRefreshLayout1, -600);
        rows(h, R.id.complish_list, 16);

        click(h, R.id.home_year);
        // Tapping the year title switches the pager to page 1, the finished list, and moves the
        // white highlight from the week title to the year title.
        assertEquals(1, page(h));
        assertEquals(Color.WHITE, ((TextView) h.findViewById(R.id.home_year)).getCurrentTextColor());
        assertFalse(Color.WHITE == ((TextView) h.findViewById(R.id.home_week)).getCurrentTextColor());
        assertTrue(cell(rows(h, R.id.finish_list, 2), 0, R.id.finish_time_tv).startsWith("完成时间 : "));

        setOrders("finished", "cancelled");
        setOrders("completed", "cancelled");
        // With every order now cancelled, a pull down on each tab reloads it to zero rows and
        // shows that tab's own empty picture.
        pull(h, R.id.pullToRefreshLayout2, 600);
        rows(h, R.id.finish_list, 0);
        assertEquals(View.VISIBLE, h.findViewById(R.id.his_order_tip).getVisibility());
        click(h, R.id.home_week);
        assertEquals(Color.WHITE, ((TextView) h.findViewById(R.id.home_week)).getCurrentTextColor());
        pull(h, R.id.pullToRefreshLayout1, 600);
        rows(h, R.id.complish_list, 0);
        assertEquals(View.VISIBLE, h.findViewById(R.id.his_order_tip1).getVisibility());
    }

    @Test
    public void historyPagesKeepTheirOrdersWhenThePagerRebuildsThem() {
        signIn(PHONE);
        HistoryOrderActivity h = open(HistoryOrderActivity.class);
        rows(h, R.id.complish_list, 4);
        rows(h, R.id.finish_list, 2);
        for (int i = 0; i < 2; i++) {
            // Passes each of the pager's two items to remake; the row counts before and after must
            // match.
            remake(((FragmentPagerAdapter) ((ViewPager) h.findViewById(R.id.chart_viewpage)).getAdapter()).getItem(i));
        }
        rows(h, R.id.complish_list, 4);
        rows(h, R.id.finish_list, 2);
    }

    /**
     * 0 is the page with complish_list, 1 the one with finish_list.
     */
    private static int page(Activity a) {
        return ((ViewPager) a.findViewById(R.id.chart_viewpage)).getCurrentItem();
    }
}
