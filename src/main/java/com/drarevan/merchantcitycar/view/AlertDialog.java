/*
 * Builds a dialog from the dialog_alert layout with a title, a message and up to two buttons.
 * Builder collects the texts and listeners, and create() inflates the layout, fills it and wires
 * each button, but does not show the dialog. A button whose text was never set is hidden, and a
 * button with no listener simply dismisses the dialog.
 */
package com.drarevan.merchantcitycar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;

/**
 * 自定义样式的提示对话框：标题、内容和确定/取消两个按钮，用 Builder 创建。
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, and create()
        // sets content right after this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            // The views looked up below exist only after this call. A null title or message leaves
            // its view empty.
            dialog.setContentView(R.layout.dialog_alert);
            ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_alert_message)).setText(message);
            bindButton(dialog, R.id.dialog_alert_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            bindButton(dialog, R.id.dialog_alert_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final AlertDialog dialog, int id, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // Without text the button is removed from the layout entirely.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener runs instead of dismissing, so the dialog stays open unless
                    // the listener closes it. which tells the listener whether the positive or the
                    // negative button was pressed.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
