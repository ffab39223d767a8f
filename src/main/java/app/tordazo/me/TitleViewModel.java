/*
 * Requests badge lists and default-badge changes, and keeps their results apart by a numeric type.
 * loadTitles fetches a list for a type, and updateTitle sets an item as the default for a type.
 * Both post a Result to the LiveData for that type, so observers of type 2, type 3 and every other
 * type do not see each other's results. A success carries the parsed list or the item that was
 * sent. A failure carries the response code and message, after a toast has shown the message.
 */
package app.tordazo.me;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.personalspace.SpaceBadgeItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class TitleViewModel extends ViewModel {

    private MutableLiveData<Result<List<SpaceBadgeItem>>> type3List = new MutableLiveData<>();
    private MutableLiveData<Result<SpaceBadgeItem>> type3Item = new MutableLiveData<>();
    private MutableLiveData<Result<List<SpaceBadgeItem>>> type2List = new MutableLiveData<>();
    private MutableLiveData<Result<SpaceBadgeItem>> type2Item = new MutableLiveData<>();

    private MutableLiveData<Result<List<SpaceBadgeItem>>> defaultList = new MutableLiveData<>();
    private MutableLiveData<Result<SpaceBadgeItem>> defaultItem = new MutableLiveData<>();

    /**
     * Types 2 and 3 get their own list LiveData. Any other value, for example 0 or 5, shares
     * defaultList.
     */
    private MutableLiveData<Result<List<SpaceBadgeItem>>> listLiveDataFor(int type) {
        if (type == 2) {
            return type2List;
        } else if (type == 3) {
            return type3List;
        }
        return defaultList;
    }

    /**
     * Uses the same type mapping as listLiveDataFor, but for the single-item results of
     * updateTitle.
     */
    private MutableLiveData<Result<SpaceBadgeItem>> itemLiveDataFor(int type) {
        if (type == 2) {
            return type2Item;
        } else if (type == 3) {
            return type3Item;
        }
        return defaultItem;
    }


    public MutableLiveData<Result<List<SpaceBadgeItem>>> getType3List() {
        return type3List;
    }

    public MutableLiveData<Result<SpaceBadgeItem>> getType3Item() {
        return type3Item;
    }


    public void loadTitles(final int type) {
        ApiClient.getMedalList(null, type, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String resultData) {
                List<SpaceBadgeItem> result = JSONUtil.fromJsonList(resultData,
                        new TypeToken<List<SpaceBadgeItem>>() {
                        });
                // postValue may be called from any thread, so this works whichever thread runs the
                // callback.
                listLiveDataFor(type).postValue(new Result<>(result));

            }

            @Override
            public void onError(int responseCode, String errMsg) {
                ToastUtil.showToast(errMsg);
                // Each error is reported twice: as a toast right away, and as a Result with the
                // code for observers of the same type.
                listLiveDataFor(type).postValue(new Result<>(responseCode, errMsg));
            }
        });
    }

    public MutableLiveData<Result<List<SpaceBadgeItem>>> getDefaultList() {
        return defaultList;
    }


    public MutableLiveData<Result<SpaceBadgeItem>> getDefaultItem() {
        return defaultItem;
    }

    public MutableLiveData<Result<List<SpaceBadgeItem>>> getType2List() {
        return type2List;
    }


    public MutableLiveData<Result<SpaceBadgeItem>> getType2Item() {
        return type2Item;
    }

    public void updateTitle(final int type, final SpaceBadgeItem item) {
        ApiClient.setDefaultMedal(item.id, type, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String resultData) {
                // The response body is not read, so the item passed to updateTitle is posted back
                // as it was.
                itemLiveDataFor(type).postValue(new Result<>(item));
            }

            @Override
            public void onError(int responseCode, String errMsg) {
                ToastUtil.showToast(errMsg);
                itemLiveDataFor(type).postValue(new Result<>(responseCode, errMsg));
            }
        });
    }
}
