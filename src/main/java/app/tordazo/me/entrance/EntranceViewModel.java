/*
 * Loads the entrance list through ApiClient.getFind and posts it to one LiveData as a Result. The
 * Result holds either the parsed list or the error code and message.
 */
package app.tordazo.me.entrance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;

import com.google.gson.reflect.TypeToken;

import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import java.util.List;

public class EntranceViewModel extends ViewModel {

    private MutableLiveData<Result<List<EntranceItem>>> entrancesLiveData = new MutableLiveData<>();

    public MutableLiveData<Result<List<EntranceItem>>> getEntrances() {
        return entrancesLiveData;
    }

    public void loadEntrances() {
        ApiClient.getFind(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String resultData) {
                Logger.debug("Api.findEntrance : " + resultData);
                List<EntranceItem> result = JSONUtil.fromJsonList(resultData,
                        new TypeToken<List<EntranceItem>>() {
                        });
                // The raw response is logged before parsing, and whatever fromJsonList returns is
                // posted as it is.
                getEntrances().postValue(new Result<>(result));
            }

            @Override
            public void onError(int responseCode, String errMsg) {
                // Unlike the title requests, an error here shows no toast. Observers receive only
                // the code and message.
                getEntrances().postValue(new Result<>(responseCode, errMsg));
            }
        });
    }
}
