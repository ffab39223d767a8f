/*
 * Full-screen pager over album photos passed in as a JSON extra and opened by start at a given
 * index. onCreate decodes the list and closes early on an empty extra or an out-of-range index;
 * otherwise it wires the pager, the page counter and the delete button. currentPosition, updated
 * by onPageSelected, is the shared index that both the counter and the delete call use. After the
 * server confirms a delete, the photo leaves the adapter's list and every page is rebuilt. Tapping
 * any photo closes the screen.
 */
package app.tordazo.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.user.UserManager;

import com.tordazo.ImageLoader;
import com.google.gson.reflect.TypeToken;

import core.app.base.widget.PreviewImageView;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PreviewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private int currentPosition;
    private TextView pageNumberView;
    private View progressLayout;
    private View deleteLayout;

    /**
     * The list travels as JSON text under KEY_PIC_LIST, and onCreate decodes it with the same
     * JSONUtil.
     */
    public static void start(Context context, List<AlbumPhoto> pictures, int position) {
        Intent starter = new Intent(context, AlbumPhotoPreviewActivity.class);
        starter.putExtra("KEY_PIC_LIST", JSONUtil.toJson(pictures));
        starter.putExtra("KEY_PIC_POSITION", position);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.public_album_photo_view_activity);

        String picsJson = getIntent().getStringExtra("KEY_PIC_LIST");

        if (TextUtils.isEmpty(picsJson)) {
            finish();
            return;
        }

        // The decoded list is handed to the adapter, which later shrinks it through removeItem.
        List<AlbumPhoto> pictures = JSONUtil.fromJsonList(picsJson, new TypeToken<ArrayList<AlbumPhoto>>() {

        });

        currentPosition = getIntent().getIntExtra("KEY_PIC_POSITION", 0);
        // An index past the end, such as 5 for a 5-photo list, closes the screen before any view
        // is wired.
        if (currentPosition >= pictures.size()) {
            finish();
            return;
        }

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // The spinner shows only while a delete request is in flight.
        progressLayout.setVisibility(View.GONE);

        pageNumberView = findViewById(R.id.page_number);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new PreviewPagerAdapter(pictures);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The counter is also set directly below, so it is correct even when no page change is
        // reported here.
        viewPager.setCurrentItem(currentPosition);

        deleteLayout = findViewById(R.id.del_pic_layout);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the photo under currentPosition at tap time, not the one the activity
                // opened on.
                AlbumPhoto albumPhoto = pagerAdapter.getItem(currentPosition);
                showProgress();
                ApiClient.deleteAlbum(albumPhoto.id, new BaseRequest.StringCallback() {
                    @Override
                    public void onSuccess(String results) {
                        super.onSuccess(results);
                        hideProgress();

                        // currentPosition stays the same, so the next photo slides into that slot.
                        // Removing the only photo closes the screen.
                        pagerAdapter.removeItem(currentPosition);
                        if (pagerAdapter.getCount() == 0) {
                            finish();
                        } else {
                            // Because getItemPosition returns POSITION_NONE, this makes the pager
                            // drop and recreate every page.
                            pagerAdapter.notifyDataSetChanged();
                            updatePageNumber();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        hideProgress();
                        ToastUtil.showToast(error);
                    }
                });
            }
        });

        updatePageNumber();

        // Only the creator of the photo may delete it
        AlbumPhoto albumPhoto = pictures.get(currentPosition);
        if (albumPhoto != null && UserManager.getInstance().getUid() == albumPhoto.creatorId) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // viewPager is null when onCreate returned early, hence the check.
            viewPager.clearOnPageChangeListeners();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void updatePageNumber() {
        // Positions are 0-based, so index 2 of 7 photos shows "3/7".
        String num = currentPosition + 1 + "/" + pagerAdapter.getCount();
        pageNumberView.setText(num);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the shared index current for the counter and for delete.
        currentPosition = i;
        updatePageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class PreviewPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private List<AlbumPhoto> pictures;

        public PreviewPagerAdapter(List<AlbumPhoto> pictures) {
            this.pictures = pictures;
        }

        public boolean removeItem(int index) {
            // An index at or past the size returns false and removes nothing.
            if (pictures != null && pictures.size() > index) {
                pictures.remove(index);
                return true;
            }

            return false;
        }

        public AlbumPhoto getItem(int index) {
            // Out-of-range indexes give null instead of throwing.
            if (pictures != null && pictures.size() > index) {
                return pictures.get(index);
            }

            return null;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh PreviewImageView, loaded from the full url rather than the
            // thumbnail.
            PreviewImageView iv = new PreviewImageView(container.getContext());
            iv.setup();
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.with(container.getContext())
                    .load(pictures.get(position).url)
                    .into(iv);

            iv.setOnClickListener(this);
            // -2 is WRAP_CONTENT for both width and height.
            container.addView(iv, -2, -2);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            finish();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard every page, so a removal leaves no
            // stale image behind.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
