/*
 * Backs the opus detail screen. Each method runs one network or image request and publishes the
 * outcome into its own MutableLiveData holder, which the screen reads through the matching getter.
 * Every callback posts either a Result carrying the parsed data or a Result carrying the error
 * code and message, and most error paths also show a toast. Values are sent with postValue, which
 * may be called off the main thread. Each holder keeps only its latest outcome. The requests are
 * independent, and none relies on another having run first.
 */
package app.tordazo.opus.detail;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.MutableLiveData;

import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.album.AlbumPhoto;
import app.tordazo.api.ApiClient;
import app.tordazo.friendcircle.comment.CommentViewModel;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.manager.OpusItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusDetailViewModel extends CommentViewModel {

    //音视频作品详情数据
    private MutableLiveData<Result<OpusItem>> detail = new MutableLiveData<>();

    //作品关联排行榜
    private MutableLiveData<Result<List<VoteUser>>> relatedList = new MutableLiveData<>();

    //今天是否已投
    private MutableLiveData<Result<Boolean>> voted = new MutableLiveData<>();

    /**
     * Receives the outcome of removeOpus: an empty Result on success, or the code and message on
     * failure.
     */
    private MutableLiveData<Result<Void>> removeResult = new MutableLiveData<>();

    //打赏榜前5名
    private MutableLiveData<Result<RewardUserPage>> commentPreview = new MutableLiveData<>();

    //获取喜欢的状态
    private MutableLiveData<Result<Boolean>> liked = new MutableLiveData<>();

    //喜欢的用户
    private MutableLiveData<Result<List<BaseUserInfo>>> likedUsers = new MutableLiveData<>();

    //删除作品
    private MutableLiveData<Result<Void>> deleteResult = new MutableLiveData<>();

    //拉黑发布者
    private MutableLiveData<Result<Void>> blockResult = new MutableLiveData<>();

    /**
     * Filled by loadRecords with the gift list decoded directly from the response body.
     */
    private MutableLiveData<Result<List<GiftMessage>>> recordList = new MutableLiveData<>();

    /**
     * Filled by createRecord with a GiftMessage built locally once the gift request succeeds.
     */
    private MutableLiveData<Result<GiftMessage>> createdRecord = new MutableLiveData<>();

    //获取用户相册的照片
    private MutableLiveData<Result<List<AlbumPhoto>>> photos = new MutableLiveData<>();

    //加载出的相册照片
    private MutableLiveData<Result<Drawable>> thumbnail = new MutableLiveData<>();

    /**
     * Calls IMRepository.addFollow for userId and reports through blockResult. Success posts an
     * empty Result and ignores the returned Boolean; an error shows a toast and posts the code and
     * message.
     */
    public void blockUser(long userId) {
        IMRepository.getInstance().addFollow(userId, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                blockResult.postValue(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                blockResult.postValue(new Result<>(code, message));
            }
        });
    }

    /**
     * isLiked is the state wanted after the tap: true sends the add, false sends the removal. On
     * success the holder receives the passed isLiked value unchanged.
     */
    public void setLiked(long postId, boolean isLiked) {
        // One callback serves both endpoints, so liked receives the same kind of outcome whichever
        // request is sent.
        BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                liked.postValue(new Result<>(isLiked));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                liked.postValue(new Result<>(code, message));
            }
        };
        if (isLiked) {
            ApiClient.addFavoriteSong(postId, callback);
        } else {
            ApiClient.removeFavoriteSong(postId, callback);
        }
    }

    /**
     * Reads the "photos" array from the response object and decodes it into AlbumPhoto items; 10
     * is passed to getUserAlbum as given.
     */
    public void loadPhotos(long postId) {
        ApiClient.getUserAlbum(postId, 10, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "photos" is absent, and the catch below
                    // handles that case.
                    String array = jsonObject.getString("photos");
                    List<AlbumPhoto> data = JSONUtil.fromJsonList(array,
                            new TypeToken<List<AlbumPhoto>>() {
                    });
                    photos.postValue(new Result<>(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is routed through this callback's own onError, so the user
                    // sees the JSON error toast and photos receives code -100001.
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                photos.postValue(new Result<>(code, message));
            }
        });
    }

    /**
     * The getters hand out the holders themselves, so observers attach directly to the instances
     * these methods post into.
     */
    public MutableLiveData<Result<List<AlbumPhoto>>> getPhotos() {
        return photos;
    }

    public MutableLiveData<Result<Drawable>> getThumbnail() {
        return thumbnail;
    }

    public MutableLiveData<Result<Void>> getBlockResult() {
        return blockResult;
    }

    public MutableLiveData<Result<Boolean>> getLiked() {
        return liked;
    }

    /**
     * Unlike loadPhotos, the whole response body is decoded as the list, with no wrapping object
     * to unpack.
     */
    public void loadRecords(long postId) {
        ApiClient.getSongGiftList(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<GiftMessage> data = JSONUtil.fromJsonList(response,
                        new TypeToken<List<GiftMessage>>() {
                });
                recordList.postValue(new Result<>(data));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                recordList.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<List<GiftMessage>>> getRecords() {
        return recordList;
    }

    /**
     * The response body is decoded directly into an OpusItem and posted to detail.
     */
    public void loadDetail(long postId) {
        ApiClient.getPost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                OpusItem item = JSONUtil.fromJson(response, OpusItem.class);
                detail.postValue(new Result<>(item));
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                detail.postValue(new Result<>(errorCode, msg));
            }
        });
    }

    public MutableLiveData<Result<OpusItem>> getDetail() {
        return detail;
    }

    /**
     * Follows the same pattern as loadPhotos but reads the "users" field; a JSONException leads to
     * a toast and code -100001 in likedUsers.
     */
    public void loadLikedUsers(long postId) {
        ApiClient.getPostLikes(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("users");
                    List<BaseUserInfo> users = JSONUtil.fromJsonList(data,
                            new TypeToken<List<BaseUserInfo>>() {
                    });
                    likedUsers.postValue(new Result<>(users));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                likedUsers.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<List<BaseUserInfo>>> getLikedUsers() {
        return likedUsers;
    }

    public MutableLiveData<Result<Void>> getDeleteResult() {
        return deleteResult;
    }

    /**
     * Decodes a RewardUserPage and keeps at most its first five entries before posting it.
     */
    public void loadPreview(long postId) {
        ApiClient.getSongGiftRank(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                RewardUserPage page = JSONUtil.fromJson(response, RewardUserPage.class);
                // For example, a page with 8 entries is cut to indexes 0 through 4, and a page
                // with 5 or fewer is posted unchanged; subList returns a view over the original
                // list.
                if (page.list.size() > 5) {
                    page.list = page.list.subList(0, 5);
                }
                commentPreview.postValue(new Result<>(page));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                commentPreview.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<RewardUserPage>> getPreview() {
        return commentPreview;
    }

    public MutableLiveData<Result<GiftMessage>> getCreatedRecord() {
        return createdRecord;
    }

    /**
     * Takes no post id. The boolean "voted" field of the response becomes the posted value, and a
     * JSON error posts code -100001.
     */
    public void loadVoted() {
        ApiClient.getTodayVote(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws when "voted" is missing or holds anything other than a
                    // boolean or the strings "true" or "false".
                    boolean data = object.getBoolean("voted");
                    voted.postValue(new Result<>(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                voted.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<Boolean>> getVoted() {
        return voted;
    }

    /**
     * The response body is decoded as a list of VoteUser and posted to relatedList.
     */
    public void loadRelated(long postId) {
        ApiClient.getSongVote(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<VoteUser> data = JSONUtil.fromJsonList(response,
                        new TypeToken<List<VoteUser>>() {
                });
                relatedList.postValue(new Result<>(data));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                relatedList.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<List<VoteUser>>> getRelated() {
        return relatedList;
    }

    public MutableLiveData<Result<Void>> getRemoveResult() {
        return removeResult;
    }

    /**
     * 加载相册照片
     */
    public void loadThumbnail(AlbumPhoto photo) {
        // Uses the application context, so the load is not tied to an activity lifecycle. Calling
        // submit with Integer.MIN_VALUE for both sides equals Glide's Target.SIZE_ORIGINAL, so the
        // image is fetched at its original size.
        Glide.with(AppContext.getContext())
                .load(photo.url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                     boolean isFirstResource) {
                        // Both listener methods return true, which marks the event as handled. The
                        // outcome therefore reaches the screen only through thumbnail, with a
                        // failure posted as code -100000 and the network error string.
                        thumbnail.postValue(new Result<>(-100000,
                                AppContext.getContext().getString(R.string.public_network_error)));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                     Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        thumbnail.postValue(new Result<>(resource));
                        return true;
                    }
                }).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Likes the post (the screen marks it liked on success); the POST to /like is ApiClient's
     * likePost.
     */
    public void deleteOpus(long postId) {
        // The outcome is reported through deleteResult, which getDeleteResult exposes: an empty
        // Result on success, or a toast plus the code and message on failure.
        ApiClient.likePost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                deleteResult.postValue(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                deleteResult.postValue(new Result<>(code, message));
            }
        });
    }

    /**
     * 发送请求,成功后创建一条礼物消息
     */
    public void createRecord(final BaseUserInfo from, final BaseUserInfo to, final GiftItem gift,
                             final int count, final Long roomId) {
        // The caller supplies both users, the gift, the count and the room id. On success the
        // GiftMessage is built from these arguments rather than parsed from the response, so its
        // fields repeat exactly what was sent.
        KSongHelper.sendKSongRequest(to, gift, count,
                null, roomId, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GiftMessage giftMessage = new GiftMessage();
                        giftMessage.fromUser = from;
                        giftMessage.toUser = to;
                        giftMessage.gift = gift;
                        giftMessage.giftQty = count;
                        createdRecord.postValue(new Result<>(giftMessage));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Unlike most methods here, errors are not shown as a toast; the caller
                        // sees only the code and message in createdRecord.
                        createdRecord.postValue(new Result<>(code, message));
                    }
                });
    }

    /**
     * Sends ApiClient.addSongVote for postId and reports through removeResult; as in createRecord,
     * errors are posted without a toast.
     */
    public void removeOpus(final long postId) {
        ApiClient.addSongVote(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                removeResult.postValue(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                removeResult.postValue(new Result<>(code, message));
            }
        });
    }
}
