/*
 * Builds one view per banner page: it inflates the banner image layout, loads item.image into it
 * using the application context, and wires a tap handler that opens item.link. A tap goes to
 * in-app navigation when DeepLink.parse accepts the link, and otherwise to WebViewActivity with
 * item.title as the page title.
 */
package app.tordazo.common.banner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.util.DeepLink;

import com.tordazo.ImageLoader;
import com.ms.banner.holder.BannerViewHolder;

import tordazo.app.base.AppContext;

public class BannerImageHolder implements BannerViewHolder<BannerItem> {

    @Override
    public View createView(Context context, int position, BannerItem item) {
        // Inflating with a null parent means the root's layout_* attributes are not applied; the
        // banner widget sizes the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.home_banner_image_layout, null);
        ImageView imageView = view.findViewById(R.id.banner_image);
        ImageLoader.with(AppContext.get())
                .load(item.image)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLink deepLink = DeepLink.parse(item.link);
                if (deepLink.isValid()) {
                    // The tapped view's context is cast to Activity, so the holder only works
                    // inside an Activity-hosted banner.
                    deepLink.navigate((Activity) v.getContext());
                } else {
                    WebViewActivity.open(context, item.title, item.link);
                }
            }
        });
        return view;
    }
}
