/*
 * Shows a swipeable, full-screen gallery of the picture strings passed in the launching intent,
 * starting at a given index, with a one-based "current/total" counter. launch packs the list and
 * start index into extras; onCreate reads them back, fills the counter, puts a pager adapter over
 * the same list and jumps to the start page. Each page change reported through onPageSelected
 * stores the new index and redraws the counter. Tapping any picture closes the screen.
 */
package app.tordazo.friendcircle.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tordazo.BaseActivity;
import app.tordazo.R;

import com.tordazo.ImageLoader;

import core.app.base.widget.PreviewImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendCirclePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String KEY_PIC_LIST = "KEY_PIC_LIST";
    private static final String KEY_PIC_POSITION = "KEY_PIC_POSITION";

    private List<String> picList;
    private int position;

    private TextView pageNumber;
    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;


    /**
     * The list must be non-null: the adapter count and the counter both call size on what
     * getStringArrayListExtra returns.
     */
    public static void launch(Context context, ArrayList<String> picList, int position) {
        Intent intent = new Intent(context, FriendCirclePreviewActivity.class);
        intent.putStringArrayListExtra(KEY_PIC_LIST, picList);
        intent.putExtra(KEY_PIC_POSITION, position);
        context.startActivity(intent);
    }

    private class PreviewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are built on demand, and the view itself is returned as the page key. That is why
         * isViewFromObject compares by identity and destroyItem can cast the key back to a View.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PreviewImageView view = new PreviewImageView(container.getContext());
            view.setup();
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.with(container.getContext()).load(picList.get(position)).into(view);

            // The adapter is the click listener for every page, so a tap on any picture ends the
            // activity.
            view.setOnClickListener(this);

            container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Worked example: position 0 in a three-picture list shows "1/3", and the last page shows
     * "3/3".
     */
    private void updatePageNumber() {
        String number = (position + 1) + "/" + picList.size();
        pageNumber.setText(number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_circle_preview_activity);

        picList = this.getIntent().getStringArrayListExtra(KEY_PIC_LIST);
        position = this.getIntent().getIntExtra(KEY_PIC_POSITION, 0);

        pageNumber = (TextView) this.findViewById(R.id.page_number);
        // The counter is filled here so it is right even when no page-change event follows, as
        // when the start index is already the pager's current page.
        updatePageNumber();

        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener is added before setCurrentItem so that a jump to a non-zero start page also
        // goes through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as the pager's page listener as the screen goes away.
        viewPager.clearOnPageChangeListeners();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The parameter shadows the field, so the index is copied into this.position before the
        // counter reads it.
        this.position = position;
        updatePageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
