/*
 * Overlays the camera recording as a square in the bottom-right corner of the MTV, and keeps the
 * final canvas at the MTV's own size. Recording control comes from MTVRecordSoloActivity. After
 * recording, the joiner gets matching path, rect and volume lists, with an optional muted occlude
 * clip drawn over the recording's square.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.tordazo.R;
import app.tordazo.mv.widget.MTVChorusWorkFrameView;

import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MTV 录制 上下分屏-作品演唱
 */
public class MTVRecordChorusVerWorkActivity extends MTVRecordSoloActivity {
    private TXVideoEditConstants.TXAbsoluteRect createMtvRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        rect.width = videoInfo.width;
        rect.height = videoInfo.height;
        return rect;
    }

    /**
     * Half-width square flush with the bottom-right corner: a 720x1280 MTV gives 360x360 at x 360,
     * y 920.
     */
    private TXVideoEditConstants.TXAbsoluteRect createVideoRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        int width = videoInfo.width / 2;
        rect.width = width;
        rect.height = width;
        rect.x = width;
        rect.y = videoInfo.height - width;
        return rect;
    }

    public static void launch(Context context, MvRecordParams params) {
        Intent intent = new Intent(context, MTVRecordChorusVerWorkActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(params)));
        context.startActivity(intent);
    }

    // region implementation methods

    @Override
    protected int getAspectRatioMode() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtv_record_chorus_ver_work_activity;
    }

    @Override
    protected void onRecordSuccess(TXRecordCommon.TXRecordResult result) {
        mvParams.coverPath = result.coverPath;
        final boolean occludeVisible = isOccludeVisible();
        List<String> srcList = new ArrayList<>();
        srcList.add(mvParams.mtvPath);
        srcList.add(result.videoPath);
        if (occludeVisible) {
            srcList.add(MvHelper.getOccludePath());
        }
        final List<TXVideoEditConstants.TXAbsoluteRect> rectList = new ArrayList<>();
        final TXVideoEditConstants.TXAbsoluteRect mtvRect = createMtvRect();
        rectList.add(mtvRect);
        final TXVideoEditConstants.TXAbsoluteRect videoRect = createVideoRect();
        rectList.add(videoRect);
        // The occlude clip takes the recording's exact rect so it covers that square.
        if (occludeVisible) {
            rectList.add(videoRect);
        }
        // The canvas is only the MTV, so the recording is drawn over the MTV's lower right instead
        // of beside it.
        final int canvasWidth = mtvRect.width;
        final int canvasHeight = mtvRect.height;
        List<Float> volumeList = new ArrayList<>();
        volumeList.add(getBgmVolume());
        volumeList.add(1F);
        if (occludeVisible) {
            volumeList.add(0F);
        }
        joiner.setVideoPathList(srcList);
        joiner.setSplitScreenList(rectList, canvasWidth, canvasHeight);
        joiner.setVideoVolumes(volumeList);
        startJoin();
    }

    @Override
    protected void updateAspectRatio() {
        // The cast requires the layout's MTV view to be a MTVChorusWorkFrameView; any other type
        // throws.
        MTVChorusWorkFrameView mtvWorkView = ((MTVChorusWorkFrameView) mtvView);
        mtvWorkView.setAspectRatio(videoInfo.width * 1F / videoInfo.height);
    }
    // endregion implementation methods
}
