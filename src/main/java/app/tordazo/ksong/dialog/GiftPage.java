/*
 * One gift tab: a RecyclerView paged as 2 rows by 5 columns with a snap helper, plus a page
 * indicator kept in step with the snapped page. When showSendItem is true, a made-up available
 * item named from ksong_send_packet is placed first, once at construction and again on each
 * setGifts call. Selection is held by the GiftAdapter, which reports to the listener passed in.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.adapter.GiftAdapter;
import app.tordazo.ksong.view.KSongGiftIndicator;

import widget.grid.pager.GridPageSnapHelper;
import widget.grid.pager.GridPageUtil;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.DensityUtil;

import java.util.List;

public class GiftPage {
    private View rootView;
    private RecyclerView recyclerView;
    private GridPageSnapHelper pageSnapHelper;
    private GiftAdapter giftAdapter;
    private KSongGiftIndicator indicator;
    private Context context;
    private boolean showSendItem;

    public GiftPage(Context context, GiftAdapter.GiftSelectListener listener, boolean showSendItem) {
        this.context = context;
        this.showSendItem = showSendItem;
        rootView = LayoutInflater.from(context).inflate(R.layout.ksong_gift_page, null);

        initView(listener);
    }

    private GiftItem createSendItem() {
        GiftItem item = new GiftItem();
        item.available = true;
        item.name = AppContext.getContext().getString(R.string.ksong_send_packet);
        return item;
    }

    private void initView(GiftAdapter.GiftSelectListener listener) {
        recyclerView = rootView.findViewById(R.id.gift_recycler);
        // Pages of 2 rows x 5 columns
        pageSnapHelper = new GridPageSnapHelper();
        pageSnapHelper.setRow(2);
        pageSnapHelper.setColumn(5);
        pageSnapHelper.attachToRecyclerView(recyclerView);

        // Each cell is a fifth of the screen width, so five columns fill a row.
        int itemWidth = DensityUtil.getScreenWidth(context) / 5;
        giftAdapter = new GiftAdapter(itemWidth);
        giftAdapter.setListener(listener);
        recyclerView.setAdapter(giftAdapter);
        // Added before any data arrives, so the send item shows even while the gift list is still
        // empty.
        if (showSendItem) {
            giftAdapter.insertItem(0, createSendItem());
        }

        indicator = rootView.findViewById(R.id.gift_indicator);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling settles; the snapped item's position divided by 10
                // cells per page gives the page, so position 14 is page 1.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = GiftPage.this.recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                View snapView = pageSnapHelper.findSnapView(layoutManager);
                if (snapView == null) {
                    return;
                }
                int position = layoutManager.getPosition(snapView) / 10;
                indicator.setCurrentPage(position);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public GiftItem getSelectedGift() {
        return giftAdapter.getSelectedGift();
    }

    public void setGifts(List<GiftItem> gifts) {
        if (gifts == null) {
            return;
        }
        if (showSendItem) {
            // The send item goes into the caller's own list, not a copy.
            gifts.add(0, createSendItem());
        }
        List<GiftItem> sortedGifts = GridPageUtil.transform(gifts, 2, 5);
        giftAdapter.setItems(sortedGifts);
        // Pages are the item count, send item included, rounded up to tens: 23 items give 2 full
        // pages plus 3 left over, so 3 pages.
        int remainder = gifts.size() % 10;
        int pageNum = gifts.size() / 10 + (remainder > 0 ? 1 : 0);
        indicator.setPageNum(pageNum);
    }

    public void selectGift(GiftItem gift) {
        giftAdapter.setSelectedGift(gift);
    }
}
