/*
 * Checks the revenue and follower statistic screens against figures computed here from the
 * backend's shop "2001". It covers day lists that load earlier days on pulling up, week and month
 * charts in nested ViewPagers, the fans list and a fan's profile. Expected values come from
 * between, which keeps shop fans by createtime and sales by date within an inclusive range of
 * days. fans, sales, cash and daily build on it, so the asserts hold whatever today is. Chart
 * pages are reached through DriverDataFragmentAdapter.getItem, and histogram figures are read by
 * reflection from the field progressvalue. Some tests remake fragments or hold replies in
 * synchronized blocks to check recreated screens and early taps.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.AttentionYearFragment;
import com.drarevan.merchantcitycar.fragment.DriverDataFragmentAdapter;
import com.drarevan.merchantcitycar.fragment.PersonFragment;
import com.drarevan.merchantcitycar.view.MounthHistogramView;
import com.drarevan.merchantcitycar.view.WeekHistogramView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Revenue and follower statistics, fans. Figures are checked against the stand-in's seeded shop. */
public class StatisticsJobsTest extends AppTest {
    /**
     * MON to SUN is the Monday-to-Sunday week holding today, and FIRST to LAST the calendar month.
     * For a 31-day month, FIRST plus one month minus one day is day 31.
     */
    private static final LocalDate TODAY = LocalDate.now(), MON = TODAY.with(DayOfWeek.MONDAY), SUN = MON.plusDays(6),
            FIRST = TODAY.withDayOfMonth(1), LAST = FIRST.plusMonths(1).minusDays(1);

