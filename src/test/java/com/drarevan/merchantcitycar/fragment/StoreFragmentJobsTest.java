/*
 * Drives MainActivity's store tab, and the account screens it opens, under Robolectric, and checks
 * each screen against the backend's shop and account records. storeTab returns only once every
 * OkHttp call has finished and the main looper is drained. A change a test then makes to backend
 * state shows only after the tab reloads, which the tests cause by switching to the order tab and
 * back. passLogin proves that a new password or phone works by signing in with it through the
 * password screen.
 */
package com.drarevan.merchantcitycar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RatingBar;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.AboutUsActivity;
import com.drarevan.merchantcitycar.activity.AdviceFeedbackActivity;
import com.drarevan.merchantcitycar.activity.ChangePassWordActivity;
import com.drarevan.merchantcitycar.activity.ChangePhoneActivity;
import com.drarevan.merchantcitycar.activity.ChangePhoneCodeActivity;
import com.drarevan.merchantcitycar.activity.CodeLoginActivity;
import com.drarevan.merchantcitycar.activity.FirstSetPassActivity;
import com.drarevan.merchantcitycar.activity.MainActivity;
import com.drarevan.merchantcitycar.activity.PassLoginActivity;
import com.drarevan.merchantcitycar.activity.SplashActivity;
import com.drarevan.merchantcitycar.activity.StoreFitmentActivity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.AppConstants;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of MainActivity's store tab (StoreFragment) and the merchant's account. */
public class StoreFragmentJobsTest extends AppTest {

