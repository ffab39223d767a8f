/*
 * Loads the data for a karaoke room detail screen: a background image, banner items, gift progress
 * and a connect url, each through its own ApiClient call. Each load posts a Result to its own
 * MutableLiveData. On success the Result carries the parsed value; on failure it carries the code
 * and message, which are also shown as a toast. postValue lets the callbacks run off the main
 * thread, and observers see the latest posted Result. A ktvId of 0 changes several requests: image
 * and banner send a null id, and loadConnectUrl asks for the joined room instead of joining one.
 */
package app.tordazo.ksong.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.common.banner.BannerItem;
import app.tordazo.ksong.bean.GameProgress;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;
import tordazo.app.base.AppContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSongDetailViewModel extends ViewModel {

    private MutableLiveData<Result<String>> connectUrlResult = new MutableLiveData<>();
    private MutableLiveData<Result<String>> imageResult = new MutableLiveData<>();
    private MutableLiveData<Result<List<BannerItem>>> itemsResult = new MutableLiveData<>();
    private MutableLiveData<Result<GameProgress>> detailResult = new MutableLiveData<>();

    public void loadImage(long ktvId){
        // Zero is sent as a null id; any other value is boxed and sent as it is.
        Long id = 0L == ktvId ? null : ktvId;
        ApiClient.getRoomBackground(id, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject data = new JSONObject(result);
                    // getString throws JSONException when the "image" key is missing, which sends
                    // the call down the error path below.
                    String image = data.getString("image");
                    imageResult.postValue(new Result<>(image));
                }catch (JSONException e){
                    e.printStackTrace();
                    // Reuses onError with the local code -100001 and a localized message. An
                    // unparsable body therefore reaches the toast and observers just like a server
                    // error.
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                imageResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<String>> getImageResult() {
        return imageResult;
    }

    public void loadItems(long ktvId){
        Long id = 0L == ktvId ? null : ktvId;
        ApiClient.getRoomBanner(id, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole response body is parsed as the banner list.
                List<BannerItem> items = JSONUtil.fromJsonList(result, new com.google.gson.reflect.TypeToken<List<BannerItem>>() {});
                itemsResult.postValue(new Result<>(items));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                itemsResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public MutableLiveData<Result<List<BannerItem>>> getItemsResult() {
        return itemsResult;
    }

    public MutableLiveData<Result<GameProgress>> getDetailResult() {
        return detailResult;
    }

    public void loadDetail(long ktvId){
        // Unlike the image and banner loads, this one sends the id unchanged even when it is 0.
        ApiClient.getGiftProgress(ktvId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole response body is parsed as one GameProgress.
                GameProgress progress = JSONUtil.fromJson(result, GameProgress.class);
                detailResult.postValue(new Result<>(progress));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                detailResult.postValue(new Result<>(code, msg));
            }
        });
    }

    public void loadConnectUrl(long ktvId){
        // Both request routes below share this one callback, so each must return a body with a
        // connect_url field, and both publish to connectUrlResult.
        BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject data = new JSONObject(result);
                    String url = data.getString("connect_url");
                    connectUrlResult.postValue(new Result<>(url));
                }catch (JSONException e){
                    e.printStackTrace();
                    // As in loadImage, a parse failure is reported through onError with code
                    // -100001.
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(msg);
                connectUrlResult.postValue(new Result<>(code, msg));
            }
        };
        // For 0 it fetches the room the user already joined; any other id is joined directly.
        if (0L == ktvId) {
            ApiClient.getMyJoinedKtv(callback);
        } else {
            ApiClient.joinKtv(ktvId, callback);
        }
    }

    public MutableLiveData<Result<String>> getConnectUrlResult() {
        return connectUrlResult;
    }

}
