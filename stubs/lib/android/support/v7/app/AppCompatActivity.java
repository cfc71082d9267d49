/*
 * Stand-in for appcompat-v7's AppCompatActivity (not served by any registry): the app uses it only
 * as a support-v4 FragmentActivity (support fragments, getSupportFragmentManager) with the
 * platform window decor, so it adds nothing of its own.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike appcompat, this has no getSupportActionBar and does not require a Theme.AppCompat theme.
 */
public class AppCompatActivity extends FragmentActivity {
}
