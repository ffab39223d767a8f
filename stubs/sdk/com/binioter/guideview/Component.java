/*
 * Stand-in for the Component interface of binioter GuideView (com.binioter.guideview), which no
 * reachable registry serves. Our guides implement it to give the view shown beside the highlighted
 * target and where it goes.
 */
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view placed next to the guide's target: on the side given by getAnchor, lined up along that
 * side by getFitPosition, then moved by getXOffset and getYOffset (in dp).
 */
public interface Component {

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
