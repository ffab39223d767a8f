/*
 * Backs a two-tab gift pager whose pages are created once in the constructor and share one
 * GiftSelectListener. Page 0 is built with the caller's enablePk flag and page 1 with false. The
 * pager is handed each page's own root view, so data and selection go into the pages through
 * setPageData and setSelectedGift.
 */
package app.tordazo.ksong.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.dialog.GiftPage;

import com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter;

import java.util.List;

public class GiftPagerAdapter extends IndicatorViewPagerAdapter
{
	private SparseArray<GiftPage> pages;
	
	public GiftPagerAdapter(Context context, GiftAdapter.GiftSelectListener listener, boolean enablePk)
	{
		pages = new SparseArray<>();
		pages.put(0, new GiftPage(context, listener, enablePk));
		pages.put(1, new GiftPage(context, listener, false));
	}
	
	public GiftItem getSelectedGift()
	{
		// Reads the selection from page 0 only, even though setSelectedGift pushes to every page.
		return pages.get(0).getSelectedGift();
	}
	
	/**
	 * index must be 0 or 1, the only keys stored in pages; any other key makes pages.get return
	 * null.
	 */
	public void setPageData(int index, List<GiftItem> gifts)
	{
		pages.get(index).setGifts(gifts);
	}
	
	public void setSelectedGift(GiftItem gift)
	{
		for(int i=0; i<pages.size(); ++i)
			pages.valueAt(i).selectGift(gift);
	}
	
	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public View getViewForPage(int position, View convertView, ViewGroup container)
	{
		// convertView is ignored because each page keeps a single long-lived root view.
		return pages.get(position).getRootView();
	}
	
	private int tabTitle(int position)
	{
		switch (position)
		{
			case 0: return R.string.ksong_gift_list_title;
			case 1: return R.string.ksong_gift_package_title;
			default: return 0;
		}
	}
	
	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(container.getContext()).
					inflate(R.layout.ksong_gift_tab_view, container, false);
		}
		TextView tab = (TextView) convertView;
		tab.setText(tabTitle(position));
		return convertView;
	}
}
