/*
 * Guide component whose X offset tracks the device's status bar height and is recomputed from the
 * application context on every call; its layout, anchor, Y offset and fit stay fixed.
 */
package app.tordazo.guide;

import android.view.LayoutInflater;
import android.view.View;

import app.tordazo.R;

import com.binioter.guideview.DimenUtil;

import tordazo.app.base.AppContext;
import tordazo.app.base.util.DeviceUtil;

/**
 * 个人页任务引导
 */
public class MeTaskGuide extends BaseGuide {

    /**
     * AppContext.getContext() must already return a usable context whenever the Guide queries this
     * offset.
     */
    @Override
    public int getXOffset() {
        // Recomputed on each call: negates the px2dp result, integer-divides by 2 truncating
        // toward zero, adds 45. A result of 25 gives -12 + 45 = 33.
        return (-DimenUtil.px2dp(AppContext.getContext(), DeviceUtil.getStatusBarHeight(AppContext.getContext())) / 2) + 45;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_me_task, null);
        view.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    /**
     * Unlike the X offset, this value is constant and takes no account of the status bar height.
     */
    @Override
    public int getYOffset() {
        return 55;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }
}
