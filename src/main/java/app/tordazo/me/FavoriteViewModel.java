/*
 * Fetches the user's favorite works and exposes the outcome as a LiveData Result. loadFavorites
 * reads the "songs" field of the response as a JSON list of OpusItem and drops deleted entries. It
 * then posts either the list or an error code and message. Observers get the result through
 * getFavorites, and every outcome, success or failure, arrives there.
 */
package app.tordazo.me;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.opus.OpusUtils;
import app.tordazo.opus.manager.OpusItem;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;
import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteViewModel extends ViewModel {

    private final MutableLiveData<Result<List<OpusItem>>> favorites = new MutableLiveData<>();

    public MutableLiveData<Result<List<OpusItem>>> getFavorites() {
        return favorites;
    }

    public void loadFavorites() {
        ApiClient.getFavorites(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String json = object.getString("songs");
                    // The anonymous TypeToken subclass keeps the generic List<OpusItem> type for
                    // the JSON parser. The local name hides the field, which is why the field is
                    // reached through FavoriteViewModel.this.
                    List<OpusItem> favorites = JSONUtil.fromJsonList(json, new TypeToken<List<OpusItem>>() {
                    });
                    // Deleted works are filtered out before the list is published.
                    OpusUtils.removeDeleted(favorites);
                    // postValue is used instead of setValue because the network callback is not
                    // guaranteed to run on the main thread.
                    FavoriteViewModel.this.favorites.postValue(new Result<>(favorites));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response goes through this callback's own onError, so it is
                    // shown and posted exactly like a server error, with the localized JSON-error
                    // message.
                    onError(-100001, AppContext.getInstance().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                // The toast is only feedback. Observers still receive a Result holding the code
                // and message.
                FavoriteViewModel.this.favorites.postValue(new Result<>(code, message));
            }
        });
    }
}
