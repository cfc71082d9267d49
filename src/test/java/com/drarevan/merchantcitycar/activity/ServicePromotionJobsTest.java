/*
 * Drives the store's service, promotion and day-revenue screens and checks each list against the
 * backend's shop "2001". Each test opens a screen from the store with fromStore and waits on the
 * main looper until a row with known text appears. It then long-presses or taps a row, or fills a
 * form and submits it, and waits until the list shows the result. Rows are compared as strings
 * that rows and texts build from each row's visible texts, so "name ¥price" depends on which
 * TextViews are visible. choose waits for a new dialog and picks the entry whose Protectinfo title
 * matches; the seeded counts and prices the asserts rely on change when a test deletes or adds
 * data.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.Protectinfo;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Service projects, promotions (StoreFragment rows) and a day's service revenue. */
public class ServicePromotionJobsTest extends AppTest {

    @Test
    public void serviceListShowsCategoriesWithStorePrices() {
        Activity list = fromStore(R.id.service_manager_btn, SerciceManagerActivity.class);
        // Category rows read "name(count)" and service rows read "name ¥price". Waiting on one
        // service row means the list has loaded before row 0 is checked as the first category
        // header with 3 services.
        List<String> rows = waitRows(list, R.id.service_nanager_listview, "精致洗车 ¥35.00");
        assertEquals("洗车美容(3)", rows.get(0));
        assertTrue(rows.contains("保养维修(2)"));
        assertTrue(rows.contains("单面喷漆 ¥400.00"));
    }

    @Test
    public void deleteService() {
        Activity list = fromStore(R.id.service_manager_btn, SerciceManagerActivity.class);
        ListView lv = longPress(list, R.id.service_nanager_listview, "打蜡抛光 ¥180.00");
        choose("删除");
        // Deleting one of the three car-wash services drops the header count to 2. Waiting on the
        // header text confirms the list was reloaded before checking that the deleted row is gone.
        idleUntil(() -> rows(lv).contains("洗车美容(2)"));
        assertFalse(rows(lv).contains("打蜡抛光 ¥180.00"));
    }

    @Test
    public void createService() {
        Activity list = fromStore(R.id.service_manager_btn, SerciceManagerActivity.class);
        click(list, R.id.minecom_btn);
        Activity form = follow(list, NewServiceManagerActivity.class);
        // The click opens the category dialog and choose picks an entry in it; the picked title is
        // then copied into selecy_service_name1.
        choose(() -> click(form, R.id.select_big_lei), "汽车装饰");
        assertEquals("汽车装饰", text(form, R.id.selecy_service_name1));
        type(form, R.id.protect_name1, "贴膜");
        type(form, R.id.protect_oldprice1, "1200");
        type(form, R.id.protect_contents1, "全车隔热膜");
        click(form, R.id.minecom_btn);
        returnTo(list, form);
        // The price shows as typed, "1200" with no decimals. The new category gets its own header
        // with a count of 1.
        List<String> rows = waitRows(list, R.id.service_nanager_listview, "贴膜 ¥1200");
        assertTrue(rows.contains("汽车装饰(1)"));
    }

    @Test
    public void editService() {
        Activity list = fromStore(R.id.service_manager_btn, SerciceManagerActivity.class);
        tap(list, R.id.service_nanager_listview, "精致洗车 ¥35.00");
        Activity form = follow(list, NewServiceManagerActivity.class);
        // The form fills from the chosen service only after a reply. Waiting on the two-decimal
        // price makes sure the fields are loaded before the price is typed over.
        idleUntil(() -> text(form, R.id.protect_oldprice1).equals("35.00"));
        assertEquals("洗车美容", text(form, R.id.selecy_service_name1));
        assertEquals("外观清洗、轮毂清洁、内饰吸尘", text(form, R.id.protect_contents1));
        type(form, R.id.protect_oldprice1, "39.00");
        click(form, R.id.minecom_btn);
        returnTo(list, form);
        waitRows(list, R.id.service_nanager_listview, "精致洗车 ¥39.00");
    }

