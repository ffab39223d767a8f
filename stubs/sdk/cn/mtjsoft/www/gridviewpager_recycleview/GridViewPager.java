/*
 * Stand-in for GridViewPager of mtjsoft GridViewPager (cn.mtjsoft.www.gridviewpager_recycleview),
 * which no reachable registry serves. It works for real as our code needs: a grid of image-and-text
 * cells (2 rows a page, the column count our code sets) paged sideways when the items do not fit
 * one page, each cell filled and clicked through our callbacks, with dots when there is more than
 * one page.
 */
package cn.mtjsoft.www.gridviewpager_recycleview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A paged grid. Set the column count, the item count and the two callbacks, then call show.
 */
public class GridViewPager extends LinearLayout {

    /**
     * Fills one cell: its image, its text, and the item's index.
     */
    public interface ImageTextLoaderInterface {
        void displayImageText(ImageView imageView, TextView textView, int position);
    }

    /**
     * Told the index of a tapped cell.
     */
    public interface GridItemClickListener {
        void click(int position);
    }

    private static final int ROW_COUNT = 2;

    private final ViewPager viewPager;
    private final LinearLayout dots;
    private int columnCount = 4;
    private int dataAllCount;
    private ImageTextLoaderInterface loader;
    private GridItemClickListener clickListener;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context) {
            /**
             * With a wrap_content height the pager takes the height of its tallest page.
             */
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                    int height = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        height = Math.max(height, child.getMeasuredHeight());
                    }
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        int pad = dp(4);
        dots.setPadding(pad, pad, pad, pad);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public GridViewPager setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        return this;
    }

    public GridViewPager setDataAllCount(int dataAllCount) {
        this.dataAllCount = dataAllCount;
        return this;
    }

    public GridViewPager setImageTextLoaderInterface(ImageTextLoaderInterface loader) {
        this.loader = loader;
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Builds the pages from the settings above.
     */
    public void show() {
        final int pageSize = ROW_COUNT * columnCount;
        final int pageCount = (dataAllCount + pageSize - 1) / pageSize;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int page) {
                View view = buildPage(page * pageSize, Math.min(pageSize, dataAllCount - page * pageSize));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        dots.removeAllViews();
        for (int i = 0; pageCount > 1 && i < pageCount; i++) {
            LayoutParams lp = new LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dots.addView(new View(getContext()), lp);
        }
        dots.setVisibility(pageCount > 1 ? VISIBLE : GONE);
        selectDot(0);
        requestLayout();
    }

    /**
     * One page: as many rows of columnCount cells as its count items need.
     */
    private View buildPage(int first, int count) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(VERTICAL);
        int rows = (count + columnCount - 1) / columnCount;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < columnCount; c++) {
                int index = r * columnCount + c;
                View cell = index < count ? buildCell(first + index) : new View(context);
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            page.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return page;
    }

    private View buildCell(final int position) {
        Context context = getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(6);
        cell.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new LayoutParams(dp(40), dp(40)));
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setSingleLine(true);
        cell.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (loader != null) {
            loader.displayImageText(image, text, position);
        }
        cell.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.click(position);
            }
        });
        return cell;
    }

    private void selectDot(int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == page ? Color.DKGRAY : Color.LTGRAY);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
