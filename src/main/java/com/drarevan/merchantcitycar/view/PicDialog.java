/*
 * Shows a single picture in a titleless dialog with a transparent window, closed by tapping the
 * picture or outside it. Optional enter and exit animations come through chained setters; the
 * enter animation runs on the content view in onStart, and dismiss waits for the exit animation to
 * finish before really closing. The picture may be set before or after the dialog is created,
 * since it is kept in a field and applied in onCreate.
 */
package com.drarevan.merchantcitycar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.drarevan.merchantcitycar.R;

/**
 * 示例图片对话框：只显示一张图片，点击图片或外部关闭，可带进出动画。
 */
public class PicDialog extends Dialog {
    /**
     * The window's content container, which both animations run on; it is null until onCreate, and
     * dismiss checks for that before animating.
     */
    private View dialogView;
    private ImageView contentImage;
    /**
     * Kept so a picture set before onCreate can be applied once the image view exists.
     */
    private Drawable image;
    private AnimationSet animIn, animOut;
    private boolean animationEnable;

    public PicDialog(Context context) {
        super(context);
        // Must run before any content is set, which is why it is in the constructor rather than
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background means only the picture's layout shows, without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic);
        // android.R.id.content is the frame that holds the inflated layout, so animating it moves
        // the whole picture.
        dialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentImage = (ImageView) findViewById(R.id.dialog_pic_img);
        contentImage.setImageDrawable(image);
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both conditions are needed: enabling animation without supplying animIn simply shows the
        // dialog.
        if (animationEnable && animIn != null) {
            dialogView.startAnimation(animIn);
        }
    }

    @Override
    public void dismiss() {
        // Closes at once when animation is off, when no exit animation was set, or when onCreate
        // never ran and there is no view to animate.
        if (!animationEnable || animOut == null || dialogView == null) {
            super.dismiss();
            return;
        }
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting delays the removal until the animation callback has returned, so the
                // window is not torn down in the middle of that callback.
                dialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Dialog's own dismiss; calling this.dismiss would start the exit
                        // animation again.
                        PicDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dialogView.startAnimation(animOut);
    }

    public PicDialog setAnimationEnable(boolean enable) {
        animationEnable = enable;
        return this;
    }

    public PicDialog setAnimationIn(AnimationSet animIn) {
        this.animIn = animIn;
        return this;
    }

    public PicDialog setAnimationOut(AnimationSet animOut) {
        this.animOut = animOut;
        return this;
    }

    /**
     * Updates the view directly once the dialog exists; before that, onCreate picks up the stored
     * drawable.
     */
    public PicDialog setContentImage(Drawable drawable) {
        image = drawable;
        if (contentImage != null) {
            contentImage.setImageDrawable(drawable);
        }
        return this;
    }
}
