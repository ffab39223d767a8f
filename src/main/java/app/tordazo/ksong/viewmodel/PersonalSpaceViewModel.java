/*
 * Lists items with kind 4 from getMedalList and sets one of them as the default through
 * setDefaultMedal. The list and the selection each post a Result to their own MutableLiveData,
 * with a toast on error.
 */
package app.tordazo.ksong.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.personalspace.SpaceBadgeItem;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class PersonalSpaceViewModel extends ViewModel {

    private MutableLiveData<Result<List<SpaceBadgeItem>>> listResult = new MutableLiveData<>();
    private MutableLiveData<Result<SpaceBadgeItem>> detailResult = new MutableLiveData<>();

    public void loadSongList(){
        ApiClient.getMedalList(null, 4, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole response body is parsed as the item list.
                List<SpaceBadgeItem> items = JSONUtil.fromJsonList(result, new com.google.gson.reflect.TypeToken<List<SpaceBadgeItem>>() {});
                listResult.postValue(new Result<>(items));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                listResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<List<SpaceBadgeItem>>> getListResult() {
        return listResult;
    }

    public MutableLiveData<Result<SpaceBadgeItem>> getDetailResult() {
        return detailResult;
    }

    public void selectSong(SpaceBadgeItem item){
        // item must not be null, because its id is read before the request is made.
        ApiClient.setDefaultMedal(item.id, 4, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An item whose id is 0 sets a null room title; any other item sets its resource
                // as the title. The selected item is then posted unchanged.
                KSongManager.getInstance().setRoomTitle(item.id == 0L ? null : item.resource);
                detailResult.postValue(new Result<>(item));
            }
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                detailResult.postValue(new Result<>(code, msg));
            }
        });
    }
}
