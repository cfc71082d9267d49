/*
 * Checks the main screen for a signed-in merchant. The login screen must skip straight to it, and
 * the order, custom and store tabs must each show only their own fragment with a highlighted icon
 * and label. The chosen tab must come back after Android recreates the activity. Pressing back
 * once shows a warning toast, and a second press within a second exits the process. That exit is
 * caught by a temporary SecurityManager, so the JVM running the tests keeps going.
 */
package com.drarevan.merchantcitycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;
import com.drarevan.merchantcitycar.AppTest;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.DingZhiFragment;
import com.drarevan.merchantcitycar.fragment.OrderFragment;
import com.drarevan.merchantcitycar.fragment.StoreFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void signedInMerchantGoesStraightToMain() {
        signIn(PHONE);
        CodeLoginActivity login = open(CodeLoginActivity.class);
        // A saved sign-in makes the login screen start the main screen and finish itself.
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentAndHighlightAndSurviveRecreation() {
        signIn(PHONE);
        // The controller is kept so the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertShown(main, OrderFragment.class, R.id.order_image, R.mipmap.order_pic_press, R.id.order_text);
        click(main, R.id.person_layout);
        assertShown(main, DingZhiFragment.class, R.id.person_image, R.mipmap.person_pic_press, R.id.person_text);
        click(main, R.id.store_layout);
        assertShown(main, StoreFragment.class, R.id.store_image, R.mipmap.store_pic_press, R.id.store_text);
        // The order tab's icon returns to its normal image once another tab is chosen.
        assertEquals(R.mipmap.order_pic, drawableOf(main, R.id.order_image));

        // the chosen tab is saved and comes back when Android recreates the screen
        main = controller.recreate().get();
        assertShown(main, StoreFragment.class, R.id.store_image, R.mipmap.store_pic_press, R.id.store_text);
    }

    @Test
    public void backOnceWarnsAndTwiceWithinASecondExits() {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // System.exit would end the test JVM, so a manager whose checkExit throws turns the exit
        // into an exception the test can catch. checkPermission allows everything else, and the
        // previous manager is restored in finally so later tests run without it.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // catches the app's System.exit(0)
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // This is reached only if the second press did not exit.
            fail("the second press should exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The screen is finished as well as the exit being requested.
        assertTrue(main.isFinishing());
    }

    /**
     * Exactly one of the three tab fragments may be present and not hidden, and it must be the
     * expected class. A fragment that was never added (null) does not count. The tab's icon must
     * show its pressed image and its label the highlight colour.
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> shown, int image, int pressed, int label) {
        int visible = 0;
        for (Class<?> c : new Class<?>[] {OrderFragment.class, DingZhiFragment.class, StoreFragment.class}) {
            Fragment g = findByClass(main, c);
            if (g != null && !g.isHidden()) {
                visible++;
                assertEquals(shown, g.getClass());
            }
        }
        assertEquals(1, visible);
        assertEquals(pressed, drawableOf(main, image));
        assertEquals(main.getResources().getColor(R.color.mycirclelist_name), ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    /**
     * Returns the first attached fragment of class c, or null when none has been added yet.
     */
    private static Fragment findByClass(MainActivity main, Class<?> c) {
        for (Fragment g : main.getFragmentManager().getFragments()) {
            if (c.isInstance(g)) return g;
        }
        return null;
    }
}
