/*
 * Covers the entry flows on the login screens: signing in by SMS code and by password, routing to
 * a screen by the account's state, registering a new phone, resetting a forgotten password, and
 * closing the reset flow from its close icon. The tests type into the fields and tap buttons, then
 * wait for a toast or a started screen. SMS codes are read from the fake backend, which issues
 * them. The next helper reads the intent a screen started without opening it, so one login screen
 * can be used for several tries.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import org.junit.Test;

/** Sign in by SMS code or password, register an account, recover a password, close a flow. */
public class LoginJobsTest extends AppTest {

    /** Waits for the screen from starts next and gives its class name (without opening it). */
    static String next(Activity from) {
        // A one-element array lets the lambda store the intent it found. getNextStartedActivity
        // removes that intent from the queue, so a second call waits for a new one.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void codeLoginSendsCodeThenRoutesByState() {
        // The checks fire in order: an empty phone, a bad format (10 digits here), and only once
        // the number is valid, an empty code.
        CodeLoginActivity login = open(CodeLoginActivity.class);
        click(login, R.id.sendcode_timer);
        waitToast("手机号不能为空");
        type(login, R.id.user_phone_txt, "1390013900");
        click(login, R.id.sendcode_timer);
        waitToast("手机号格式不正确");
        type(login, R.id.user_phone_txt, "17012345678"); // every prefix 13 to 19 is a mobile number
        click(login, R.id.code_login_btn);
        waitToast("验证码不能为空");
        // A valid number that the backend knows is used for the real send.
        type(login, R.id.user_phone_txt, "13900139000");
        click(login, R.id.sendcode_timer);
        waitToast("验证码发送成功");
        // After a send the button is disabled and shows a countdown until it can be used again.
        assertFalse(login.findViewById(R.id.sendcode_timer).isEnabled());
        assertTrue(text(login, R.id.sendcode_timer).endsWith("秒后重新获取"));
        type(login, R.id.code_edit_text, "wrong");
        click(login, R.id.code_login_btn);
        waitToast("验证码错误");

        // The backend hands back the code it issued for that number, so the correct code is typed
        // only after the wrong one was refused.
        type(login, R.id.code_edit_text, backend.codeFor("13900139000"));
        click(login, R.id.code_login_btn);
        CheckStatusActivity check = follow(login, CheckStatusActivity.class); // state "2": under review
        // A successful login stores the merchant's id locally before routing.
        assertEquals("1002", SharedPreUtil.getInstance().getUser().getMerchantId());
        idleUntil(() -> text(check, R.id.check_state).equals("正在审核"));
    }

    @Test
    public void passwordLoginRoutesAndShowsBackendMessage() {
        // clicked returns the same activity, so the tap and the follow to the next screen fit in
        // one expression.
        PassLoginActivity pass = follow(clicked(open(CodeLoginActivity.class), R.id.to_pass_login), PassLoginActivity.class);
        // The password check comes before the credentials are tried, so any well-formed number
        // gets this error.
        type(pass, R.id.pass_phone, "18112345678");
        click(pass, R.id.pass_login_btn);
        waitToast("密码不能为空");
        type(pass, R.id.pass_phone, PHONE);
        type(pass, R.id.password_txt, "111111");
        click(pass, R.id.pass_login_btn);
        waitToast("密码错误");
        type(pass, R.id.password_txt, "123456");
        click(pass, R.id.pass_login_btn);
        // next does not open the main screen, so the password screen stays usable for the second
        // login below.
        assertEquals(MainActivity.class.getName(), next(pass)); // state "3": approved
        assertEquals("3", SharedPreUtil.getInstance().getUser().getState());

        type(pass, R.id.pass_phone, "13700137000");
        type(pass, R.id.password_txt, "654321");
        click(pass, R.id.pass_login_btn);
        assertEquals(CheckStatusActivity.class.getName(), next(pass)); // state "4": rejected
        // Each next call takes its own intent: the first is the review screen started by the
        // login, the second is registration started by the "up shop" tap.
        assertEquals(RegistActivity.class.getName(), next(clicked(pass, R.id.pass_upshop)));
    }

    @Test
    public void registerRefusesKnownPhoneThenOpensShopForm() {
        RegistActivity regist = follow(clicked(open(CodeLoginActivity.class), R.id.code_upshop), RegistActivity.class);
        type(regist, R.id.regist_user_phone_txt, PHONE);
        click(regist, R.id.regist_sendcode_timer);
        // A number that already has an account is refused when the code is requested, before any
        // code is sent.
        waitToast("该手机号已注册");
        type(regist, R.id.regist_user_phone_txt, "17012345678");
        click(regist, R.id.regist_sendcode_timer);
        waitToast("验证码发送成功");
        type(regist, R.id.regist_code_edit_text, backend.codeFor("17012345678"));
        click(regist, R.id.regist_next);
        RegistStoreInfoActivity form = follow(regist, RegistStoreInfoActivity.class); // state "1"
        // The new account starts at state "1", and its shop id is stored locally for the form that
        // follows.
        assertEquals("1", backend.account("17012345678").get("state").getAsString());
        assertEquals(backend.account("17012345678").get("shopId").getAsString(), SharedPreUtil.getInstance().getUser().getShopId());
        assertEquals("第1/2步 门店信息", text(form, R.id.minecom_title_name));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        PassLoginActivity pass = follow(clicked(open(CodeLoginActivity.class), R.id.to_pass_login), PassLoginActivity.class);
        FindEnterPhoneActivity enter = follow(clicked(pass, R.id.find_pass), FindEnterPhoneActivity.class);
        type(enter, R.id.find_pass_phone, "13900139000");
        click(enter, R.id.find_next);
        FindPasscodeActivity reset = follow(enter, FindPasscodeActivity.class);
        // The reset screen requests the code as it opens, without a tap.
        waitToast("验证码发送成功"); // sent on open
        type(reset, R.id.findpass_code_txt, backend.codeFor("13900139000"));
        click(reset, R.id.edit_complete);
        waitToast("新密码不能为空");
        // Five characters are refused; "abc123", which has six, is accepted.
        type(reset, R.id.new_password, "abc12");
        click(reset, R.id.edit_complete);
        waitToast("新密码不能小于6位");
        type(reset, R.id.new_password, "abc123");
        click(reset, R.id.edit_complete);
        returnTo(enter, reset);
        // Finishing the reset also closes the phone-entry screen, leaving the password screen on
        // top.
        assertTrue(enter.isFinishing());

        // The same password screen is still open underneath, and the new password routes this
        // account to its review screen.
        type(pass, R.id.pass_phone, "13900139000");
        type(pass, R.id.password_txt, "abc123");
        click(pass, R.id.pass_login_btn);
        assertEquals(CheckStatusActivity.class.getName(), next(pass));
    }

    @Test
    public void closeIconFinishesTheWholeFlow() {
        PassLoginActivity pass = open(PassLoginActivity.class);
        FindEnterPhoneActivity enter = follow(clicked(pass, R.id.find_pass), FindEnterPhoneActivity.class);
        type(enter, R.id.find_pass_phone, "14712345678");
        click(enter, R.id.find_next);
        FindPasscodeActivity reset = follow(enter, FindPasscodeActivity.class);
        click(reset, R.id.minecom_search_btn);
        // The close icon on the last screen finishes all three screens of the flow, including the
        // password screen the test opened.
        assertTrue(pass.isFinishing() && enter.isFinishing() && reset.isFinishing());
    }

    /**
     * Taps the view and returns its activity so calls can be chained.
     */
    static <T extends Activity> T clicked(T a, int id) {
        click(a, id);
        return a;
    }
}
