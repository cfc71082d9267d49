/*
 * Stand-in for appcompat-v7's AlertDialog (not served by any registry): the app only uses its
 * Builder (setAdapter, setView, show), which the platform AlertDialog.Builder does in full.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Here show() and create() return the platform AlertDialog, not this class as in appcompat.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
