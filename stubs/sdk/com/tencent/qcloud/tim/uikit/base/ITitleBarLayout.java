/*
 * Stand-in for ITitleBarLayout of Tencent's chat UI kit TUIKit (com.tencent.qcloud.tim.uikit), a
 * source module that no reachable registry serves. TitleBarLayout implements it; our code names its
 * POSITION values. It also has the setTitle(int, POSITION) form that our code calls beside the
 * kit's String form.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar with a left part (back), a middle title and a right part.
 */
public interface ITitleBarLayout {

    /**
     * Which of the bar's three titles a setTitle call sets.
     */
    enum POSITION {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setTitle(String title, POSITION position);

    void setTitle(int titleResId, POSITION position);

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    LinearLayout getRightGroup();

    ImageView getRightIcon();

    TextView getRightTitle();
}
