/*
 * Stand-in for IndexBar of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a source
 * module that no reachable registry serves. It works for real as far as our code sets it up: a
 * vertical bar of index letters, and touching a letter shows it in the pressed-letter view. Which
 * row a letter scrolls to, and which letters are "real", come from the list's data, which our code
 * never gives the bar: so with "real index" on, as our code sets it, the bar shows no letters.
 */
package com.tencent.qcloud.tim.uikit.component.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An A to Z (and #) index beside a list.
 */
public class IndexBar extends View {

    private static final List<String> ALL_INDEXES = Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexes = new ArrayList<>(ALL_INDEXES);
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The view that shows the letter being touched; hidden when the touch ends.
     */
    public IndexBar setPressedShowTextView(TextView textView) {
        this.pressedShowTextView = textView;
        return this;
    }

    /**
     * With true, only the letters that the list's data has are shown: none, as the bar has no
     * data. With false, all letters.
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        indexes.clear();
        if (!needRealIndex) {
            indexes.addAll(ALL_INDEXES);
        }
        invalidate();
        return this;
    }

    /**
     * The list's layout manager, which a letter with a row in the list's data would scroll.
     */
    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexes.isEmpty()) {
            return;
        }
        float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexes.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < indexes.size(); i++) {
            canvas.drawText(indexes.get(i), getWidth() / 2f, getPaddingTop() + cellHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexes.size();
                int i = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                String index = indexes.get(Math.max(0, Math.min(indexes.size() - 1, i)));
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(VISIBLE);
                    pressedShowTextView.setText(index);
                }
                return true;
            default:
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(GONE);
                }
                return true;
        }
    }
}
