/*
 * Serves a room theme screen. Members and room detail come from KSongManager, and theme changes go
 * to the server through ApiClient. A KSongManager load can answer through onCache and onSuccess,
 * and both answers are posted, so observers may see a cached value replaced by a newer one. Every
 * error shows a toast and posts a Result holding the code and message.
 */
package app.tordazo.ksong.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class KSongThemeViewModel extends ViewModel {

    private MutableLiveData<Result<ChannelDetail>> detailResult = new MutableLiveData<>();
    private MutableLiveData<Result<List<RoomMember>>> listResult = new MutableLiveData<>();
    private MutableLiveData<Result<String[]>> themeResult = new MutableLiveData<>();

    public void loadSongs(long ktvId){
        // onCache and onSuccess publish alike, so the first load and later updates reach
        // observers the same way.
        KSongManager.getInstance().loadMembers(ktvId, new KSongManager.DataCallback<List<RoomMember>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                listResult.postValue(new Result<>(code, msg));
            }

            @Override
            public void onCache(List<RoomMember> members) {
                listResult.postValue(new Result<>(members));
            }

            @Override
            public void onSuccess(List<RoomMember> members) {
                listResult.postValue(new Result<>(members));
            }
        });
    }

    public MutableLiveData<Result<List<RoomMember>>> getListResult() {
        return listResult;
    }

    public void loadDetail(long ktvId){
        // Detail uses the same cache-then-success pattern as loadSongs, so either answer replaces
        // the last posted detail.
        KSongManager.getInstance().loadRoomDetail(ktvId, new KSongManager.DataCallback<ChannelDetail>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                detailResult.postValue(new Result<>(code, msg));
            }

            @Override
            public void onCache(ChannelDetail detail) {
                detailResult.postValue(new Result<>(detail));
            }

            @Override
            public void onSuccess(ChannelDetail detail) {
                detailResult.postValue(new Result<>(detail));
            }
        });
    }

    public MutableLiveData<Result<ChannelDetail>> getDetailResult() {
        return detailResult;
    }

    public MutableLiveData<Result<String[]>> getThemeResult() {
        return themeResult;
    }

    public void setTheme(long ktvId, int theme, String iconUrl){
        // Only the numeric theme is sent under the "theme" field; iconUrl never goes to the server
        // and is only handed back to observers.
        ApiClient.updateKtvField(ktvId, "theme", theme, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // On success the array holds the theme as text at index 0 and iconUrl at index 1.
                // For example, theme 3 with an icon url u gives {"3", u}. The response body is not
                // read.
                themeResult.postValue(new Result<>(new String[]{String.valueOf(theme), iconUrl}));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                themeResult.postValue(new Result<>(code, msg));
            }
        });
    }
}
