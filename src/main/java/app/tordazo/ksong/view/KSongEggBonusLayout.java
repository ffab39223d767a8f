/*
 * Runs a slot-machine style draw across ten bonus tiles that are inflated from a layout.
 * playEggAnimation drives a ValueAnimator through the integer frames 0 to 35. Each new frame
 * highlights a random tile, and the final frame lands on the tile that the result names. When the
 * animator ends, showResult fills the result views supplied through setResultViews and flickers
 * their background. Half a second later hideRunnable clears the highlight, resets the animating
 * flag and notifies the Callback. setBonusList fills the tiles' counts and icons in list order,
 * and setEggBg supplies a view whose background alternates on every frame.
 */
package app.tordazo.ksong.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggResult;

import common.app.core.log.Logger;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KSongEggBonusLayout extends RelativeLayout implements AnimatorUpdateListener, AnimatorListener {
  private static final String TAG = KSongEggBonusLayout.class.getSimpleName();
  private List<BonusItem> bonusItems;
  private int resultNumber;
  /**
   * Last integer frame that was handled. The update listener fires many times for each integer
   * value, so repeats are skipped. It starts at -1 so that frame 0 is processed.
   */
  private int lastFrame;
  private ImageView resultIcon;
  private TextView resultCount;
  private Random random;
  /**
   * Taken from the result's number and used directly as an index into bonusItems on frame 35, so
   * it must lie between 0 and 9.
   */
  private int targetIndex;
  /**
   * A value of -1 means no tile is highlighted yet, so the first frame has nothing to deselect.
   */
  private int selectedIndex;
  private Callback callback;
  private boolean animating;
  private View resultBackground;
  private String iconUrl;
  private Runnable hideRunnable;
  private View eggBackground;

  public KSongEggBonusLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    bonusItems = new ArrayList<>(10);
    lastFrame = -1;
    selectedIndex = -1;
    // Posted 500 ms after the draw ends. Any exception, such as an out-of-range selectedIndex, is
    // printed instead of thrown. In that case the callback is not reached.
    hideRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          animating = false;
          bonusItems.get(selectedIndex).itemView.setSelected(false);
          if (callback != null) {
            callback.onFinish();
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    };
    initViews();
  }

  private void initViews() {
    // The order of the ten adds fixes tile indices 0 to 9. Both targetIndex and setBonusList index
    // into this order.
    inflate(getContext(), R.layout.ksong_egg_bonus_content, this);
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_1), (TextView) findViewById(R.id.egg_bonus_1_number),
      (ImageView) findViewById(R.id.egg_bonus_1_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_2), (TextView) findViewById(R.id.egg_bonus_2_number),
      (ImageView) findViewById(R.id.egg_bonus_2_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_3), (TextView) findViewById(R.id.egg_bonus_3_number),
      (ImageView) findViewById(R.id.egg_bonus_3_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_4), (TextView) findViewById(R.id.egg_bonus_4_number),
      (ImageView) findViewById(R.id.egg_bonus_4_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_5), (TextView) findViewById(R.id.egg_bonus_5_number),
      (ImageView) findViewById(R.id.egg_bonus_5_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_6), (TextView) findViewById(R.id.egg_bonus_6_number),
      (ImageView) findViewById(R.id.egg_bonus_6_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_7), (TextView) findViewById(R.id.egg_bonus_7_number),
      (ImageView) findViewById(R.id.egg_bonus_7_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_8), (TextView) findViewById(R.id.egg_bonus_8_number),
      (ImageView) findViewById(R.id.egg_bonus_8_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_9), (TextView) findViewById(R.id.egg_bonus_9_number),
      (ImageView) findViewById(R.id.egg_bonus_9_icon)));
    bonusItems.add(new BonusItem(findViewById(R.id.egg_bonus_10), (TextView) findViewById(R.id.egg_bonus_10_number),
      (ImageView) findViewById(R.id.egg_bonus_10_icon)));
    random = new Random();
  }

  private void showResult() {
    if (resultCount != null) {
      resultCount.setVisibility(View.VISIBLE);
      resultCount.setText(String.valueOf(resultNumber));
    }

    if (resultIcon != null) {
      try {
        // A failed icon load is printed, and the bounce animation below still runs.
        Glide.with(getContext()).load(iconUrl).into(resultIcon);
      } catch (Exception e) {
        e.printStackTrace();
      }
      final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_down);
      resultIcon.startAnimation(animation);
    }

    if (resultBackground != null) {
      // Flickers the result background. It animates the values 0 to 15 over 2000 ms and swaps
      // between two drawables on even and odd values.
      final ValueAnimator animator = new ValueAnimator();
      animator.setDuration(2000);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addUpdateListener(new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          final int c = ((Integer)animation.getAnimatedValue()).intValue();
          final int res = c % 2 == 0 ? R.drawable.ksong_egg_bonus_result_bg: R.drawable.ksong_egg_bonus_result_bg_1;
          resultBackground.setBackgroundResource(res);
        }
      });
      animator.setIntValues(0, 15);
      animator.start();
    }
  }

  public boolean isAnimating() {
    return animating;
  }

  public void setResultViews(View bg, ImageView iconView, TextView countView) {
    resultBackground = bg;
    resultIcon = iconView;
    resultCount = countView;
  }

  /**
   * The duration in ms spreads the 36 frame values 0 to 35 over the run. With the
   * accelerate-decelerate curve, highlights change slowly at the ends and quickly in the middle.
   * data.bonus must be non-null because its icon and qty are read here.
   */
  public void playEggAnimation(EggResult data, int duration) {
    Logger.log(TAG, "startAnimation result: " + data.number);
    animating = true;
    EggMachineInfo.BonusItem item = data.bonus;
    iconUrl = item.icon;
    resultNumber = item.qty;
    targetIndex = data.number;
    ValueAnimator animator = new ValueAnimator();

    animator.setDuration(duration);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    // This instance is both the end listener and the per-frame listener, so each draw runs through
    // onAnimationUpdate and then onAnimationEnd.
    animator.addListener(this);
    animator.addUpdateListener(this);
    animator.setIntValues(0, 35);
    animator.start();
  }

  @Override
  public void onAnimationCancel(Animator arg0) {
    Logger.log(TAG, "onAnimationCancel");
  }

  @Override
  public void onAnimationEnd(Animator arg0) {
    Logger.log(TAG, "onAnimationEnd");
    showResult();
    postDelayed(hideRunnable, 500);
  }

  @Override
  public void onAnimationRepeat(Animator arg0) {
    Logger.log(TAG, "onAnimationRepeat");
  }

  @Override
  public void onAnimationStart(Animator arg0) {
    Logger.log(TAG, "onAnimationStart");
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    final int c = ((Integer)animation.getAnimatedValue()).intValue();
    if (c == lastFrame) {
      return;
    }
    lastFrame = c;
    int index = -1;
    // the last frame lands on the result, every other frame highlights a random item
    if (c == 35) {
      index = targetIndex;
    } else {
      // A random pick can equal the current selection. In that case the highlight does not move on
      // this frame.
      index = random.nextInt(bonusItems.size());
    }
    if (selectedIndex != index) {
      BonusItem item = bonusItems.get(index);
      // The new tile is selected before the old one is cleared. Exactly one tile stays highlighted
      // after each change.
      item.itemView.setSelected(true);
      if (selectedIndex >= 0) {
        bonusItems.get(selectedIndex).itemView.setSelected(false);
      }
      selectedIndex = index;
    }
    // The egg background alternates on every distinct frame, even when the highlighted tile did
    // not change.
    final int res = c % 2 == 0 ? R.drawable.ksong_egg_bg: R.drawable.ksong_egg_bg_1;
    if (eggBackground != null) {
      eggBackground.setBackgroundResource(res);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops a pending hideRunnable so it cannot run after detach. If it was pending, onFinish is
    // not called and animating stays true.
    removeCallbacks(hideRunnable);
  }

  /**
   * Items map onto tiles in order. A list with more than ten items makes bonusItems.get throw, and
   * with fewer items the remaining tiles keep their old content.
   */
  public void setBonusList(List<EggMachineInfo.BonusItem> list) {
    if (list == null) {
      return;
    }
    int i = 0;
    for (final EggMachineInfo.BonusItem item : list) {
      final BonusItem holder = bonusItems.get(i++);
      holder.countView.setText(String.valueOf(item.qty));
      Glide.with(getContext()).load(item.icon).into(holder.iconView);
    }
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void setEggBg(View view) {
    eggBackground = view;
  }

  /**
   * Holds one tile: its root view, whose selected state marks the highlight, plus its count text
   * and its icon.
   */
  private class BonusItem {
    View itemView;
    TextView countView;
    ImageView iconView;

    public BonusItem(View itemView, TextView countView, ImageView iconView) {
      super();
      this.itemView = itemView;
      this.countView = countView;
      this.iconView = iconView;
    }

  }

  /**
   * onFinish is called from hideRunnable, which is posted to this view's handler, after the result
   * has been shown.
   */
  public interface Callback {
    void onFinish();
  }
}
