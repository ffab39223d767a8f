package app.tordazo.opus.detail;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.p;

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

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.k.i_2;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request reports through its own holder below; failures also show a toast, except in
 * createRecord and removeOpus.
 */
public class OpusDetailViewModel extends CommentViewModel {

    //音视频作品详情数据
    private p<Result<OpusItem>> detail = new p<>();

    //作品关联排行榜
    private p<Result<List<VoteUser>>> relatedList = new p<>();

    //今天是否已投
    private p<Result<Boolean>> voted = new p<>();

    /**
     * Outcome of removeOpus; a success carries no data.
     */
    private p<Result<Void>> removeResult = new p<>();

    //打赏榜前5名
    private p<Result<RewardUserPage>> commentPreview = new p<>();

    //获取喜欢的状态
    private p<Result<Boolean>> liked = new p<>();

    //喜欢的用户
    private p<Result<List<BaseUserInfo>>> likedUsers = new p<>();

    //删除作品
    private p<Result<Void>> deleteResult = new p<>();

    //拉黑发布者
    private p<Result<Void>> blockResult = new p<>();

    /**
     * Gift records of the post, filled by loadRecords.
     */
    private p<Result<List<GiftMessage>>> recordList = new p<>();

    /**
     * Gift message built locally once createRecord succeeds.
     */
    private p<Result<GiftMessage>> createdRecord = new p<>();

    //获取用户相册的照片
    private p<Result<List<AlbumPhoto>>> photos = new p<>();

    //加载出的相册照片
    private p<Result<Drawable>> thumbnail = new p<>();

