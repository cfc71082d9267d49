/*
 * Stand-in for andyxialm's ColorDialog (cn.refactor.lib.colordialog, not served by any registry):
 * a dialog with a coloured panel (title and content text) and up to two buttons, the positive
 * one on the left; its view is built in code.
 */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorDialog extends Dialog {
    private final LinearLayout root;
    private final LinearLayout panel;
    private final TextView titleView;
    private final TextView contentView;
    private final Button positiveBtn;
    private final Button negativeBtn;
    private boolean animationEnable;

    public ColorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad / 2, 0, 0);
        panel.addView(titleView);
        panel.addView(contentView);
        root.addView(panel);
        LinearLayout buttons = new LinearLayout(context);
        positiveBtn = addButton(buttons);
        negativeBtn = addButton(buttons);
        root.addView(buttons);
        setContentView(root);
        setColor("#3F9FE0");
    }

    private Button addButton(LinearLayout buttons) {
        Button btn = new Button(getContext());
        btn.setVisibility(View.GONE);
        buttons.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return btn;
    }

    // 面板底色；浅色底用深色字
    public void setColor(String color) {
        int c = Color.parseColor(color);
        panel.setBackgroundColor(c);
        boolean light = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 186000;
        int text = light ? 0xFF333333 : Color.WHITE;
        titleView.setTextColor(text);
        contentView.setTextColor(text);
    }

    public void setAnimationEnable(boolean enable) {
        animationEnable = enable;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    public CharSequence getPositiveText() {
        return positiveBtn.getText();
    }

    public ColorDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ColorDialog.this);
            }
        });
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, final OnNegativeListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ColorDialog.this);
            }
        });
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (animationEnable) { // 弹出时由小到大淡入
            AnimationSet in = new AnimationSet(true);
            in.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            in.addAnimation(new AlphaAnimation(0f, 1f));
            in.setDuration(200);
            root.startAnimation(in);
        }
    }

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }
}
