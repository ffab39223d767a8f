/*
 * Serves a room member list screen. It loads members through KSongManager, changes a member's role
 * and removes a member. Each action posts a Result to its own MutableLiveData and shows a toast on
 * error. Success results carry values the caller passed in, a status or a list position, instead
 * of anything parsed from the response. The screen can then update the row it already knows.
 */
package app.tordazo.ksong.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.ksong.display.KSongManager;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class KSongViewModel extends ViewModel {

    private MutableLiveData<Result<List<RoomMember>>> songsResult = new MutableLiveData<>();
    private MutableLiveData<Result<Integer>> removeResult = new MutableLiveData<>();
    private MutableLiveData<Result<Integer>> updateResult = new MutableLiveData<>();

    public void updateStatus(long userId, long ktvId, int status){
        ApiClient.setKtvMemberRole(ktvId, userId, 100, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The response body is ignored; observers get back the status given to
                // updateStatus.
                updateResult.postValue(new Result<>(status));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                updateResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public void removeSong(long ktvId, long userId, int removePos){
        // The API takes a list of user ids; a one-element list removes just this user.
        List<Long> ths = new ArrayList<>();
        ths.add(userId);
        ApiClient.removeKtvMembers(ktvId, ths, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // After the server confirms, this updates KSongManager's member data first and
                // then posts removePos so the screen can drop that row.
                KSongManager.getInstance().removeMember(ktvId, userId);
                removeResult.postValue(new Result<>(removePos));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                removeResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<Integer>> getUpdateResult() {
        return updateResult;
    }

    public MutableLiveData<Result<Integer>> getRemoveResult() {
        return removeResult;
    }

    public void loadSongs(long ktvId){
        // onCache and onSuccess publish alike, so observers receive the first load and every
        // later update through the same result.
        KSongManager.getInstance().loadMembers(ktvId, new KSongManager.DataCallback<List<RoomMember>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                songsResult.postValue(new Result<>(code, msg));
            }

            @Override
            public void onCache(List<RoomMember> members) {
                songsResult.postValue(new Result<>(members));
            }

            @Override
            public void onSuccess(List<RoomMember> members) {
                songsResult.postValue(new Result<>(members));
            }
        });
    }

    public MutableLiveData<Result<List<RoomMember>>> getSongsResult() {
        return songsResult;
    }
}
