/*
 * Launches the app the way Android's launcher would and checks that the launch resolves to the
 * splash screen. After the splash's delayed work has run, the test follows the app to the SMS-code
 * login screen. It prints every visible text or hint on that screen and checks the title. It then
 * draws the whole window into a PNG under the render folder. The NATIVE graphics mode is what lets
 * the draw produce real pixels rather than an empty bitmap.
 */
package com.drarevan.merchantcitycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drarevan.merchantcitycar.activity.CodeLoginActivity;
import com.drarevan.merchantcitycar.activity.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The README's start command: launches the app as Android's launcher does, follows it to its first
 * screen, prints what that screen shows and saves a picture of it (target/render/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherReachesTheCodeLoginScreen() throws Exception {
        // The package manager resolves the manifest's launcher entry for this app's own package;
        // the next two checks require that such an entry exists and points at SplashActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = open(SplashActivity.class, launch);
        // Advances the main looper's clock by two seconds, so any message the splash posted with a
        // delay up to that long is run before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CodeLoginActivity login = follow(splash, CodeLoginActivity.class);
        // The splash must remove itself, so that going back from the login screen does not return
        // to it.
        assertEquals(true, splash.isFinishing());

        // The decor view is the window's root, so the text dump and the picture cover the title
        // bar as well as the content.
        View screen = login.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(screen, shown);
        System.out.println("First screen: " + login.getClass().getSimpleName() + "\n" + shown);
        // The title is read by id as a separate check, because the dump above is only printed and
        // never asserted.
        assertEquals("验证码登录", text(login, R.id.minecom_title_name));

        // The bitmap takes the decor view's laid-out size; this works only because the activity
        // has been through layout before this point.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The system property "render.dir" overrides the folder; mkdirs returns false without
        // failing when the folder already exists.
        File dir = new File(System.getProperty("render.dir", "target/render"));
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first in child order. An invisible or gone view is skipped
     * together with its whole subtree, even if a child inside it is marked visible.
     */
    private static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint instead, so an untouched phone box is listed by its
            // prompt; a view with neither text nor hint adds no line.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append("  [").append(v.getClass().getSimpleName()).append("] ").append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
