/*
 * Stacks the MTV on top and puts the camera recording and a placeholder clip below it, as two
 * squares of half the MTV width side by side. After recording, the three sources, rects and
 * volumes go to the joiner as matching lists. The canvas height is rounded up to a multiple of 16,
 * and every rect is shifted down by the added pixels so the gap sits above the MTV. The preview
 * frame is a plate view whose aspect ratio comes from the MTV.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.tordazo.R;
import app.tordazo.mv.widget.MTVChorusPlateFrameView;
import app.tordazo.util.FileUtils;
import common.app.core.log.Logger;

import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXVideoEditConstants;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MTV 录制 上下分屏-垫乐演唱
 */
public class MTVRecordChorusVerPlateActivity extends MTVRecordSoloActivity {
    /**
     * MTV pane at its own size, at the top of the canvas.
     */
    private TXVideoEditConstants.TXAbsoluteRect createMtvRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        rect.width = videoInfo.width;
        rect.height = videoInfo.height;
        return rect;
    }

    private TXVideoEditConstants.TXAbsoluteRect createVideoRect() {
        TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        // Square of half the MTV width, placed directly below the MTV on the left: a 720x1280 MTV
        // gives 360x360 at y 1280.
        rect.height = rect.width = videoInfo.width / 2;
        rect.y = videoInfo.height;
        return rect;
    }

    public static void launch(Context context, MvRecordParams params) {
        Intent intent = new Intent(context, MTVRecordChorusVerPlateActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(params)));
        context.startActivity(intent);
    }

    /**
     * Same square as the recording but moved right by half the width, so for a 720-wide MTV it
     * sits at x 360, y 1280.
     */
    private TXVideoEditConstants.TXAbsoluteRect createPlaceholderRect() {
        final TXVideoEditConstants.TXAbsoluteRect rect = new TXVideoEditConstants.TXAbsoluteRect();
        int width = videoInfo.width / 2;
        rect.width = width;
        rect.height = width;
        rect.x = width;
        rect.y = videoInfo.height;
        return rect;
    }

    // region implementation methods

    @Override
    protected int getAspectRatioMode() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtv_record_chorus_ver_plate_activity;
    }

    /**
     * The placeholder clip is always added, unlike the optional occlude clip in the other layouts,
     * so the lists always hold three entries.
     */
    @Override
    protected void onRecordSuccess(TXRecordCommon.TXRecordResult result) {
        mvParams.coverPath = result.coverPath;

        final List<String> srcList = new ArrayList<>();
        srcList.add(mvParams.mtvPath);
        srcList.add(result.videoPath);
        srcList.add(FileUtils.placeholderMvFile().getAbsolutePath());

        final List<TXVideoEditConstants.TXAbsoluteRect> rectList = new ArrayList<>();
        final TXVideoEditConstants.TXAbsoluteRect mtvRect = createMtvRect();
        Logger.d("ChorusVerPlate mtvRect x:%d y:%d width:%d height:%d", mtvRect.x, mtvRect.y, mtvRect.width, mtvRect.height);
        rectList.add(mtvRect);
        final TXVideoEditConstants.TXAbsoluteRect videoRect = createVideoRect();
        Logger.d("ChorusVerPlate videoRect x:%d y:%d width:%d height:%d", videoRect.x, videoRect.y, videoRect.width, videoRect.height);
        rectList.add(videoRect);
        final TXVideoEditConstants.TXAbsoluteRect placeholderRect = createPlaceholderRect();
        Logger.d("ChorusVerPlate placeholdRect x:%d y:%d width:%d height:%d", placeholderRect.x, placeholderRect.y, placeholderRect.width, placeholderRect.height);
        rectList.add(placeholderRect);

        // The width stays at the MTV width because the two squares together span it exactly; the
        // height is the MTV plus one square, 1280 + 360 = 1640.
        int canvasWidth = mtvRect.width;
        int canvasHeight = mtvRect.height + videoRect.height;
        Logger.d("ChorusVerPlate canvas width:%d height:%d", canvasWidth, canvasHeight);

        // 计算值不是 16 的倍数，需要适配画布高度
        if (canvasHeight % 16 > 0) {
            // Example: 1640 % 16 = 8, so (1640 + 15) / 16 * 16 = 1648 and delta is 8; all three
            // rects move down 8, leaving an 8-pixel band above the MTV.
            int newCanvasHeight = (canvasHeight + 15) / 16 * 16;
            int delta = newCanvasHeight - canvasHeight;

            mtvRect.y = mtvRect.y + delta;
            videoRect.y = videoRect.y + delta;
            placeholderRect.y = placeholderRect.y + delta;

            Logger.d("ChorusVerPlate mtvRect changed x:%d y:%d width:%d height:%d", mtvRect.x, mtvRect.y, mtvRect.width, mtvRect.height);
            Logger.d("ChorusVerPlate videoRect changed x:%d y:%d width:%d height:%d", videoRect.x, videoRect.y, videoRect.width, videoRect.height);
            Logger.d("ChorusVerPlate placeholdRect changed x:%d y:%d width:%d height:%d", placeholderRect.x, placeholderRect.y, placeholderRect.width, placeholderRect.height);
            Logger.d("ChorusVerPlate canvas changed width:%d height:%d", canvasWidth, newCanvasHeight);

            canvasHeight = newCanvasHeight;
        }

        // Recording and placeholder both play at full volume; only the MTV track takes the user's
        // BGM level.
        final List<Float> volumeList = new ArrayList<>();
        volumeList.add(getBgmVolume());
        volumeList.add(1F);
        volumeList.add(1F);

        joiner.setVideoPathList(srcList);
        joiner.setSplitScreenList(rectList, canvasWidth, canvasHeight);
        joiner.setVideoVolumes(volumeList);
        startJoin();
    }

    @Override
    protected void updateAspectRatio() {
        // The cast requires this layout's MTV view to be a MTVChorusPlateFrameView; any other type
        // throws. A 720x1280 MTV gives a ratio of 0.5625.
        MTVChorusPlateFrameView mtvPlateView = ((MTVChorusPlateFrameView) mtvView);
        mtvPlateView.setAspectRatio(videoInfo.width * 1F / videoInfo.height);
    }
    // endregion implementation methods
}
