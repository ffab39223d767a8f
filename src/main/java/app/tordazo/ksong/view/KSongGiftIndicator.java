/*
 * Draws a page-dot indicator with pageCount circles centred in the view, where the currentPage dot
 * uses the brighter color. setPageNum and setCurrentPage store their value and redraw. Nothing is
 * drawn when pageCount is zero or below, and a currentPage out of range leaves every dot dim.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class KSongGiftIndicator extends View {

  private Paint paint;
  private int pageCount;
  private int currentPage;
  private float dotRadius;
  private float dotSpacing;
  private int activeColor;
  private int inactiveColor;

  public KSongGiftIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KSongGiftIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // A radius of 3 dp and spacing of 5 dp, converted to pixels by the screen density.
    dotRadius = 3 * metrics.density;
    dotSpacing = 5 * metrics.density;
    activeColor = Color.parseColor("#A6FFFFFF");
    inactiveColor = Color.parseColor("#33FFFFFF");
  }

  public void setCurrentPage(int page) {
    currentPage = page;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (pageCount <= 0) {
      return;
    }
    // Example: with 3 pages at density 2, the radius is 6 and the spacing 10, so the row is 3*12 +
    // 2*10 = 56 px wide. In a 200 px view, startX is 72 and the dot centres fall at 78, 100 and
    // 122.
    final float startX = (getWidth() - pageCount * 2 * dotRadius - (pageCount - 1) * dotSpacing) / 2f;
    final float startY = (getHeight() - dotRadius * 2) / 2f;
    for (int i = 0; i < pageCount; i++) {
      final float x = startX + (i * 2 * dotRadius) + (i * dotSpacing) + dotRadius;
      final float y = startY + dotRadius;
      if (i == currentPage) {
        paint.setColor(activeColor);
      } else {
        paint.setColor(inactiveColor);
      }
      canvas.drawCircle(x, y, dotRadius, paint);
    }
  }

  public void setPageNum(int pageNum) {
    pageCount = pageNum;
    invalidate();
  }
}
