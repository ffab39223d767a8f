/*
 * Supplies the music library pager with four fragments, which the constructor creates up front and
 * keeps in a SparseArray keyed by page index. Each fragment receives the same fromType argument,
 * and the tab labels and search hints are read from the fragment at that index.
 */
package app.tordazo.music.list;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tordazo.R;
import app.tordazo.music.BaseMusicFragment;
import app.tordazo.music.DownloadedMusicFragment;
import app.tordazo.music.DramaMusicFragment;
import app.tordazo.music.MusicUploadFragment;
import app.tordazo.music.TamperMusicFragment;

/**
 * 乐库4个页面
 */
public class MusicPagerAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private SparseArray<BaseMusicFragment> fragments = new SparseArray<>(4);

    public MusicPagerAdapter(int fromType, FragmentManager fm) {
        super(fm);
        // The index order sets the page order: 0 TamperMusicFragment, 1 DramaMusicFragment, 2
        // DownloadedMusicFragment, 3 MusicUploadFragment.
        fragments.put(0, createFragment(fromType, 0));
        fragments.put(1, createFragment(fromType, 1));
        fragments.put(2, createFragment(fromType, 2));
        fragments.put(3, createFragment(fromType, 3));
    }

    private BaseMusicFragment createFragment(int fromType, int type) {
        BaseMusicFragment fragment;
        switch (type) {
            case 0:
                fragment = new TamperMusicFragment();
                break;
            case 1:
                fragment = new DramaMusicFragment();
                break;
            case 2:
                fragment = new DownloadedMusicFragment();
                break;
            // Any type other than 0, 1 or 2 gives a MusicUploadFragment.
            default:
                fragment = new MusicUploadFragment();
        }
        Bundle args = new Bundle();
        // Each fragment reads fromType from its arguments under the key "fromType".
        args.putInt("fromType", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Always 4, because the constructor fills exactly the indices 0 to 3.
        return fragments.size();
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A new view is inflated only when none is recycled; the cast below requires the root of
        // music_tab_view to be a TextView.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            convertView = inflater.inflate(R.layout.music_tab_view, container, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(fragments.get(position).getPageTitle());
        return convertView;
    }

    public String getSearchHint(int position) {
        return fragments.get(position).getSearchHint();
    }
}
