package com.drarevan.merchantcitycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.drarevan.merchantcitycar.activity.MainActivity;
import com.drarevan.merchantcitycar.activity.ShopDetailsActivity;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared by the job tests: the backend stand-in around each test, and a user's hands on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded merchant whose shop is approved (state "3"). */
    protected static final String PHONE = "13800138000";

    /**
     * A fresh backend for every test, started before it and stopped after it.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs what the network threads post to the main thread until cond holds (20 s at most). */
    protected static void idleUntil(BooleanSupplier cond) {
        // Uses wall-clock time, because the network threads run in real time while the main looper
        // is paused.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Robolectric's paused main looper runs posted work only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met within 20 s");
            try {
                // The short sleep gives the network threads time to run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for cond while the app's own delays (auto refresh, loading) pass. */
    protected static void later(BooleanSupplier cond) {
        idleUntil(() -> {
            // Advances the looper clock 100 ms per poll, so delayed posts fire. The 20 s cap still
            // counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    protected static void waitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the screen that from starts next, checks it is cls and opens it as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        // Polled, since the start may come from a network callback. The array holds the intent
        // because the lambda cannot assign a local variable.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails with the class name that was actually started when another screen opened.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return open(cls, next[0]);
    }

    /** Waits for a started screen to finish, then hands its result back to from, as Android does. */
    protected static void returnTo(Activity from, Activity done) {
        idleUntil(done::isFinishing);
        // Delivers the finished screen's result code and data to from, as onActivityResult.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The resource the picture of an image view was made from. */
    protected static int drawableOf(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Row i of a list as its adapter makes it (Robolectric's window is not in touch mode, so the list may sit scrolled). */
    protected static View row(ListView list, int i) {
        // A null convertView means no recycled row's state carries over.
        return list.getAdapter().getView(i, null, list);
    }

    /** What row i of a list shows in its view id. */
    protected static String cell(ListView list, int i, int id) {
        return text(row(list, i), id);
    }

    /** Waits until the list shows n rows (its footer aside), laid out on screen. */
    protected static ListView rows(Activity a, int id, int n) {
        ListView list = a.findViewById(id);
        // For n == 0 no laid-out child is needed. Otherwise the wait also covers layout, not just
        // data.
        later(() -> list.getCount() - list.getFooterViewsCount() == n && (n == 0 || list.getChildCount() > 0));
        return list;
    }

    /**
     * Drags a finger dy pixels over a pull-to-refresh layout (down > 0 refreshes, up < 0 loads more) from the end
     * of its list the drag starts at, then lets the screen's 2 s delay pass and the bar fold away.
     */
    protected static void pull(Activity a, int layout, int dy) {
        ViewGroup v = a.findViewById(layout);
        AbsListView list = (AbsListView) v.getChildAt(0);
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0); // first scroll to the bottom or top, as a user does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // and the last pull's bar goes away
        long t = SystemClock.uptimeMillis();
        // DOWN at the middle, a half step, the full dy, then UP; the half step gives the layout an
        // in-between move, as in a real drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            // x is fixed at 100 and y is measured from the middle of the layout.
            MotionEvent ev = MotionEvent.obtain(t, t, e[0], 100, v.getHeight() / 2 + e[1], 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // 3 s covers the screen's 2 s delay and the bar folding back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The first view under root showing exactly this text, as a user finds a button by its label. */
    protected static View withText(View root, String text) {
        // contentEquals compares the characters of any CharSequence. The search is depth-first and
        // returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The view showing this text in the dialog on screen. */
    protected static View inDialog(String text) {
        // Only the latest dialog is searched.
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Presses the button with this label in the dialog on screen. */
    protected static void press(String label) {
        inDialog(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the seeded merchant the way the login screens do, so a job can start from MainActivity. */
    protected void signIn(String phone) {
        // Null when the backend has no account for this phone.
        JsonObject account = backend.account(phone);
        assertNotNull(account);
        UserEntity user = new UserEntity();
        user.setKind(account.get("kind").getAsString());
        user.setMerchantId(account.get("merchantId").getAsString());
        user.setShopId(account.get("shopId").getAsString());
        user.setState(account.get("state").getAsString());
        user.setUserphone(phone);
        // Initialized first, so putUser has a store to write to.
        SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication());
        SharedPreUtil.getInstance().putUser(user);
    }

    /** Signs in and taps a row of MainActivity's store tab, returning the screen it opens. */
    protected <T extends Activity> T fromStore(int row, Class<T> cls) {
        signIn(PHONE);
        MainActivity main = open(MainActivity.class);
        // Switches to the store tab before its rows are clicked.
        click(main, R.id.store_layout);
        click(main, row);
        return follow(main, cls);
    }

    /** MainActivity's tab 1 once the brand grid's first page has loaded. */
    protected static GridView brandGrid(MainActivity main) {
        click(main, R.id.person_layout);
        GridView grid = main.findViewById(R.id.pullGridView);
        later(() -> grid.getCount() > 0);
        return grid;
    }

    /** Makes a fragment's view again on the same instance, as a pager does with a page swiped away from and back to. */
    protected static void remake(Fragment f) {
        FragmentManager fm = f.getFragmentManager();
        // Detaching then attaching, each executed at once, rebuilds the view but keeps the
        // fragment instance and its fields.
        fm.beginTransaction().detach(f).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(f).commit();
        fm.executePendingTransactions();
    }

    /** Taps a brand of the grid and opens the screen it starts. */
    protected static ShopDetailsActivity product(MainActivity main, GridView grid, int position) {
        // The clicked view is freshly made by the adapter, and the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return follow(main, ShopDetailsActivity.class);
    }
}
