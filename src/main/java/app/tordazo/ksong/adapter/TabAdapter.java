/*
 * Provides a two-tab pager whose first page is a JoyGamePage and second a JoySvgaPage. Both pages
 * are built once with the same listener, and the tabs are titled from the game and expression
 * strings. Each page owns its view, so the pager receives the same view every time and changes go
 * through the page objects.
 */
package app.tordazo.ksong.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.view.JoyGamePage;
import app.tordazo.ksong.view.JoyPage;
import app.tordazo.ksong.view.JoySvgaPage;

import com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter;

public class TabAdapter extends IndicatorViewPagerAdapter
{
	private SparseArray<JoyPage> pages;
	
	public TabAdapter(Context context, JoyPage.JoyPageListener listener)
	{
		pages = new SparseArray<>();
		pages.put(0, new JoyGamePage(context, listener));
		pages.put(1, new JoySvgaPage(context, listener));
	}
	
	public void setFirstTabVisible(boolean visible)
	{
		// Forwards to page 0's setGachaVisible; neither this setter nor the next one touches page
		// 1.
		pages.get(0).setGachaVisible(visible);
	}
	
	public void setFirstTabHighlight(boolean visible)
	{
		// Despite the method name, this toggles page 0's knock visibility through setKnockVisible.
		pages.get(0).setKnockVisible(visible);
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public View getViewForPage(int position, View convertView, ViewGroup container)
	{
		return pages.get(position).getView();
	}
	
	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container)
	{
		if(convertView == null)
		{
			// Reuses the gift tab layout, whose root must be a TextView for the cast below.
			convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.ksong_gift_tab_view, container, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(tabTitle(position));
		return convertView;
	}
	
	private int tabTitle(int position)
	{
		switch (position)
		{
			case 0: return R.string.ksong_game;
			case 1: return R.string.ksong_expression;
			default: return 0;
		}
	}
}