    /**
     * The Boolean returned on success is not read; any success publishes an empty Result.
     */
    public void blockUser(long userId) {
        IMRepository.getInstance().addFollow(userId, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                blockResult.l(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                blockResult.l(new Result<>(code, message));
            }
        });
    }

    /**
     * isLiked is the state before the tap: true sends the removal, false sends the add. On success
     * the holder receives the passed isLiked value unchanged.
     */
    public void setLiked(long postId, boolean isLiked) {
        BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                liked.l(new Result<>(isLiked));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                liked.l(new Result<>(code, message));
            }
        };
        if (isLiked) {
            ApiClient.removeFavoriteSong(postId, callback);
        } else {
            ApiClient.addFavoriteSong(postId, callback);
        }
    }

    public void loadPhotos(long postId) {
        // Asks for at most 10 photos.
        ApiClient.getUserAlbum(postId, 10, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "photos" key throws JSONException, which takes the same error path
                    // as malformed JSON.
                    String array = jsonObject.getString("photos");
                    List<AlbumPhoto> data = JSONUtil.fromJsonList(array,
                            new com.google.gson.r.a<List<AlbumPhoto>>() {
                    });
                    photos.l(new Result<>(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are routed through onError with local code -100001, so
                    // observers get an error Result and a toast shows, just as for a network
                    // error.
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                photos.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<List<AlbumPhoto>>> getPhotos() {
        return photos;
    }

    public p<Result<Drawable>> getThumbnail() {
        return thumbnail;
    }

    public p<Result<Void>> getBlockResult() {
        return blockResult;
    }

    public p<Result<Boolean>> getLiked() {
        return liked;
    }

    public void loadRecords(long postId) {
        ApiClient.getSongGiftList(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The whole response body is the list, with no wrapper object.
                List<GiftMessage> data = JSONUtil.fromJsonList(response,
                        new com.google.gson.r.a<List<GiftMessage>>() {
                });
                recordList.l(new Result<>(data));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                recordList.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<List<GiftMessage>>> getRecords() {
        return recordList;
    }

    public void loadDetail(long postId) {
        ApiClient.getPost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                OpusItem item = JSONUtil.fromJson(response, OpusItem.class);
                detail.l(new Result<>(item));
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                detail.l(new Result<>(errorCode, msg));
            }
        });
    }

    public p<Result<OpusItem>> getDetail() {
        return detail;
    }

    public void loadLikedUsers(long postId) {
        ApiClient.likePost(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("users");
                    List<BaseUserInfo> users = JSONUtil.fromJsonList(data,
                            new com.google.gson.r.a<List<BaseUserInfo>>() {
                    });
                    likedUsers.l(new Result<>(users));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same local code -100001 as the other parse failures.
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                likedUsers.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<List<BaseUserInfo>>> getLikedUsers() {
        return likedUsers;
    }

    public p<Result<Void>> getDeleteResult() {
        return deleteResult;
    }

    public void loadPreview(long postId) {
        ApiClient.getSongGiftRank(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Assumes the response carries a non-null list.
                RewardUserPage page = JSONUtil.fromJson(response, RewardUserPage.class);
                // Only the first 5 entries are kept for the preview: 8 entries become 5, while 3
                // stay as they are. subList is a view over the parsed list.
                if (page.list.size() > 5) {
                    page.list = page.list.subList(0, 5);
                }
                commentPreview.l(new Result<>(page));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                commentPreview.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<RewardUserPage>> getPreview() {
        return commentPreview;
    }

    public p<Result<GiftMessage>> getCreatedRecord() {
        return createdRecord;
    }

    public void loadVoted() {
        ApiClient.getTodayVote(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // "voted" must be present and boolean, otherwise the request ends as a -100001
                    // error.
                    boolean data = object.getBoolean("voted");
                    voted.l(new Result<>(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-100001,
                            AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                voted.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<Boolean>> getVoted() {
        return voted;
    }

    public void loadRelated(long postId) {
        ApiClient.getSongVote(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<VoteUser> data = JSONUtil.fromJsonList(response,
                        new com.google.gson.r.a<List<VoteUser>>() {
                });
                relatedList.l(new Result<>(data));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                relatedList.l(new Result<>(code, message));
            }
        });
    }

    public p<Result<List<VoteUser>>> getRelated() {
        return relatedList;
    }

    public p<Result<Void>> getRemoveResult() {
        return removeResult;
    }

    /**
     * 加载相册照片
     */
    public void loadThumbnail(AlbumPhoto photo) {
        // Load failures of any cause are reported as local code -100000 with the network error
        // text.
        e_2.u(AppContext.getContext())
                .w(photo.url)
                .E0(new g_2<Drawable>() {
                    @Override
                    public boolean e(GlideException e, Object model, i_2<Drawable> target,
                                     boolean isFirstResource) {
                        thumbnail.l(new Result<>(-100000,
                                AppContext.getContext().getString(R.string.public_network_error)));
                        return true;
                    }

                    @Override
                    public boolean h(Drawable resource, Object model,
                                     i_2<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        thumbnail.l(new Result<>(resource));
                        return true;
                    }
                }).N0(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * 删除一个作品
     */
    public void deleteOpus(long postId) {
        // A success carries no data; observers only need to know the request finished.
        ApiClient.deleteComment(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                deleteResult.l(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                deleteResult.l(new Result<>(code, message));
            }
        });
    }

    /**
     * 发送请求,成功后创建一条礼物消息
     */
    public void createRecord(final BaseUserInfo from, final BaseUserInfo to, final GiftItem gift,
                             final int count, final Long roomId) {
        // The message is built from the arguments only after the server accepts the request; the
        // response body is not read. roomId is boxed and may be null.
        KSongHelper.sendKSongRequest(to, gift, count,
                null, roomId, new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GiftMessage giftMessage = new GiftMessage();
                        giftMessage.fromUser = from;
                        giftMessage.toUser = to;
                        giftMessage.gift = gift;
                        giftMessage.giftQty = count;
                        createdRecord.l(new Result<>(giftMessage));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // No toast here; observers decide how to show the error.
                        createdRecord.l(new Result<>(code, message));
                    }
                });
    }

    public void removeOpus(final long postId) {
        // Success publishes an empty Result; errors are passed on without a toast.
        ApiClient.addSongVote(postId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                removeResult.l(new Result<>());
            }

            @Override
            public void onError(int code, String message) {
                removeResult.l(new Result<>(code, message));
            }
        });
    }
}
