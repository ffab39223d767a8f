/*
 * Flies a gift icon along a curved path from below the mic list to the recipient's seat. The first
 * successful showGift calls initPositions, which reads the mic list from the hosting Activity and
 * caches a start point, two curve control points and one target per seat child. animateGift finds
 * the seat index through KSongProxy, inflates an icon view, moves it for 1.5 s, fades it for 1 s,
 * and then removes it. The addView and removeView overrides keep the layout visible only while it
 * has children.
 */
package app.tordazo.ksong.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.service.KSongProxy;

import com.tordazo.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KSongGiftAnimationLayout extends FrameLayout {

  private Point startPoint, controlPoint, endPoint;
  private List<Point> items;

  public KSongGiftAnimationLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KSongGiftAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void animateGift(GiftMessage msg) {
    final int index = KSongProxy.getInstance().indexOf(msg.toUser.userId);
    // A recipient that is not found, or whose index is past the seats cached at init, gets no
    // animation.
    if (index < 0 || items.size() <= index) {
      return;
    }
    final Point p = items.get(index);
    final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ksong_gift_animation_item, KSongGiftAnimationLayout.this, false);
    final ImageView icon = itemView.findViewById(R.id.gift_icon);
    ImageLoader.with(icon).load(msg.gift.icon).into(icon);
    addView(itemView);
    Path path = new Path();
    path.moveTo(startPoint.x, startPoint.y);
    // A cubic Bezier curve. controlPoint and endPoint act as its two control points, and the curve
    // ends at the seat.
    path.cubicTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y, p.x, p.y);
    // Animates the X and Y view properties together along the path.
    ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(itemView, X, Y, path);
    moveAnimator.setDuration(1500);
    moveAnimator.setInterpolator(new AccelerateInterpolator());

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(itemView, ALPHA, 1, 0);
    alphaAnimator.setDuration(1000);
    AnimatorSet set = new AnimatorSet();
    // The fade starts only after the move finishes, so each icon lives about 2.5 s.
    set.play(moveAnimator).before(alphaAnimator);
    // Removal goes through the removeView override, so the layout hides when its last icon leaves.
    set.addListener(new RemoveOnEndListener(itemView));
    set.start();
  }

  @Override
  public void addView(View child) {
    super.addView(child);
    setVisibility(View.VISIBLE);
  }

  @Override
  public void removeView(View child) {
    super.removeView(child);
    if (getChildCount() == 0) {
      setVisibility(View.GONE);
    }
  }

  private void initPositions() {
    // Positions are computed once and not recomputed after later layout changes.
    if (items != null) {
      return;
    }
    // The context must be an Activity, otherwise this cast throws.
    final Activity activity = (Activity) getContext();
    ViewGroup micRecycler = activity.findViewById(R.id.mic_recycler_view);
    // Returning here leaves items null, so the next showGift tries again.
    if (micRecycler == null || micRecycler.getChildCount() == 0) {
      return;
    }
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    final float offsetY = 60 * metrics.density;
    final float offsetX = 100 * metrics.density;
    final int size = getResources().getDimensionPixelOffset(R.dimen.ksong_gift_animation_size);
    // Example: with density 2, width 1080 px, icon size 100 px and a mic list 400 px tall, x = 490
    // and y = 520. The start is (490, 520), the first control point (690, 400) and the second (90,
    // 400).
    final float x = (metrics.widthPixels - size) / 2f;
    final float y = micRecycler.getHeight() + offsetY;
    startPoint = new Point(x, y);
    controlPoint = new Point(x + offsetX, y - offsetY);
    endPoint = new Point(x - offsetX * 2, y - offsetY);

    items = new ArrayList<>();
    for (int i = 0; i < micRecycler.getChildCount(); i++) {
      View item = micRecycler.getChildAt(i);
      View rippleView = item.findViewById(R.id.ripple_layout);
      View avatarView = item.findViewById(R.id.avatar_layout);
      // Centres the avatar horizontally inside the item, and vertically by the gap between the
      // ripple view and the avatar.
      final float _x = item.getX() + (item.getWidth() - avatarView.getWidth()) / 2f;
      final float _y = item.getY() + (rippleView.getHeight() - avatarView.getHeight()) / 2f;

      items.add(new Point(_x, _y));
    }

  }

  public void showGift(GiftMessage msg) {
    initPositions();
    if (items == null) {
      return;
    }
    animateGift(msg);
  }

  /**
   * Holds the view weakly so the listener does not keep it alive. At the end it detaches the view
   * from whatever parent it then has.
   */
  private static class RemoveOnEndListener extends AnimatorListenerAdapter {
    private WeakReference<View> viewRef;

    public RemoveOnEndListener(View view) {
      this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      final View view = viewRef.get();
      if (view == null) {
        return;
      }
      final ViewGroup parent = (ViewGroup) view.getParent();
      if (parent == null) {
        return;
      }
      parent.removeView(view);
    }
  }

  private static class Point {
    float x, y;

    public Point(float x, float y) {
      this.x = x;
      this.y = y;
    }
  }

}
