package app.tordazo.ksong.viewmodel;

import androidx.lifecycle.p;
import androidx.lifecycle.x;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

/**
 * Holds a ktv room's detail, its member list, and the result of changing its theme.
 */
public class KSongThemeViewModel extends x {

    private p<Result<ChannelDetail>> detailResult = new p<>();
    private p<Result<List<RoomMember>>> listResult = new p<>();
    private p<Result<String[]>> themeResult = new p<>();

    public void loadSongs(long ktvId){
        // onData and onDataUpdated publish alike, so the first load and later updates reach
        // observers the same way.
        KSongManager.getInstance().loadMembers(ktvId, new KSongManager.DataCallback<List<RoomMember>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                listResult.l(new Result<>(code, msg));
            }

            @Override
            public void onData(List<RoomMember> members) {
                listResult.l(new Result<>(members));
            }

            @Override
            public void onDataUpdated(List<RoomMember> members) {
                listResult.l(new Result<>(members));
            }
        });
    }

    public p<Result<List<RoomMember>>> getListResult() {
        return listResult;
    }

    public void loadDetail(long ktvId){
        // Same pattern for room detail: initial data and updates share one result.
        KSongManager.getInstance().loadRoomDetail(ktvId, new KSongManager.DataCallback<ChannelDetail>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                detailResult.l(new Result<>(code, msg));
            }

            @Override
            public void onData(ChannelDetail detail) {
                detailResult.l(new Result<>(detail));
            }

            @Override
            public void onDataUpdated(ChannelDetail detail) {
                detailResult.l(new Result<>(detail));
            }
        });
    }

    public p<Result<ChannelDetail>> getDetailResult() {
        return detailResult;
    }

    public p<Result<String[]>> getThemeResult() {
        return themeResult;
    }

    /**
     * iconUrl is not sent to the server. It is only echoed on success.
     */
    public void setTheme(long ktvId, int theme, String iconUrl){
        ApiClient.updateKtvField(ktvId, "theme", theme, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The result is the theme as text plus the icon url. For example, theme 3 with
                // iconUrl u gives {"3", u}.
                themeResult.l(new Result<>(new String[]{String.valueOf(theme), iconUrl}));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                themeResult.l(new Result<>(code, msg));
            }
        });
    }
}
