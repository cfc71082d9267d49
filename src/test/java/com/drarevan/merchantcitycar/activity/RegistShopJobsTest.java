/*
 * Walks a merchant through registering a shop. Step one is the shop form with its area picker, map
 * location, opening hours and four photos. Step two covers the owner's ID and licence photos,
 * followed by the review screen for a rejected shop and its resubmission. Photos go through the
 * album path: a stub content provider returns a small JPEG written on the fly, the crop screen
 * accepts it, and the test waits for the backend to store one more image and for the view to
 * change. Each test then checks what the backend recorded and the account's state.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.PicDialog;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Register a shop in two steps (shop info, qualifications), then its review status. */
public class RegistShopJobsTest extends AppTest {

    /** A new merchant signs in by SMS code and lands on the shop form (step 1). */
    RegistStoreInfoActivity newMerchant(String phone) {
        CodeLoginActivity login = open(CodeLoginActivity.class);
        type(login, R.id.user_phone_txt, phone);
        click(login, R.id.sendcode_timer);
        // Sending the code runs on a network thread, so the code is read only after the backend
        // has issued it.
        idleUntil(() -> backend.codeFor(phone) != null);
        type(login, R.id.code_edit_text, backend.codeFor(phone));
        click(login, R.id.code_login_btn);
        return follow(login, RegistStoreInfoActivity.class);
    }

