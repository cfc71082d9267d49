/*
 * Draws 27 index letters stacked evenly down the view and turns touches into letter selections.
 * onTouchEvent maps the touch height to an index, stores it in choose, notifies the listener and
 * updates the optional hint view. invalidate then makes onDraw repaint with that letter
 * highlighted. Releasing or cancelling the touch clears the selection and hides the hint.
 */
package com.drarevan.merchantcitycar.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引，按下或滑过字母时回调并在中间提示当前字母
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnSelectChangeListener listener;
    private TextView textDialog;
    private int choose = -1;
    private Paint paint = new Paint();

    public interface OnSelectChangeListener {
        void onSelectChange(String letter);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //中间显示当前字母的 TextView
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a view 540 px tall, each letter gets 20 px. The text size is 70% of the smaller of
        // that cell and the width, and each baseline sits a quarter cell above its cell's bottom.
        int singleHeight = getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        paint.setTextSize(Math.min(singleHeight, getWidth()) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#fd4e5e") : Color.parseColor("#666666"));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the touch's fraction of the full height. A touch at y = 270 of 540 gives 0.5 * 27 =
        // 13.5, which is truncated to 13, the letter N. Drags above or below the view fall outside
        // 0..26 and are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Firing only on a change stops a finger moving within one letter from calling the
                // listener again and again.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onSelectChange(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }
}