    @Test
    public void dailyRevenueByDayUnderMonthHeaders() {
        TodayAttentionActivity days = fromStore(R.id.today_price, TodayAttentionActivity.class);
        ListView list = days.findViewById(R.id.today_attention_listview);
        // The first page shows 10 days. Pulling up adds the 10 days before, newest first, so row i
        // is today minus i days.
        idleUntil(() -> list.getCount() == 10);
        pull(days, R.id.price_pullToRefreshLayout, -600); // the days before
        idleUntil(() -> list.getCount() == 20);
        for (int i = 0; i < 20; i++) {
            LocalDate d = TODAY.minusDays(i);
            assertEquals(String.format("%02d", d.getDayOfMonth()), cell(list, i, R.id.today_attention_time));
            // The cell starts with a currency sign, so only the ending is compared here, and row 0
            // is checked in full below.
            assertTrue(cell(list, i, R.id.data_allprice).endsWith(cash(d, d)));
            // Headers read "MM月", with "/yyyy年" added for December: month 3 gives "03月" and a
            // December gives "12月/" followed by the year and "年".
            String month = String.format("%02d月", d.getMonthValue()) + (d.getMonthValue() == 12 ? "/" + d.getYear() + "年" : "");
            TextView header = row(list, i).findViewById(R.id.pinneritem_header);
            // A header shows on row 0 and on each row whose newer neighbour (d plus one day) falls
            // in another month. That is the newest listed day of each month.
            boolean first = i == 0 || d.getMonthValue() != d.plusDays(1).getMonthValue();
            // A hidden header counts as empty text, so only the expected rows may show one.
            assertEquals(first ? month : "", header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
        }
        assertEquals("¥" + cash(TODAY, TODAY), cell(list, 0, R.id.data_allprice));

        // Row 1 is yesterday, and its detail screen gets that date as the "time" extra.
        list.performItemClick(null, 1, 1); // that day's service revenue
        assertEquals(TODAY.minusDays(1).toString(), follow(days, ProtectDetaisActivity.class).getIntent().getStringExtra("time"));
    }

    @Test
    public void revenueChartsByWeekAndMonth() {
        TodayAttentionActivity days = fromStore(R.id.today_price, TodayAttentionActivity.class);
        click(days, R.id.minecom_btn);
        AttentionChartActivity chart = follow(days, AttentionChartActivity.class);
        View week = page(chart, 0);
        assertEquals("¥" + cash(MON, SUN), text(week, R.id.att_text));
        assertEquals(period(MON, SUN), text(week, R.id.price_time));
        // The week's revenue list has one row per distinct sale title among the week's sales.
        long services = sales(MON, SUN).stream().map(s -> s.get("title")).distinct().count();
        assertEquals(services, ((ListView) week.findViewById(R.id.price_chart_list)).getCount());
        // The bars hold one revenue figure per day, 7 for a week, in the order daily builds them.
        assertArrayEquals(daily(MON, SUN, true), bars(week, R.id.week_viewpage, R.id.week_historm_view));

        click(chart, R.id.title_pic);
        // title_pic opens the drop-down whose month entry switches the title and the outer pager.
        assertEquals(View.VISIBLE, chart.findViewById(R.id.today_down_select).getVisibility());
        click(chart, R.id.attention_mounth_txt);
        assertEquals("月营业额数据", text(chart, R.id.minecom_title_name));
        View month = page(chart, 1);
        assertEquals("¥" + cash(FIRST, LAST), text(month, R.id.att_text));
        assertEquals(period(FIRST, LAST), text(month, R.id.price_time));
        // The month page has one bar per day of the current month.
        assertArrayEquals(daily(FIRST, LAST, true), bars(month, R.id.mounth_viewpage, R.id.mounth_historm_view));
    }

    @Test
    public void newFollowersByDayWithEarlierDaysOnPullUp() {
        NewAddpernumActivity days = fromStore(R.id.today_attion, NewAddpernumActivity.class);
        ListView list = days.findViewById(R.id.add_num_ph);
        idleUntil(() -> list.getCount() == 10);
        pull(days, R.id.addnum_pullToRefreshLayout, -600);
        idleUntil(() -> list.getCount() == 20);
        for (int i = 0; i < 20; i++) { // the older rows too show follower counts, not revenue
            LocalDate d = TODAY.minusDays(i);
            assertEquals(String.format("%02d", d.getDayOfMonth()), cell(list, i, R.id.today_person_time));
            // Each day's count is the number of fans whose createtime falls on that day.
            assertEquals(String.valueOf(fans(d, d).size()), cell(list, i, R.id.data_allperson));
        }
        list.performItemClick(null, 1, 1); // that day's followers
        assertEquals(TODAY.minusDays(1).toString(), follow(days, PersonDetailsActivity.class).getIntent().getStringExtra("time"));
    }

    @Test
    public void dayFollowersWithAvatarsOpenTheirProfile() {
        signIn(PHONE);
        PersonDetailsActivity fans = open(PersonDetailsActivity.class, new Intent().putExtra("time", TODAY.toString()));
        assertEquals(TODAY.toString(), text(fans, R.id.minecom_title_name));
        ListView people = fans.findViewById(R.id.protect_detais_list);
        // Today has two new followers in the seeded data.
        idleUntil(() -> people.getCount() == 2);
        View row = row(people, 0);
        assertEquals("李明", text(row, R.id.add_title));
        assertEquals("京A52445", text(row, R.id.add_fanlist_car));
        ImageView avatar = row.findViewById(R.id.add_circle_image_icon);
        idleUntil(() -> avatar.getDrawable() != null);

        people.performItemClick(null, 0, 0);
        // Tapping the first follower passes that fan's user id "u01" as the "perid" extra.
        assertEquals("u01", follow(fans, FansInfoActivity.class).getIntent().getStringExtra("perid"));
    }

    @Test
    public void fanProfileShowsTheFanAndCallsThem() {
        signIn(PHONE);
        FansInfoActivity info = open(FansInfoActivity.class, new Intent().putExtra("perid", "u04"));
        // The profile fills after a reply, and the name being set marks that point.
        idleUntil(() -> !text(info, R.id.fans_username).isEmpty());
        assertEquals("刘洋", text(info, R.id.fans_username));
        assertEquals(R.mipmap.man, drawableOf(info, R.id.gender_pic));
        assertEquals("京E80239", text(info, R.id.fans_carnum));
        assertEquals("日产轩逸", text(info, R.id.fans_carstyle));
        // The follow time is shown as the date plus hours and minutes, after a fixed label.
        assertEquals("关注时间 : " + TODAY.minusDays(2) + " 11:21", text(info, R.id.fans_atttime));
        assertEquals("消费记录(1)", text(info, R.id.pay_record_num));
        ListView records = info.findViewById(R.id.fans_listview);
        assertEquals("¥35.00", cell(records, 0, R.id.fans_pay_price));
        assertEquals("精致洗车", cell(records, 0, R.id.user_ac_name));
        assertEquals(TODAY.minusDays(1) + " 18:00", cell(records, 0, R.id.user_ac_time));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(info, R.id.fans_phone);
        // The dialog shows the number with its middle digits masked, while the call intent below
        // uses the full number.
        assertNotNull(inDialog("将给139****3920拨打电话"));
        press("确认");
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13922633920", call.getDataString());
    }

    @Test
    public void pullingUpBeforeTheFirstDaysArriveWaitsForThem() {
        signIn(PHONE);
        Class<?>[] screens = {TodayAttentionActivity.class, NewAddpernumActivity.class};
        int[][] ids = {{R.id.price_pullToRefreshLayout, R.id.today_attention_listview}, {R.id.addnum_pullToRefreshLayout, R.id.add_num_ph}};
        for (int i = 0; i < 2; i++) {
            Activity days;
            synchronized (backend) { // the first page has not come back yet
                days = open(screens[i].asSubclass(Activity.class));
                // The pull comes while the first page is still held back.
                pull(days, ids[i][0], -600);
            }
            // Once the first reply lands the list has exactly 10 rows, for both the revenue and
            // the follower screen.
            rows(days, ids[i][1], 10);
        }
    }

    @Test
    public void fanPhoneDoesNothingBeforeTheProfileOrWithoutAMobileNumber() {
        signIn(PHONE);
        synchronized (backend) { // the profile has not come back yet
            // The phone is tapped before the profile has come back.
            click(open(FansInfoActivity.class, new Intent().putExtra("perid", "u04")), R.id.fans_phone);
            // u05 gets a number that is not a mobile number.
            fan("u05").addProperty("phone", "8866123");
        }
        FansInfoActivity info = open(FansInfoActivity.class, new Intent().putExtra("perid", "u05"));
        idleUntil(() -> !text(info, R.id.fans_username).isEmpty());
        click(info, R.id.fans_phone);
        // No dialog at all was shown in this test, neither for the early tap nor for the
        // non-mobile number.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fansListTakesAFanWithNoNickname() {
        signIn(PHONE);
        synchronized (backend) {
            fan("u14").addProperty("nickname", "");
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts PersonFragment through the framework fragment manager; commitNow
        // attaches it at once.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PersonFragment()).commitNow();
        // All 14 fans are listed, including the one whose nickname was set empty.
        ListView fans = rows(host, R.id.sortlist, 14);
        assertEquals("", cell(fans, 13, R.id.sort_name)); // sorted last, under #
        assertEquals("#", cell(fans, 13, R.id.sort_catalog));
    }

    @Test
    public void followerChartsByWeekAndMonth() {
        NewAddpernumActivity days = fromStore(R.id.today_attion, NewAddpernumActivity.class);
        click(days, R.id.minecom_btn);
        TodayAttentionChartActivity chart = follow(days, TodayAttentionChartActivity.class);
        assertEquals("周新增关注", text(chart, R.id.minecom_title_name));
        View week = page(chart, 0);
        assertEquals(String.valueOf(fans(MON, SUN).size()), text(week, R.id.att_text));
        assertEquals(period(MON, SUN), text(week, R.id.price_time));
        // The follower bars are daily fan counts; daily turns each count into a Double, so 2 fans
        // give 2.0.
        assertArrayEquals(daily(MON, SUN, false), bars(week, R.id.att_week_viewpage, R.id.week_historm_view));

        click(chart, R.id.title_pic);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.today_down_select).getVisibility());
        click(chart, R.id.attention_mounth_txt);
        assertEquals("月新增关注", text(chart, R.id.minecom_title_name));
        View month = page(chart, 1);
        assertEquals(String.valueOf(fans(FIRST, LAST).size()), text(month, R.id.att_text));
        assertArrayEquals(daily(FIRST, LAST, false), bars(month, R.id.att_mounth_viewpage, R.id.mounth_historm_view));

        click(chart, R.id.order_down);
        click(chart, R.id.attention_week_txt);
        assertEquals("周新增关注", text(chart, R.id.minecom_title_name));
        // Switching back to week restores the week title and outer page 0.
        assertEquals(0, ((ViewPager) chart.findViewById(R.id.today_attentioncahrt_viewpage)).getCurrentItem());
    }

