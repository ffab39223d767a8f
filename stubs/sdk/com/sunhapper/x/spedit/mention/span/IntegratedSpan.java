/*
 * Stand-in for IntegratedSpan of sunhapper SpEditTool (com.sunhapper.x.spedit), which no reachable
 * registry serves. A marker: SpXEditText deletes text under such a span as one piece.
 */
package com.sunhapper.x.spedit.mention.span;

/**
 * Marks a span whose text is deleted whole.
 */
public interface IntegratedSpan {
}
