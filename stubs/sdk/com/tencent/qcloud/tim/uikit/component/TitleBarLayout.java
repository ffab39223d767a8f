/*
 * Stand-in for TitleBarLayout of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. It works for real: a title bar with a back
 * arrow and left title, a middle title, and a right title and icon, whose titles and click
 * listeners our code sets. Built in code, so it needs no resources of its own.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * The title bar of the chat screens.
 */
public class TitleBarLayout extends FrameLayout implements ITitleBarLayout {

    private final LinearLayout leftGroup;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final LinearLayout rightGroup;
    private final TextView rightTitle;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        int iconSize = dp(24);
        setMinimumHeight(dp(48));

        leftGroup = new LinearLayout(context);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        leftGroup.setPadding(pad, 0, pad, 0);
        ImageView leftIcon = new ImageView(context);
        leftIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftGroup.addView(leftIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        leftTitle = text(context, 15);
        leftGroup.addView(leftTitle);
        addView(leftGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        middleTitle = text(context, 17);
        middleTitle.setSingleLine(true);
        middleTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(middleTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        rightGroup.setPadding(pad, 0, pad, 0);
        rightTitle = text(context, 15);
        rightGroup.addView(rightTitle);
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_menu_overflow_material);
        rightGroup.addView(rightIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        addView(rightGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setTitle(String title, POSITION position) {
        switch (position) {
            case LEFT:
                leftTitle.setText(title);
                break;
            case RIGHT:
                rightTitle.setText(title);
                break;
            default:
                middleTitle.setText(title);
                break;
        }
    }

    @Override
    public void setTitle(int titleResId, POSITION position) {
        setTitle(getContext().getString(titleResId), position);
    }

    @Override
    public void setOnLeftClickListener(OnClickListener listener) {
        leftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }

    @Override
    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    @Override
    public ImageView getRightIcon() {
        return rightIcon;
    }

    @Override
    public TextView getRightTitle() {
        return rightTitle;
    }
}