    @Test
    public void promotionListAndDelete() {
        Activity list = fromStore(R.id.saleactivite_manager, SaleActiviteActivity.class);
        List<String> rows = waitRows(list, R.id.sale_listview, "洗车特惠 ¥19.90");
        // The promotion list also puts a category header above its promotions, here as the very
        // first row.
        assertEquals("洗车美容", rows.get(0));
        assertTrue(rows.contains("保养套餐限时折扣 ¥199.00"));
        ListView lv = longPress(list, R.id.sale_listview, "洗车特惠 ¥19.90");
        choose("删除");
        idleUntil(() -> !rows(lv).contains("洗车特惠 ¥19.90"));
        // This promotion was the only one in its category, so its header row goes away with it.
        assertFalse(rows(lv).contains("洗车美容"));
    }

    @Test
    public void publishPromotionWithinQuota() {
        Activity list = fromStore(R.id.saleactivite_manager, SaleActiviteActivity.class);
        waitRows(list, R.id.sale_listview, "洗车特惠 ¥19.90");
        click(list, R.id.minecom_btn);
        Activity form = follow(list, SendActiveActivity.class);
        choose(() -> click(form, R.id.selecy_service_name), "轮胎服务");
        choose(() -> click(form, R.id.to_lead_btn), "四轮定位");
        // Picking a category and then one of its services fills name and contents from the
        // service. The contents arrive later, hence the wait.
        idleUntil(() -> text(form, R.id.protect_contents).equals("电脑四轮定位调整"));
        assertEquals("四轮定位", text(form, R.id.protect_name));
        type(form, R.id.protect_newprice, "88");
        click(form, R.id.minecom_btn);
        // Submitting without a duration only shows this toast and keeps the form open, so the
        // second submit below still works.
        waitToast("活动时长不能为空");
        choose(() -> click(form, R.id.data_rel), "3 天");
        // The dialog entry "3 天" is shown on the form without the space.
        assertEquals("3天", text(form, R.id.sale_datatime));
        click(form, R.id.minecom_btn);
        returnTo(list, form);
        List<String> rows = waitRows(list, R.id.sale_listview, "四轮定位 ¥88");
        assertTrue(rows.contains("轮胎服务"));
        JsonObject p = backend.shop("2001").getAsJsonArray("promotions").get(2).getAsJsonObject();
        // The new promotion is the third in the shop's array. Its end_time is today plus the 3
        // chosen days, in the yyyy-MM-dd form that LocalDate.toString gives.
        assertEquals(LocalDate.now().plusDays(3).toString(), p.get("end_time").getAsString());

        // the quota (3 running promotions) is used up now: the backend's message, no form
        click(list, R.id.minecom_btn);
        waitToast("每个门店最多同时发布3个促销活动");
        // No started activity means the new-promotion form was not opened.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void editPromotion() {
        Activity list = fromStore(R.id.saleactivite_manager, SaleActiviteActivity.class);
        tap(list, R.id.sale_listview, "保养套餐限时折扣 ¥199.00");
        Activity form = follow(list, SendActiveActivity.class);
        idleUntil(() -> text(form, R.id.protect_newprice).equals("199.00"));
        assertEquals("保养维修", text(form, R.id.selecy_service_name));
        // In edit mode the duration field shows the stored end date, not a day count.
        assertEquals(LocalDate.now().plusDays(3).toString(), text(form, R.id.sale_datatime));
        type(form, R.id.protect_newprice, "169.00");
        click(form, R.id.minecom_btn);
        returnTo(list, form);
        waitRows(list, R.id.sale_listview, "保养套餐限时折扣 ¥169.00");
    }