    /** The album's media provider: the picked photo's path is in its "_data" column, not the second one. */
    public static class Album extends ContentProvider {
        /**
         * This is set by photo before the provider is queried. Every query answers with this one
         * file, whatever URI is asked for.
         */
        static File photo;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "_data"});
            c.addRow(new Object[]{1, photo.getName(), photo.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Picks a photo from the album for the picture view id, crops it, and waits for its upload. (The camera
     * path stops under Robolectric: for targetSdk 22 the platform hands EXTRA_OUTPUT to MediaStore.scanFile.)
     */
    void photo(Activity a, int id) throws Exception {
        // The upload count is taken first, so the wait below is for exactly one new image.
        int uploads = backend.images.size();
        ImageView slot = a.findViewById(id);
        // The drawable is kept so the test can tell when the cropped photo has replaced it.
        Drawable placeholder = slot.getDrawable();
        click(a, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0); // 相册选择
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // A real 40 by 30 JPEG is written so the app has a file it can decode and crop.
        File jpeg = new File(a.getFilesDir(), "album.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Album.photo = jpeg;
        Robolectric.setupContentProvider(Album.class, "album");
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        CutPictureAty cut = follow(a, CutPictureAty.class);
        // The crop screen must get the file path from the "_data" column.
        assertEquals(jpeg.getPath(), cut.getIntent().getStringExtra("path"));
        click(cut, R.id.cut_picture_ok);
        returnTo(a, cut);
        idleUntil(() -> backend.images.size() == uploads + 1);
        idleUntil(() -> slot.getDrawable() != placeholder);
    }

    @Test
    public void shopInfoStepOneSendsEveryField() throws Exception {
        RegistStoreInfoActivity form = newMerchant("13512345678");
        // The shop id comes from the sign-in and is used at the end to find what the form sent.
        String shopId = SharedPreUtil.getInstance().getUser().getShopId();
        click(form, R.id.registinfo_next);
        // The checks fire in order: name, then contact phone format (7 digits is refused), then
        // area.
        waitToast("门店名称不能为空");
        type(form, R.id.create_storename, "新车坊");
        type(form, R.id.create_storepersonname, "李明");
        type(form, R.id.create_personphone, "1351234");
        click(form, R.id.registinfo_next);
        waitToast("联系人电话格式不正确");
        type(form, R.id.create_personphone, "13512345678");
        type(form, R.id.create_serphone, "020-88886666");
        type(form, R.id.create_addressdetail, "东长安街1号");
        click(form, R.id.registinfo_next);
        waitToast("门店区域不能为空");

        click(form, R.id.store_area);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.address_list);
        // Picks the first entry three times, once per level. That gives the area code 110101
        // checked at the end.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, 0, 0); // province, city, county
        }
        assertEquals("北京市市辖区东城区", text(form, R.id.store_area_name));
        click(form, R.id.store_location);
        StoreLocationActivity loc = follow(form, StoreLocationActivity.class);
        type(loc, R.id.location_longitude, "116.41");
        type(loc, R.id.location_latitude, "39.91");
        click(loc, R.id.location_ok);
        returnTo(form, loc);
        assertEquals("已标记", text(form, R.id.store_isb));
        for (int row : new int[]{R.id.start_store_rl_one, R.id.close_store_rl_one}) {
            click(form, row);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the picker's click posted, so the chosen time is shown before the next
            // row is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any time in HH:mm form passes, since the default time depends on when the test runs.
        assertTrue(text(form, R.id.close_store_time_one).matches("\\d\\d:\\d\\d"));
        click(form, R.id.registinfo_next);
        waitToast("门脸图不能为空");

        click(form, R.id.front_figure_img);
        Dialog sample = ShadowDialog.getLatestDialog();
        // Tapping the sample picture only shows an example dialog, which is closed before the real
        // photos are picked.
        assertTrue(sample instanceof PicDialog && sample.isShowing());
        sample.dismiss();
        // One front photo and three inside photos are uploaded, each waited for in turn.
        photo(form, R.id.single_round);
        photo(form, R.id.store_inner_pic1);
        photo(form, R.id.store_inner_pic2);
        photo(form, R.id.store_inner_pic3);
        click(form, R.id.registinfo_next);
        RegistPersonInfoActivity step2 = follow(form, RegistPersonInfoActivity.class);
        assertEquals("第2/2步 资质信息", text(step2, R.id.minecom_title_name));
        JsonObject shop = backend.shop(shopId);
        assertEquals("新车坊", shop.get("shopName").getAsString());
        assertEquals(110101, shop.get("area").getAsInt());
        assertEquals("39.91", shop.get("latitude").getAsString());
        assertEquals(text(form, R.id.start_store_time_one), shop.get("start_time").getAsString());
        // Each stored name must match an uploaded image; the inside photos are kept as one
        // comma-separated string.
        assertTrue(backend.images.containsKey(shop.get("img_face").getAsString()));
        for (String name : shop.get("img").getAsString().split(",")) {
            assertTrue(backend.images.containsKey(name));
        }
    }

    @Test
    public void qualificationsStepTwoSubmitsForReview() throws Exception {
        signIn("13700137000"); // rejected, shop info (step 1) sent again: now its qualifications
        RegistPersonInfoActivity step2 = open(RegistPersonInfoActivity.class);
        click(step2, R.id.submit_registinfo);
        waitToast("身份证姓名不能为空");
        type(step2, R.id.idcard_name, "李明");
        // 17 characters are refused, while the 18-character number ending in X below is accepted.
        type(step2, R.id.idcard_mun, "44010619900101123");
        click(step2, R.id.submit_registinfo);
        waitToast("身份证号码不正确");
        type(step2, R.id.idcard_mun, "44010619900101123X");
        click(step2, R.id.person_pic_img);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PicDialog);
        ShadowDialog.getLatestDialog().dismiss();
        photo(step2, R.id.percard_pic);
        photo(step2, R.id.companycard_pic);
        click(step2, R.id.submit_registinfo);
        // Submitting sets the account to state "2", so the review screen shows "under review" and
        // hides the link to the result.
        CheckStatusActivity check = follow(step2, CheckStatusActivity.class);
        idleUntil(() -> text(check, R.id.check_state).equals("正在审核"));
        assertEquals(View.GONE, check.findViewById(R.id.look_result).getVisibility());
        assertEquals("美途汽车美容", text(check, R.id.account_storename));
        JsonObject shop = backend.shop("2003");
        assertEquals("44010619900101123X", shop.get("idcard_mun").getAsString());
        assertTrue(backend.images.containsKey(shop.get("id_img").getAsString()));
        assertTrue(backend.images.containsKey(shop.get("liscense_img").getAsString()));
        assertEquals("2", backend.account("13700137000").get("state").getAsString());
    }

    @Test
    public void rejectedShopShowsReasonAndResubmits() {
        signIn("13700137000");
        CheckStatusActivity check = open(CheckStatusActivity.class);
        // The rejected account fills in its shop, phone and six pictures from the backend.
        idleUntil(() -> text(check, R.id.check_state).equals("审核拒绝"));
        assertEquals("美途汽车美容", text(check, R.id.account_storename));
        assertEquals("13700137000", text(check, R.id.account_phone));
        for (int id : new int[]{R.id.face_img, R.id.store_inner_imgone, R.id.store_inner_imgtwo, R.id.store_inner_imgthree,
                R.id.usercard_img, R.id.store_icense_img}) {
            // Each picture slot must get an image once its download finishes.
            idleUntil(() -> ((ImageView) check.findViewById(id)).getDrawable() != null);
        }
        click(check, R.id.look_result);
        JsonObject record = backend.shop("2003").getAsJsonArray("records").get(0).getAsJsonObject();
        // The toast puts the first review record's time in front of the rejection reason.
        waitToast(record.get("record_time").getAsString() + "营业执照照片不清晰，请重新上传");

        click(check, R.id.again_submit);
        // The confirm dialog appears only after the tap has been handled.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        press("取消"); // nothing is cleared before the merchant confirms
        // Cancelling leaves the account rejected, at state "4".
        assertEquals("4", backend.account("13700137000").get("state").getAsString());
        click(check, R.id.again_submit);
        View ok = inDialog("确定");
        assertNotNull(ok);
        ok.performClick();
        follow(check, RegistStoreInfoActivity.class);
        assertTrue(check.isFinishing());
        // Confirming sends the account back to state "1" and reopens step one, finishing the
        // review screen.
        assertEquals("1", backend.account("13700137000").get("state").getAsString());
    }

    @Test
    public void shopWithOnePhotoStillShowsItsLicence() {
        signIn("13700137000");
        JsonObject shop = backend.shop("2003");
        // Keeps only the first name of the comma-separated photos, so the second inside slot stays
        // empty while the licence image still loads.
        shop.addProperty("img", shop.get("img").getAsString().split(",")[0]);
        CheckStatusActivity check = open(CheckStatusActivity.class);
        idleUntil(() -> ((ImageView) check.findViewById(R.id.store_icense_img)).getDrawable() != null);
        assertNull(((ImageView) check.findViewById(R.id.store_inner_imgtwo)).getDrawable());
    }
}
