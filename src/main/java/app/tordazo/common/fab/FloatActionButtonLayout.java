/*
 * A floating button that switches between two scene layouts, shrunk and expanded, with up to five
 * "hot" item buttons. Each scene change replaces this layout's children with freshly inflated
 * views, so the scenes' enter action, bindViews, looks the views up again, attaches the shared
 * click listener and reloads every image. Nothing is bound until the first scene change; setData
 * supplies the items and enters the shrunk scene. A main-button tap opens the main item when there
 * are no hot items and toggles the scenes otherwise; hot-button taps open their own item.
 */
package app.tordazo.common.fab;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.tordazo.R;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.util.DeepLink;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.tordazo.ImageLoader;

import java.util.List;

public class FloatActionButtonLayout extends RelativeLayout {
    private ImageView floatButton;
    private ImageView hotButton1;
    private ImageView hotButton2;
    private ImageView hotButton3;
    private ImageView hotButton4;
    private ImageView hotButton5;
    /**
     * Tracks which scene is showing; only toggleExpand and setData write it.
     */
    private boolean expanded;
    private FloatItem mainItem;
    private List<FloatItem> hotItems;
    /**
     * Both scenes use this layout as their root; entering one inflates its layout in place of the
     * current children.
     */
    private Scene expandAnim;
    private Scene shrinkAnim;

    public FloatActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
        initAnimations();
    }

    private void loadMainImage() {
        if (mainItem == null) {
            return;
        }
        // The placeholder shows until the image loads, then fades into the loaded one.
        ImageLoader.with(this)
                .load(Uri.parse(mainItem.image))
                .placeholder(R.drawable.float_action_button)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(floatButton);
    }

    private void loadHotImage(ImageView img, int index) {
        // Example: with three hot items, buttons 1 to 3 get images and are visible, and buttons 4
        // and 5 are GONE. A null list hides all five.
        if (hotItems != null && hotItems.size() > index) {
            ImageLoader.with(img)
                    .load(Uri.parse(hotItems.get(index).image))
                    .placeholder(R.drawable.float_action_hot)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
    }

    private void handleItemClick(FloatItem floatItem) {
        // An item with no link does nothing on tap.
        if (floatItem == null || TextUtils.isEmpty(floatItem.link)) {
            return;
        }
        DeepLink deepLink = DeepLink.parse(floatItem.link);
        if (deepLink.isValid()) {
            // The layout's context is cast to Activity, so it must sit directly in an Activity.
            deepLink.navigate((Activity) getContext());
        } else {
            WebViewActivity.open(getContext(), floatItem.title, floatItem.link);
        }
    }

    private void initAnimations() {
        expandAnim = Scene.getSceneForLayout(this, R.layout.main_float_action_layout_expand, getContext());
        // Rebinding on enter is needed because the views bound before the transition are removed,
        // so old references would point at detached views.
        expandAnim.setEnterAction(() -> bindViews());
        shrinkAnim = Scene.getSceneForLayout(this, R.layout.main_float_action_layout_shrink, getContext());
        shrinkAnim.setEnterAction(() -> bindViews());
    }

    private void onMainButtonClick() {
        // With no hot items there is nothing to expand, so the main button acts as a link.
        if (hotItems == null || hotItems.size() == 0) {
            handleItemClick(mainItem);
        } else {
            toggleExpand();
        }
    }

    private void onHotButtonClick(View v, int index) {
        // The index stays in range: buttons past the end of hotItems are GONE and cannot be
        // clicked.
        handleItemClick(hotItems.get(index));
    }

    /**
     * One listener serves all six buttons and maps each view id to the main action or to hot index
     * 0 to 4.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.floating_action_button:
                onMainButtonClick();
                break;
            case R.id.floating_action_hot1:
                onHotButtonClick(view, 0);
                break;
            case R.id.floating_action_hot2:
                onHotButtonClick(view, 1);
                break;
            case R.id.floating_action_hot3:
                onHotButtonClick(view, 2);
                break;
            case R.id.floating_action_hot4:
                onHotButtonClick(view, 3);
                break;
            case R.id.floating_action_hot5:
                onHotButtonClick(view, 4);
                break;
        }
    };

    /**
     * Runs on every scene entry; all six ids must exist in both scene layouts, or findViewById
     * returns null and setOnClickListener throws.
     */
    private void bindViews() {
        floatButton = findViewById(R.id.floating_action_button);
        hotButton1 = findViewById(R.id.floating_action_hot1);
        hotButton2 = findViewById(R.id.floating_action_hot2);
        hotButton3 = findViewById(R.id.floating_action_hot3);
        hotButton4 = findViewById(R.id.floating_action_hot4);
        hotButton5 = findViewById(R.id.floating_action_hot5);
        floatButton.setOnClickListener(clickListener);
        hotButton1.setOnClickListener(clickListener);
        hotButton2.setOnClickListener(clickListener);
        hotButton3.setOnClickListener(clickListener);
        hotButton4.setOnClickListener(clickListener);
        hotButton5.setOnClickListener(clickListener);
        loadMainImage();
        loadHotImage(hotButton1, 0);
        loadHotImage(hotButton2, 1);
        loadHotImage(hotButton3, 2);
        loadHotImage(hotButton4, 3);
        loadHotImage(hotButton5, 4);
    }

    private void toggleExpand() {
        if (expanded) {
            shrink();
        } else {
            expand();
        }
        // The flag flips after the transition starts, so it names the scene now being entered.
        expanded = !expanded;
    }

    public void expand() {
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new ChangeBounds());
        transition.addTransition(new Fade());
        // ChangeBounds and Fade together animate moved views and views that appear or disappear
        // between the scenes.
        TransitionManager.go(expandAnim, transition);
    }

    /**
     * Stores the list by reference and always returns to the shrunk scene, whose entry reloads
     * images from the new data.
     */
    public void setData(FloatItem mainItem, List<FloatItem> hotItems) {
        this.mainItem = mainItem;
        this.hotItems = hotItems;
        shrink();
        expanded = false;
    }

    public void shrink() {
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new ChangeBounds());
        transition.addTransition(new Fade());
        TransitionManager.go(shrinkAnim, transition);
    }

}