    @Test
    public void chartPagesMadeAgainShowEachPeriodOnce() {
        backend.shop("2001").addProperty("since", TODAY.minusDays(70).toString()); // some weeks and months back
        signIn(PHONE);
        // lastMonth runs from the first of the previous month to the day before FIRST, that is,
        // its last day.
        String lastWeek = period(MON.minusWeeks(1), SUN.minusWeeks(1)), lastMonth = period(FIRST.minusMonths(1), FIRST.minusDays(1));
        AttentionChartActivity revenue = open(AttentionChartActivity.class);
        View week = again(revenue, 0, R.id.week_viewpage);
        long services = sales(MON, SUN).stream().map(s -> s.get("title")).distinct().count();
        // The remade week page still lists one row per distinct service sold this week.
        assertEquals(services, ((ListView) week.findViewById(R.id.price_chart_list)).getCount());
        previous(week, R.id.week_viewpage, R.id.week_historm_view, lastWeek);
        View bars = previous(again(revenue, 1, R.id.mounth_viewpage), R.id.mounth_viewpage, R.id.mounth_historm_view, lastMonth);
        // The remade month histogram keeps its two internal arrays the same length.
        assertEquals(((Double[]) ReflectionHelpers.getField(bars, "progressvalue")).length, ((int[]) ReflectionHelpers.getField(bars, "progress")).length);

        TodayAttentionChartActivity followers = open(TodayAttentionChartActivity.class);
        previous(again(followers, 0, R.id.att_week_viewpage), R.id.att_week_viewpage, R.id.week_historm_view, lastWeek);
        previous(again(followers, 1, R.id.att_mounth_viewpage), R.id.att_mounth_viewpage, R.id.mounth_historm_view, lastMonth);

        FragmentActivity host = open(FragmentActivity.class);
        AttentionYearFragment year = new AttentionYearFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, year).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Idling lets the year fragment lay out its pages before it is remade.
        shadowOf(Looper.getMainLooper()).idle(); // laid out with its pages
        remake(year);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager years = year.getView().findViewById(R.id.att_year_viewpage);
        // After remaking, the year pager holds 6 pages.
        assertEquals(6, years.getAdapter().getCount());
        assertNotNull(years.findViewById(R.id.year_historm_view));
    }

    @Test
    public void histogramsDrawnBeforeTheirFigures() {
        for (View v : new View[]{new MounthHistogramView(RuntimeEnvironment.getApplication()), new WeekHistogramView(RuntimeEnvironment.getApplication())}) {
            // The histograms are sized and drawn before any figures are given to them; the test
            // passes if drawing does not throw.
            v.layout(0, 0, 600, 300);
            v.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        }
    }

    // ---- helpers

    private JsonObject fan(String userId) {
        for (JsonElement e : backend.shop("2001").getAsJsonArray("fans")) {
            // Returns the backend's own object, so changes to it alter what later replies send.
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) return e.getAsJsonObject();
        }
        // Fails the test if the seeded shop has no fan with that id.
        throw new AssertionError(userId);
    }

    /** Page i of a chart screen once made again and loaded; its inner pager holds as many periods as before. */
    private static View again(Activity chart, int i, int pager) {
        // The inner pager's period count is taken before the page is remade and compared after it.
        int n = ((ViewPager) page(chart, i).findViewById(pager)).getAdapter().getCount();
        remake(((DriverDataFragmentAdapter) ((ViewPager) chart.findViewById(R.id.today_attentioncahrt_viewpage)).getAdapter()).getItem(i));
        View v = page(chart, i);
        assertEquals(n, ((ViewPager) v.findViewById(pager)).getAdapter().getCount());
        return v;
    }

    /** Checks a page's inner pager shows its bars, then swipes to the period before; returns the bars first shown. */
    private static View previous(View page, int pager, int histogram, String period) {
        ViewPager p = page.findViewById(pager);
        // Idling lets the inner pager create its pages before the histogram is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View bars = p.findViewById(histogram);
        assertNotNull(bars); // shown in this pager, not in the one of the view before
        // One item to the left is the period before. The page's price_time then shows that earlier
        // range.
        p.setCurrentItem(p.getCurrentItem() - 1);
        assertEquals(period, text(page, R.id.price_time));
        return bars;
    }

    /** The view of a chart screen's page i (week or month), once its reply is shown. */
    private static View page(Activity chart, int i) {
        ViewPager pager = chart.findViewById(R.id.today_attentioncahrt_viewpage);
        View v = ((DriverDataFragmentAdapter) pager.getAdapter()).getItem(i).getView();
        // price_time is empty until the page's reply is shown, so the wait marks the page as
        // loaded.
        idleUntil(() -> !text(v, R.id.price_time).isEmpty());
        return v;
    }

    /** The figures given to the histogram of the page's inner pager, which opens on the newest period. */
    private static Double[] bars(View page, int pager, int histogram) {
        ViewPager p = page.findViewById(pager);
        // The inner pager must open on its last item, the newest period.
        assertEquals(p.getAdapter().getCount() - 1, p.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DriverDataFragmentAdapter) p.getAdapter()).getItem(p.getCurrentItem()).getView().findViewById(histogram);
        // Reads the histogram's private field progressvalue by reflection.
        return ReflectionHelpers.getField(v, "progressvalue");
    }

    private static String period(LocalDate from, LocalDate to) {
        // Builds "MM月dd日-MM月dd日": the 2nd to the 8th of March gives "03月02日-03月08日".
        return String.format("%02d月%02d日-%02d月%02d日", from.getMonthValue(), from.getDayOfMonth(), to.getMonthValue(), to.getDayOfMonth());
    }

    /** The seeded shop's new fans or sales between two days. */
    private List<JsonObject> between(String key, String date, LocalDate from, LocalDate to) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : backend.shop("2001").getAsJsonArray(key)) {
            // The first 10 characters are yyyy-MM-dd for a date or a date-time. Such strings sort
            // in date order, so the two compareTo checks keep from and to themselves.
            String d = e.getAsJsonObject().get(date).getAsString().substring(0, 10);
            if (d.compareTo(from.toString()) >= 0 && d.compareTo(to.toString()) <= 0) l.add(e.getAsJsonObject());
        }
        return l;
    }

    private List<JsonObject> fans(LocalDate from, LocalDate to) {
        return between("fans", "createtime", from, to);
    }

    private List<JsonObject> sales(LocalDate from, LocalDate to) {
        return between("sales", "date", from, to);
    }

    private String cash(LocalDate from, LocalDate to) {
        double sum = 0;
        for (JsonObject s : sales(from, to)) sum += s.get("cash").getAsDouble();
        // Sums the cash strings as doubles and formats them to two decimals: "35.00" and "10.00"
        // give "45.00".
        return String.format("%.2f", sum);
    }

    /** Revenue (or new followers) per day. */
    private Double[] daily(LocalDate from, LocalDate to, boolean revenue) {
        List<Double> l = new ArrayList<>();
        // A day's revenue is parsed back from the two-decimal string. The conditional gives a
        // double in both branches, so fan counts become Doubles too.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) l.add(revenue ? Double.valueOf(cash(d, d)) : fans(d, d).size());
        return l.toArray(new Double[0]);
    }
}
