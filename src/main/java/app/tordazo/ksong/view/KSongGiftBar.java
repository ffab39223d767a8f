/*
 * A banner showing the sender, the recipient, the gift icon and the count for one gift message.
 * bindGift fills the views and then either slides the bar in from the left, or slides it in while
 * fading it out over 4 s. When the set ends, the bar hides itself and forwards animation events to
 * an optional external listener.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.KSongHelper;

import tordazo.app.base.AppContext;

import com.tordazo.ImageLoader;

public class KSongGiftBar extends LinearLayout implements AnimationListener {
  private TextView fromView;
  private TextView toView;
  private ImageView giftIcon;
  private TextView numberView;
  private AnimationListener externalListener;

  public KSongGiftBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  private AlphaAnimation getAlphaAnimation() {
    AlphaAnimation alphaAni = new AlphaAnimation(1.0F, 0.0F);
    alphaAni.setInterpolator(new AccelerateDecelerateInterpolator());
    alphaAni.setDuration(4000);
    return alphaAni;
  }

  private AnimationSet getAnimationSet() {
    // false lets each child keep its own interpolator. The 0.5 s slide and the 4 s fade start
    // together, and the set lasts as long as the fade.
    AnimationSet set = new AnimationSet(false);
    set.addAnimation(getTranslateAnimation());
    set.addAnimation(getAlphaAnimation());
    // Only the set reports to this listener. The moveIn slide has no listener, so that bar stays
    // visible and fires no events.
    set.setAnimationListener(this);
    return set;
  }

  private TranslateAnimation getTranslateAnimation() {
    int pType = Animation.RELATIVE_TO_SELF;
    // RELATIVE_TO_SELF with -1.0 starts the bar one full width of its own to the left and ends at
    // its laid-out position.
    TranslateAnimation translateAni = new TranslateAnimation(pType, -1.0F, pType, 0.0F, pType, 0.0F, pType, 0.0F);
    translateAni.setInterpolator(new AccelerateDecelerateInterpolator());
    translateAni.setDuration(500);
    translateAni.setFillAfter(true);
    return translateAni;
  }

  public void cancelAnimation() {
    Animation animation = getAnimation();
    if (animation != null) {
      // The listener is detached before clearAnimation so that cancelling does not fire
      // onAnimationEnd here or externally.
      animation.setAnimationListener(null);
    }
    clearAnimation();
  }

  public boolean isShowing() {
    return getVisibility() == View.VISIBLE;
  }

  public void bindGift(GiftMessage msg, boolean moveIn) {
    fromView.setText(KSongHelper.abbreviateName(msg.fromUser.nickname));
    toView.setText(KSongHelper.abbreviateName(msg.toUser.nickname));
    ImageLoader.with(AppContext.getContext()).load(msg.gift.icon).into(giftIcon);
    KSongHelper.setGiftCountText(numberView, msg.giftQty);
    setVisibility(View.VISIBLE);
    if (moveIn) {
      startAnimation(getTranslateAnimation());
    } else {
      startAnimation(getAnimationSet());
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Hiding with GONE also runs cancelAnimation through the setVisibility override. The external
    // listener is still notified afterwards.
    setVisibility(GONE);
    if (externalListener != null) {
      externalListener.onAnimationEnd(animation);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    if (externalListener != null) {
      externalListener.onAnimationRepeat(animation);
    }
  }

  @Override
  public void onAnimationStart(Animation animation) {
    if (externalListener != null) {
      externalListener.onAnimationStart(animation);
    }
  }

  @Override
  protected void onFinishInflate() {
    // The child views are bound only here, so bindGift works only after inflation has finished.
    super.onFinishInflate();
    fromView = findViewById(R.id.gift_from);
    toView = findViewById(R.id.gift_to);
    giftIcon = findViewById(R.id.gift_icon);
    numberView = findViewById(R.id.gift_number);
  }

  public void setAnimationListener(AnimationListener listener) {
    externalListener = listener;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == View.GONE) {
      cancelAnimation();
    }
  }

  private void setup() {
  }
}
