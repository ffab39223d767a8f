/*
 * Stand-in for BannerViewHolder of the com.ms.banner Banner library, which no reachable registry
 * serves. Our holder implements it to build one page of the banner.
 */
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page for its item.
 */
public interface BannerViewHolder<T> {

    View createView(Context context, int position, T data);
}
