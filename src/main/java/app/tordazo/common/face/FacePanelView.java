/*
 * Builds the emoji picker panel: a row of group tabs above a ViewPager whose pages are grids of
 * one group's emojis, plus a page indicator. The first getView2 call inflates everything from
 * EmojiManager's groups and shows the first group; later tab taps rebuild the pages for the tapped
 * group through showGroup. showGroup stores that group's rows, columns and a computed margin in
 * fields that countPages, createPageView and the grid adapter read, so they are set before any
 * page is built. Cell taps go to the FaceSelectListener, with the callback chosen by whether the
 * group has a delete cell.
 */
package app.tordazo.common.face;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tordazo.R;

import tordazo.app.base.kpswitch.helper.PanelLayoutHelper;

import tordazo.app.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FacePanelView {

    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;
    private Context context;
    /**
     * The same list object EmojiManager.getGroups returns, not a copy.
     */
    ArrayList<EmojiPage> groups;
    LinearLayout tabGroup;
    EmojiIndicatorView indicator;
    ViewPager viewPager;
    ArrayList<View> pages = new ArrayList<>();

    private int currentGroup = 0;
    private FaceSelectListener listener;

    FaceTabView selectedTab;
    /**
     * Defaults used until showGroup sets the values of the displayed page.
     */
    private int columns = 7;
    private int rows = 3;

    private RecentFaceStore faceStore;
    private int gridMargin = 0;

    public FacePanelView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        faceStore = RecentFaceStore.getInstance(this.context);

        EmojiManager.getAllEmojis();

        // Errors decoding the stored recent-face data are printed and swallowed so the panel can
        // still be built.
        try {
            if (faceStore.readCollection("recentFace") != null) {
                ArrayList<Emoji> list = (ArrayList<Emoji>) faceStore.readCollection("recentFace");
            } else {
                new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        faceStore = RecentFaceStore.getInstance(getContext());
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Ceiling division of emoji count by cells per page, where a delete cell takes one slot: 7
     * columns by 3 rows with delete gives 20 per page, so 45 emojis need 2 full pages plus one for
     * the last 5, that is 3; an empty list gives 0.
     */
    private int countPages(boolean hasDelete, ArrayList<Emoji> emojis) {
        int emojiCount = emojis.size();
        int pageLimit = columns * rows - (hasDelete ? 1 : 0);
        if (emojiCount % pageLimit == 0) {
            return emojiCount / pageLimit;
        } else {
            return emojiCount / pageLimit + 1;
        }
    }

    private View createPageView(final boolean hasDelete, int page, final ArrayList<Emoji> emojis) {

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.layout_face_grid,
                null);
        GridView gv = (GridView) layout.findViewById(R.id.chart_face_gv);
        final List<Emoji> pageEmojis = new ArrayList<>();

        int pageLimit = columns * rows - (hasDelete ? 1 : 0);
        //最后一页的个数可能不是整数页，所以需要+pageNum最后不满的一页计算
        pageEmojis.addAll(emojis.subList(pageLimit * page, pageLimit * (page + 1) > emojis.size() ? emojis.size() : pageLimit * (page + 1)));
        if (hasDelete) {  //如果有删除按钮
            // Pads a short page with null cells so the delete cell lands at index columns*rows -
            // 1; the 5-emoji page above gets 15 nulls and the delete cell at position 20.
            if (pageEmojis.size() < columns * rows - (hasDelete ? 1 : 0)) {
                for (int i = pageEmojis.size(); i < columns * rows - (hasDelete ? 1 : 0); i++) {
                    pageEmojis.add(null);
                }
            }
            Emoji emoji = new Emoji();
            emoji.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.face_delete));
            pageEmojis.add(emoji);
        }

        final EmojiGridAdapter ga = new EmojiGridAdapter(pageEmojis, getContext());
        gv.setAdapter(ga);
        gv.setNumColumns(columns);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // On delete pages, padding cells pass null to onEmojiPicked. Groups without a
                // delete cell report through onEmojiSelected with the current group's page index
                // instead.
                if (hasDelete) {
                    if (position == columns * rows - 1) {
                        if (listener != null) {
                            listener.onDeleteClicked();
                        }
                    } else {
                        if (listener != null) {
                            listener.onEmojiPicked(pageEmojis.get(position));
                        }
                    }
                } else {
                    listener.onEmojiSelected(currentGroup, pageEmojis.get(position));
                }

            }
        });
        return gv;
    }

    /**
     * The height comes from PanelLayoutHelper.getKeyboardHeight. Layout params exist only when inflated
     * against a parent, so setContainer must run before the first getView2, or the height is not
     * applied.
     */
    private View createView() {
        View view = inflater.inflate(R.layout.fragment_face, container, false);
        this.rootView = view;
        // 获取 Layout 对象
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // 设置高度
        if (params != null) {
            params.height = PanelLayoutHelper.getKeyboardHeight(getContext());

            view.setLayoutParams(params);
        }

        viewPager = (ViewPager) view.findViewById(R.id.face_viewPager);
        indicator = (EmojiIndicatorView) view.findViewById(R.id.face_indicator);
        tabGroup = (LinearLayout) view.findViewById(R.id.face_view_group);
        groups = EmojiManager.getGroups();
        // With no pages loaded yet the tab bar is hidden and the pager stays empty; pages the
        // loader adds later appear only once createView runs again.
        if (groups.size() > 0) {
            tabGroup.setVisibility(View.VISIBLE);
            int padding = DensityUtil.dp2px(70);
            for (int i = 0; i < groups.size(); i++) {
                final EmojiPage page = groups.get(i);

                final FaceTabView tabView = new FaceTabView(getContext());
                tabView.setFaceTabIcon(page.getThumbnail());
                tabView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the tab already selected does nothing. selectedTab is non-null
                        // here because the first tab is marked selected while the tabs are built,
                        // before any tap can arrive.
                        if (selectedTab != v) {
                            currentGroup = page.getPageIndex();
                            selectedTab.setSelected(false);
                            showGroup(page.isLoaded(), page.getEmojis(), page.getRows(), page.getColumns());
                            selectedTab = (FaceTabView) v;
                            tabView.setSelected(true);
                        }
                    }
                });
                // Each tab is 70dp wide and fills the tab bar's height, since -1 is MATCH_PARENT.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, -1);
                tabGroup.addView(tabView, layoutParams);
                if (i == 0) {
                    selectedTab = tabView;
                    tabView.setSelected(true);
                    showGroup(page.isLoaded(), page.getEmojis(), page.getRows(), page.getColumns());
                }
            }
        } else {
            tabGroup.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void showGroup(boolean hasDelete, ArrayList<Emoji> emojis, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        if (emojis.size() > 0) {
            int emojiHeight = emojis.get(0).getHeight();
            int telHeight = PanelLayoutHelper.getKeyboardHeight(getContext());
            // Splits the height left after a 60dp allowance and the emoji rows into quarters used
            // as cell margins: keyboard height 800px, 60dp = 165px at density 2.75, emoji height
            // 120 and 3 rows give (800 - (165 + 360)) / 4 = 68px. Only the first emoji's height is
            // used, and an empty group keeps the previous margin.
            gridMargin = (telHeight - (DensityUtil.dp2px(60) + emojiHeight * rows)) / 4;
        }
        updateIndicator(hasDelete, emojis);
        // pages is the list the previous adapter also read, so it is cleared and refilled before a
        // new adapter is set on it.
        pages.clear();
        int pageCount = countPages(hasDelete, emojis);
        for (int i = 0; i < pageCount; i++) {
            View pageView = createPageView(hasDelete, i, emojis);
            pages.add(pageView);
        }
        FacePagerAdapter pagerAdapter = new FacePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // Each group gets a new listener whose lastPage starts at 0 and tracks the last selected
        // page, so moveIndicator receives both the old and the new position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.moveIndicator(lastPage, position);
                lastPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void updateIndicator(final boolean hasDelete, ArrayList<Emoji> emojis) {
        int count = countPages(hasDelete, emojis);
        indicator.setIndicatorCount(count);
    }

    public View getView2() {
        if (this.rootView == null) {
            createView();
        }
        return this.rootView;
    }

    public void setListener(FaceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Lets go of the listener and the built views when the panel's host goes away; a later
     * getView2 builds the views again.
     */
    public void release() {
        // pages is also the list the current pager adapter reads, so clearing it empties that
        // adapter too; with rootView null the next getView2 runs createView again and adds a new
        // set of tabs.
        listener = null;
        pages.clear();
        rootView = null;
    }

    class FacePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public FacePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        /**
         * The views are prebuilt in showGroup; the ViewPager only attaches and detaches them, so
         * each page view is built once per showGroup call.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough to
            // match them.
            return v == object;
        }
    }

    class EmojiGridAdapter extends BaseAdapter {

        private List<Emoji> emojis;
        private Context context;

        public EmojiGridAdapter(List<Emoji> emojis, Context context) {
            this.emojis = emojis;
            this.context = context;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int i) {
            return emojis.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            Emoji sticker = emojis.get(i);
            GridItemHolder holder;
            // Size and margins are set only when a cell view is first inflated; a recycled view
            // keeps the layout it got for its first position.
            if (v == null) {
                holder = new GridItemHolder();
                v = LayoutInflater.from(context).inflate(R.layout.item_face, null);
                holder.image = v.findViewById(R.id.face_image);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
                if (sticker != null) {
                    int emojiWidth = sticker.getWidth();
                    int emojiHeight = sticker.getHeight();
                    params.width = emojiWidth;
                    params.height = emojiHeight;
                }
                // The row is i / columns. With 7 columns and 3 rows, i = 3 is row 0 with a top
                // margin, i = 10 is row 1 with top and bottom, and i = 15 is row 2 with bottom
                // only; with exactly two rows every row gets a top margin only.
                if (i / columns == 0) {  //第一行
                    params.setMargins(0, gridMargin, 0, 0);
                } else {
                    if (rows == 2) {  //每页只有两行
                        params.setMargins(0, gridMargin, 0, 0);
                    } else {
                        if (i / columns < rows - 1) {
                            params.setMargins(0, gridMargin, 0, gridMargin);
                        } else {
                            params.setMargins(0, 0, 0, gridMargin);
                        }
                    }
                }
                holder.image.setLayoutParams(params);
                v.setTag(holder);
            } else {
                holder = (GridItemHolder) v.getTag();
            }
            // Null padding cells get no image.
            if (sticker != null) {
                holder.image.setImageBitmap(sticker.getIcon());
            }
            return v;
        }

        class GridItemHolder {
            ImageView image;
        }
    }

    /**
     * onEmojiSelected serves groups without a delete cell and carries the group's page index;
     * onEmojiPicked and onDeleteClicked serve groups that have one.
     */
    public interface FaceSelectListener {
        void onEmojiSelected(int group, Emoji emoji);

        void onEmojiPicked(Emoji emoji);

        void onDeleteClicked();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