    /**
     * Signs in the seeded merchant and opens MainActivity on the store tab, once the dashboard has loaded: the tab asks
     * for it twice (onCreateView and onResume), so every answer must land before a test changes what the next shows.
     */
    private MainActivity storeTab() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.store_layout);
        // mOkHttpClient is private in BaseNetwork, so reflection reaches the shared client, whose
        // dispatcher counts the calls still queued or running.
        Dispatcher calls;
        try {
            Field client = BaseNetwork.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            calls = ((OkHttpClient) client.get(BaseNetwork.getInstance())).dispatcher();
        } catch (ReflectiveOperationException e) {
            // A renamed or retyped field fails the test at once instead of leaving it to wait on a
            // dispatcher it cannot see.
            throw new AssertionError(e);
        }
        // No call in flight is not yet enough: their callbacks may still be posted to the main
        // thread, and idleMainLooper runs them.
        idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Logs in through the password screen, which goes on to MainActivity. */
    private static void passLogin(String phone, String password) {
        PassLoginActivity login = open(PassLoginActivity.class);
        type(login, R.id.pass_phone, phone);
        type(login, R.id.password_txt, password);
        click(login, R.id.pass_login_btn);
        // follow fails unless the login reaches MainActivity, so a wrong phone or password fails
        // the test that called this.
        follow(login, MainActivity.class);
    }

    @Test
    public void dashboardShowsTheShopAndReloadsWhenShownAgain() {
        MainActivity main = storeTab();
        JsonObject shop = backend.shop("2001");
        assertEquals("车洁士汽车服务中心", text(main, R.id.store_nametxt));
        // The phone is masked, keeping the first three and the last four digits.
        assertEquals("138****8000", text(main, R.id.userphone_text));
        // An empty password label means a password is set; 未设置 shows when none is, as
        // firstPasswordIsSetFromTheDashboard checks.
        assertEquals("", text(main, R.id.userpass_text));
        assertEquals(shop.getAsJsonArray("comments").size() + "条评论", text(main, R.id.comment_num));
        assertEquals(shop.getAsJsonArray("fans").size() + "", text(main, R.id.all_person));
        float score = ((RatingBar) main.findViewById(R.id.store_detal_ratingbar)).getRating();
        // The rating bar and the score text must agree within 0.01; the trailing 分 is stripped
        // before the text is parsed.
        assertEquals(score, Float.parseFloat(text(main, R.id.store_bar_num).replace("分", "")), 0.01);
        assertTrue(score > 0);
        assertTrue(text(main, R.id.today_allprice).startsWith("¥"));
        assertTrue(text(main, R.id.all_price).startsWith("¥"));
        // The update marker stays hidden while the backend's version equals the app's.
        assertEquals(View.GONE, main.findViewById(R.id.check_update_pic).getVisibility());

        shop.addProperty("shopName", "车洁士二店");
        click(main, R.id.order_layout);
        // The new name appears only after leaving and re-entering the tab, which reloads the
        // dashboard.
        click(main, R.id.store_layout);
        idleUntil(() -> text(main, R.id.store_nametxt).equals("车洁士二店"));
    }

    @Test
    public void firstPasswordIsSetFromTheDashboard() {
        // An empty stored password makes the dashboard report none set and sends the password row
        // to FirstSetPassActivity.
        backend.account(PHONE).addProperty("password", "");
        MainActivity main = storeTab();
        idleUntil(() -> text(main, R.id.userpass_text).equals("未设置"));
        click(main, R.id.user_password);
        FirstSetPassActivity set = follow(main, FirstSetPassActivity.class);
        type(set, R.id.setpassword_text, "12345");
        click(set, R.id.set_pase_btn);
        // Five characters are refused on the device by length; the six-character password below is
        // accepted and stored by the backend.
        assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
        type(set, R.id.setpassword_text, "abc123");
        click(set, R.id.set_pase_btn);
        returnTo(main, set);
        assertEquals("", text(main, R.id.userpass_text));
        assertEquals("abc123", backend.account(PHONE).get("password").getAsString());
        assertEquals("", text(storeTab(), R.id.userpass_text)); // the dashboard now reports a password set
    }

    @Test
    public void passwordIsChangedWithTheCodeSentToThePhone() {
        MainActivity main = storeTab();
        click(main, R.id.user_password);
        // With a password already set, the row first asks whether to send a code; confirming it
        // opens ChangePassWordActivity.
        press("确定");
        ChangePassWordActivity change = follow(main, ChangePassWordActivity.class);
        assertEquals("已向138****8000发送验证码", text(change, R.id.receiver_editpassphone));
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(change, R.id.editpass_code_txt, "000000".equals(backend.codeFor(PHONE)) ? "111111" : "000000");
        type(change, R.id.newpassword_text, "newpass1");
        click(change, R.id.change_pase_btn);
        waitToast("验证码错误");
        type(change, R.id.editpass_code_txt, backend.codeFor(PHONE));
        click(change, R.id.change_pase_btn);
        returnTo(main, change);
        assertEquals("", text(main, R.id.userpass_text));
        passLogin(PHONE, "newpass1");
    }

    @Test
    public void phoneIsChangedWithTheCodeSentToTheNewPhone() {
        MainActivity main = storeTab();
        click(main, R.id.user_phone);
        ChangePhoneActivity phone = follow(main, ChangePhoneActivity.class);
        type(phone, R.id.old_phone, "13811112222");
        type(phone, R.id.new_phone, "17012345678");
        click(phone, R.id.change_phone_btn);
        // The backend refuses a current phone that does not match the account, before any code is
        // sent to the new one.
        waitToast("当前手机号码不正确");
        type(phone, R.id.old_phone, PHONE);
        click(phone, R.id.change_phone_btn);
        ChangePhoneCodeActivity code = follow(phone, ChangePhoneCodeActivity.class);
        assertEquals("已向170****5678发送验证码", text(code, R.id.receiver_phonenum));
        // The code for the new phone is sent by an asynchronous request, so the test waits until
        // the backend holds one.
        idleUntil(() -> backend.codeFor("17012345678") != null);
        type(code, R.id.changephone_code_txt, backend.codeFor("17012345678"));
        click(code, R.id.change_phonecode_btn);
        idleUntil(code::isFinishing);
        // Logging in with the new phone and the seeded password shows the account itself moved to
        // the new number.
        passLogin("17012345678", "123456");
    }

    @Test
    public void updateCheckComparesVersionsAndDownloadsTheNewApk() {
        // The backend starts at the app's own version, so the first check finds nothing new.
        assertEquals(AppConstants.APP_VERSION, backend.state.get("version").getAsString());
        MainActivity main = storeTab();
        click(main, R.id.check_update);
        assertEquals("尚未发现新版本", ShadowToast.getTextOfLatestToast());

        backend.state.addProperty("version", "2.0.2");
        // A newer version is only noticed after the dashboard reloads, which the update marker
        // then shows.
        click(main, R.id.order_layout);
        click(main, R.id.store_layout);
        idleUntil(() -> main.findViewById(R.id.check_update_pic).getVisibility() == View.VISIBLE);
        click(main, R.id.check_update);
        assertTrue(inDialog("发现新版本(2.0.2)") != null);
        PackageInfo downloads = new PackageInfo(); // the device's download manager
        downloads.packageName = "com.android.providers.downloads";
        // Registers the downloads provider with the shadow package manager before the update is
        // confirmed; confirming then queues exactly one download request.
        shadowOf(main.getPackageManager()).installPackage(downloads);
        press("立即更新");
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://www.carshop.example/apk/merchant-1.0.3.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void logOutDeletesTheUserAndTheNextStartShowsTheLogin() {
        MainActivity main = storeTab();
        click(main, R.id.log_out);
        press("确定");
        follow(main, CodeLoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out clears the stored user, whose shopId then reads back empty, not null.
        assertEquals("", SharedPreUtil.getInstance().getUser().getShopId());

        SplashActivity splash = open(SplashActivity.class);
        // Two seconds of looper time let the splash route to the login screen, which stays open
        // because no user is stored.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        CodeLoginActivity login = follow(splash, CodeLoginActivity.class);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aboutFeedbackAndFitmentShowTheirResults() {
        MainActivity main = storeTab();
        click(main, R.id.about_us);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        // withText searches the whole window for the app name string.
        assertTrue(withText(about.getWindow().getDecorView(), about.getString(R.string.app_name)) != null);
        assertEquals("版本 v" + AppConstants.APP_VERSION, text(about, R.id.about_version));

        click(main, R.id.feed_back);
        AdviceFeedbackActivity feedback = follow(main, AdviceFeedbackActivity.class);
        click(feedback, R.id.feedback_submit);
        // Empty feedback is refused on the device with a toast; the text typed next is sent and
        // stored first in the backend's feedback array.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "希望增加夜间服务时段");
        click(feedback, R.id.feedback_submit);
        waitToast("提交成功，感谢您的反馈");
        assertEquals("希望增加夜间服务时段", backend.state.getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());

        click(main, R.id.store_fit_rlbtn);
        StoreFitmentActivity fitment = follow(main, StoreFitmentActivity.class);
        // The fitment screen loads the shop asynchronously, so the name is awaited before the
        // address is read.
        idleUntil(() -> text(fitment, R.id.fitment_name).equals("车洁士汽车服务中心"));
        assertEquals("北京市海淀区中关村大街18号", text(fitment, R.id.fitment_address));
    }
}
