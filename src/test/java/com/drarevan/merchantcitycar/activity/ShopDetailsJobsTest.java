/*
 * Tests the brand grid on MainActivity, a product in ShopDetailsActivity with its spec dialog, and
 * ordering through SubmitOrderActivity. Tests sign in, open the main screen and reach a product
 * with product(). specDialog then clicks buy and waits until the spec tags have been added to the
 * dialog. Tapping a tag changes the dialog's price and photo, and buying with a spec starts
 * SubmitOrderActivity with shopid, proid and shopnum extras; the backend's purchases array records
 * the submitted order. Blocks synchronized on backend hold replies back, per the tests' notes, so
 * an action can run before its reply arrives.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The brand grid, a product's details and specs, and buying it. */
public class ShopDetailsJobsTest extends AppTest {

    /** The spec dialog that buy_btn opens, once modelCategory has filled its tags. */
    static Dialog specDialog(ShopDetailsActivity d, int tags) {
        click(d, R.id.buy_btn);
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The tags arrive after a reply, so the count given is the number expected: 3 for the
        // first product and 2 for the second.
        later(() -> ((ViewGroup) dlg.findViewById(R.id.rl_shop_color)).getChildCount() == tags);
        return dlg;
    }

    static String text(Dialog dlg, int id) {
        // Reads a TextView inside the dialog by id; the cast fails if the id names another kind of
        // view.
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the i-th tag. Tapping the tag that is already chosen clears the choice, as the
     * details test shows.
     */
    static void tapTag(Dialog dlg, int i) {
        ((ViewGroup) dlg.findViewById(R.id.rl_shop_color)).getChildAt(i).performClick();
    }

    @Test
    public void brandGridPagesRefreshesAndOpensBrandsOnSale() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        GridView grid = brandGrid(main);
        // The first page of the grid holds 12 brands.
        assertEquals(12, grid.getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("米其林", text(first, R.id.dz_item_name));
        later(() -> ((ImageView) first.findViewById(R.id.dz_item_logo)).getDrawable() != null);

        pull(main, R.id.test_grid_view_frame, -600);
        // Pulling up (negative distance) appends the next page, 2 more brands, and pulling down
        // reloads the first page back to 12.
        later(() -> grid.getCount() == 14);
        pull(main, R.id.test_grid_view_frame, 600);
        later(() -> grid.getCount() == 12);

        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        waitToast("品牌暂未上架，敬请期待");
        // Brand 5 is not on sale: it only shows a toast and opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShopDetailsActivity d = product(main, grid, 0);
        assertEquals("1", d.getIntent().getStringExtra("shopid"));
        // The product page gets the brand's id and name as extras.
        assertEquals("米其林", d.getIntent().getStringExtra("goodname"));
    }

    @Test
    public void productDetailsShowSpecsPriceQuantityAndCallService() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        ShopDetailsActivity d = product(main, brandGrid(main), 0);
        for (String tab : new String[]{"商品", "详情", "评价"}) {
            assertNotNull(withText(d.findViewById(R.id.psts_tabs), tab));
        }
        later(() -> text(d, R.id.tv_goods_title).equals("米其林浩悦轮胎"));
        assertEquals("￥599.00-899.00", text(d, R.id.tv_goods_price));
        // The product's four detail images are added as children once the details reply is shown.
        later(() -> ((ViewGroup) d.findViewById(R.id.ll_goods_detail_imgs)).getChildCount() == 4);
        assertNotNull(d.findViewById(R.id.shop_allcomments));

        Dialog dlg = specDialog(d, 3);
        assertEquals("米其林浩悦轮胎", text(dlg, R.id.tv_shop_name));
        assertEquals("￥599.00-899.00", text(dlg, R.id.tv_shop_price));
        ImageView photo = (ImageView) dlg.findViewById(R.id.iv_shop_photo);
        // Clearing the memory cache makes the next photo load anew, so its uri can be read back
        // while it loads.
        ImageLoader.getInstance().clearMemoryCache();
        tapTag(dlg, 1);
        // Spec 1 has a single price and its own photo; with no spec chosen the dialog shows the
        // price range and the product photo.
        assertEquals("￥729.00", text(dlg, R.id.tv_shop_price));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(photo).startsWith("https://www.shop.example/ProductImg/prod_1_2.jpg"));
        tapTag(dlg, 1); // chosen again: no spec
        assertEquals("￥599.00-899.00", text(dlg, R.id.tv_shop_price));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(photo).startsWith("https://www.shop.example/ProductImg/prod_1.jpg"));
        dlg.findViewById(R.id.btn_shop_cut).performClick();
        // The minus button does not go below 1.
        assertEquals("1", text(dlg, R.id.tv_shop_num));
        dlg.findViewById(R.id.btn_shop_add).performClick();
        dlg.findViewById(R.id.btn_shop_add).performClick();
        assertEquals("3", text(dlg, R.id.tv_shop_num));
        dlg.findViewById(R.id.iv_close).performClick();
        later(() -> !dlg.isShowing());

        click(d, R.id.shop_phone_office);
        assertNotNull(inDialog("将给010-55501234拨打电话"));
        // The permission is granted before confirming, so confirming starts a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        press("确定");
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:010-55501234", dial.getDataString());
    }

    @Test
    public void buyWithAChosenSpecSubmitsAndTheNextProductAsksForOne() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        GridView grid = brandGrid(main);
        ShopDetailsActivity d = product(main, grid, 0);
        Dialog dlg = specDialog(d, 3);
        dlg.findViewById(R.id.btn_buy_input_message).performClick();
        // Buying with no spec chosen only shows this toast.
        waitToast("请选择产品规格");
        tapTag(dlg, 1);
        dlg.findViewById(R.id.btn_shop_add).performClick();
        dlg.findViewById(R.id.btn_buy_input_message).performClick();
        SubmitOrderActivity order = follow(d, SubmitOrderActivity.class);
        assertEquals("1", order.getIntent().getStringExtra("shopid"));
        // proid is the chosen spec's id, not the product's shopid, and shopnum is the quantity
        // after one add.
        assertEquals("102", order.getIntent().getStringExtra("proid"));
        assertEquals("2", order.getIntent().getStringExtra("shopnum"));
        // Coming back, the product page sums up the chosen spec and quantity.
        assertEquals("已选：215/55R17，2件", text(d, R.id.tv_current_goods_info));
        later(() -> text(order, R.id.submit_order_style).equals("规格：215/55R17"));
        click(order, R.id.submit_order_btn);
        waitToast("订单提交成功");
        JsonObject bought = backend.state.getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals("102", bought.get("typeId").getAsString());
        assertEquals(2, bought.get("num").getAsInt());

        click(d, R.id.buy_btn); // the spec is chosen: straight to the order
        Intent again = shadowOf(d).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("102", again.getStringExtra("proid"));
        assertEquals("2", again.getStringExtra("shopnum"));

        ShopDetailsActivity next = product(main, grid, 1);
        dlg = specDialog(next, 2);
        dlg.findViewById(R.id.btn_buy_input_message).performClick();
        waitToast("请选择产品规格");
        // The spec chosen on the first product does not carry over: the second product asks for
        // its own.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void aSpecChosenInADialogClosedWithBackBuysAtOnceOnReopening() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        ShopDetailsActivity d = product(main, brandGrid(main), 0);
        Dialog dlg = specDialog(d, 3);
        tapTag(dlg, 1);
        // Closing with back keeps the chosen spec.
        dlg.onBackPressed();
        synchronized (backend) { // buy is pressed in the reopened dialog before its specs have arrived
            d.findViewById(R.id.buy_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy_input_message).performClick();
        }
        SubmitOrderActivity order = follow(d, SubmitOrderActivity.class);
        // The order uses the spec kept from the closed dialog, even though the reopened dialog's
        // specs had not arrived.
        assertEquals("102", order.getIntent().getStringExtra("proid"));
    }

    @Test
    public void productCommentTabsOnceAfterRecreationAndLateFailedRepliesAfterLeaving() {
        signIn(PHONE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("shopid", "1").putExtra("goodname", "米其林");
        ActivityController<ShopDetailsActivity> ctl = Robolectric.buildActivity(ShopDetailsActivity.class, open).setup();
        // The comments tab lists the product's four comments, first before and then after
        // recreation.
        rows(ctl.get(), R.id.shopallcomm_listview, 4);
        ShopDetailsActivity d = ctl.recreate().get(); // e.g. the screen turned
        rows(d, R.id.shopallcomm_listview, 4);
        // Exactly one comments list is in the view tree after recreation, so the comment tab was
        // not added twice.
        assertEquals(1, CommentJobsTest.views(d.getWindow().getDecorView(), R.id.shopallcomm_listview));

        synchronized (backend) { // the product's comments are gone, and every reply waits until the page is closed
            backend.state.getAsJsonArray("brands").get(0).getAsJsonObject().remove("comments");
            ctl.recreate();
            // The page is recreated and destroyed while replies are held, so every reply to the
            // recreated page arrives after it is gone.
            ctl.pause().stop().destroy();
        }
        CommentJobsTest.aSecondPasses(); // the error replies land on a closed page without a crash
    }
}