    @Test
    public void dayServiceRevenueInPages() {
        String today = LocalDate.now().toString();
        for (int i = 1; i <= 25; i++) { // a busy day: 27 services sold, two pages
            // Every added sale is for today with num 1 and cash "10.00". A detail row therefore
            // reads "服务i 1单 ¥10.00", as checked for 服务25 below.
            backend.shop("2001").getAsJsonArray("sales").add(sale(today, "服务" + i));
        }
        Activity days = fromStore(R.id.today_price, TodayAttentionActivity.class);
        ListView dayList = days.findViewById(R.id.today_attention_listview);
        idleUntil(() -> dayList.getAdapter().getCount() > 0);
        // A null text taps the first row. The detail title then shows which day that is, here
        // today.
        tap(days, R.id.today_attention_listview, null);
        Activity detail = follow(days, ProtectDetaisActivity.class);
        assertEquals(today, text(detail, R.id.minecom_title_name));
        ListView lv = detail.findViewById(R.id.protect_detais_list);
        // The first page holds 20 of the day's rows and the rest come on pulling up.
        idleUntil(() -> rows(lv).size() == 20);
        assertTrue(rows(lv).contains("四轮定位 1单 ¥120.00"));
        pull(detail, R.id.details_pullToRefreshLayout, -300); // at the end of the list, the user pulls up for more
        idleUntil(() -> rows(lv).size() == 27);
        assertTrue(rows(lv).contains("服务25 1单 ¥10.00"));
        // A downward pull reloads from the first page, so the list shrinks back to 20 rows instead
        // of keeping all 27.
        pull(detail, R.id.details_pullToRefreshLayout, 300);
        idleUntil(() -> rows(lv).size() == 20);
    }

    // ---- helpers

    private static JsonObject sale(String date, String title) {
        // Holds only the fields a sale row shows: date, title, count and cash.
        JsonObject s = new JsonObject();
        s.addProperty("date", date);
        s.addProperty("title", title);
        s.addProperty("num", 1);
        s.addProperty("cash", "10.00");
        return s;
    }

    /** What each row shows: its visible non-empty texts, joined by a space. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // With no adapter set yet the loop does not run and the list is empty, so waits on it keep
        // polling.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // texts puts a space before every text, and trim removes the leading one.
            out.add(texts(row(lv, i), new StringBuilder()).toString().trim());
        }
        return out;
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // An invisible view is skipped with all its children, so hidden labels never reach the row
        // text.
        if (v.getVisibility() != View.VISIBLE) return sb;
        // A depth-first walk adds texts in layout order, and empty TextViews add nothing, so "name
        // ¥price" has no double spaces.
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(' ').append(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }

    private static List<String> waitRows(Activity a, int id, String row) {
        ListView lv = a.findViewById(id);
        idleUntil(() -> rows(lv).contains(row));
        // Returns a fresh snapshot taken after the awaited row appeared, for asserts on other
        // rows.
        return rows(lv);
    }

    /** Taps the row showing text, once it is shown (the first row when null). */
    private static ListView tap(Activity a, int id, String text) {
        ListView lv = a.findViewById(id);
        // waitRows blocks until the text is present, so indexOf finds it. The index is then used
        // both as the adapter position and as the child index.
        int i = text == null ? 0 : waitRows(a, id, text).indexOf(text);
        // getChildAt counts visible children, so the view matches position i while the list shows
        // its first row at the top.
        lv.performItemClick(lv.getChildAt(i), i, i);
        // Idling runs what the click posted, so a started activity is recorded before follow looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    private static ListView longPress(Activity a, int id, String text) {
        ListView lv = a.findViewById(id);
        int i = waitRows(a, id, text).indexOf(text);
        // Calls the listener directly with the row's view. choose(label) then reads whatever
        // dialog it opened.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
        return lv;
    }

    /** Picks label in the choice dialog that action brings up. */
    private static void choose(Runnable action, String label) {
        // Remembers the current dialog so that a dialog left from an earlier step is not taken for
        // the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        choose(label);
    }

    private static void choose(String label) {
        // The list's items must be Protectinfo, matched by getTitle. A different item type fails
        // with a ClassCastException.
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (label.equals(((Protectinfo) lv.getAdapter().getItem(i)).getTitle())) {
                // Idling after the click lets the dialog's selection reach the form before the
                // caller asserts on it.
                lv.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no entry has that title, rather than clicking nothing.
        throw new AssertionError("no choice " + label);
    }
}
