/*
 * Stand-in for BreakableSpan of sunhapper SpEditTool (com.sunhapper.x.spedit), which no reachable
 * registry serves. SpXEditText asks each such span after every edit whether it still holds.
 */
package com.sunhapper.x.spedit.mention.span;

import android.text.Spannable;

/**
 * A span that is dropped from the text once an edit has broken it.
 */
public interface BreakableSpan {

    /**
     * True when the span's text in spannable no longer matches what it stands for, so the span
     * is to be removed (its text stays).
     */
    boolean isBreak(Spannable spannable);
}
