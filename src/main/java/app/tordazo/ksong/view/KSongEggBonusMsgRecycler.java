/*
 * A RecyclerView that configures itself in its constructor. It uses a vertical, reverse-layout
 * LinearLayoutManager that refuses scrolling in both directions, plus a DefaultItemAnimator for
 * adds and removes.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class KSongEggBonusMsgRecycler extends RecyclerView {

  public KSongEggBonusMsgRecycler(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout();
  }

  private void initLayout() {
    // Tells RecyclerView that adapter changes do not alter this view's own size.
    setHasFixedSize(true);
    LinearLayoutManager layoutManager = new NonScrollLayoutManager(getContext());
    setLayoutManager(layoutManager);
    setItemAnimator(new DefaultItemAnimator());
  }

  private static class NonScrollLayoutManager extends LinearLayoutManager {

    public NonScrollLayoutManager(Context context) {
      // The true flag reverses the layout, so item 0 sits at the bottom and later items stack
      // upward.
      super(context, LinearLayoutManager.VERTICAL, true);
    }

    @Override
    public boolean canScrollVertically() {
      return false;
    }

    @Override
    public boolean canScrollHorizontally() {
      return false;
    }
  }
}
