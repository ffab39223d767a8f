/*
 * Stand-in for LineControllerView of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. It works for real as our layouts use it (the
 * row's label is a TextView of its own beside it): a text value our code sets and reads, and a
 * switch that appears once our code sets its state or listener.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The value part of a settings row: a text, or a switch.
 */
public class LineControllerView extends LinearLayout {

    private final TextView contentText;
    private final Switch switchView;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentText.setTextColor(Color.GRAY);
        contentText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(contentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getContent() {
        return contentText.getText().toString();
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * Shows the switch in the given state.
     */
    public void setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        switchView.setChecked(checked);
    }

    /**
     * Shows the switch and tells listener when the user flips it.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }
}
