/*
 * Process-wide cache and loader for the gift catalog, egg-machine settings, the current
 * egg-machine info, room details and member lists. Each load method first hands any cached value
 * to onCache during the call, then requests fresh data. A valid response replaces the cache and
 * goes to onSuccess, while a network error, or a response that fails parsing or its null checks,
 * goes to onError; for a local parse failure the code is -100001 with a localized message. Room
 * details and member lists live in LRU caches of size one, so only the most recently stored
 * channel is kept. Most setters patch the cached objects in place and do nothing when that object
 * has not been loaded. Point balances read from egg-machine and config responses are also written
 * to UserManager as the coin value.
 */
package app.tordazo.ksong.display;

import android.util.LruCache;

import app.tordazo.R;
import app.tordazo.ksong.bean.ChannelDetail;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.bean.GiftCatalog;
import app.tordazo.ksong.bean.GiftItem;
import app.tordazo.ksong.bean.RoomMember;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.download.LottieDownloader;
import app.tordazo.user.UserManager;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSongManager {

    /**
     * onCache may run inside the load call itself, before the request is sent. onSuccess or
     * onError comes afterwards from the request callback.
     */
    public interface DataCallback<T> {
        void onCache(T t);

        void onSuccess(T t);

        void onError(int errorCode, String message);
    }

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static KSongManager instance;

    /**
     * With capacity 1, storing a second channel evicts the first. Example: after loading channel
     * 10 and then channel 20, getDetailName(10) returns "".
     */
    private final LruCache<Long, ChannelDetail> detailCache = new LruCache<>(1);
    private final LruCache<Long, List<RoomMember>> membersCache = new LruCache<>(1);
    /**
     * Assigned only in loadPlaylist, after giftList, giftPackage and numberLabels were all checked
     * non-null. Those three are therefore non-null whenever this field is.
     */
    private GiftCatalog playlist;
    private EggSettings roomConfig;
    private EggMachineInfo currentUser;
    private String roomTitle;

    private KSongManager() {
    }

    public static KSongManager getInstance() {
        if (instance == null) {
            synchronized (KSongManager.class) {
                if (instance == null) {
                    instance = new KSongManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a detail still in the cache is changed; an evicted or never-loaded channel is ignored.
     */
    public void markDetailUnloaded(long userId) {
        ChannelDetail ksongDetail = detailCache.get(userId);
        if (ksongDetail == null) {
            return;
        }
        ksongDetail.isMember = false;
    }

    public void setRoomFlags(boolean enableEgg, int eggLimit) {
        if (roomConfig == null) {
            return;
        }
        roomConfig.advancedEgg = enableEgg;
        roomConfig.advancedEggTtl = eggLimit;
    }

    /**
     * The first argument is stored as currentUser.myEgg. A null coin leaves both myPoint and the
     * UserManager balance unchanged. A non-null coin updates UserManager even when no egg-machine
     * info is cached.
     */
    public void setCurrentUserInfo(long userId, Long coin) {
        if (currentUser != null) {
            currentUser.myEgg = userId;
            if (coin != null) {
                currentUser.myPoint = coin;
            }
        }
        if (coin != null) {
            UserManager.getInstance().setCoin(coin);
        }
    }

    /**
     * The two requests run independently. Each only queues downloads of the listed resources and
     * stores nothing here.
     */
    public void refreshUsers() {
        loadRecommendedUsers();
        loadSpecialUsers();
    }

    private void loadSpecialUsers() {
        ApiClient.getMedalsByType(3, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Network errors are ignored and a missing list field is only logged, so a
                    // failed refresh has no visible effect.
                    String json = jsonObject.getString("list");
                    List<SpaceBadgeItem> list = JSONUtil.fromJsonList(json, new TypeToken<List<SpaceBadgeItem>>() {
                    });
                    for (SpaceBadgeItem giftBag : list) {
                        LottieDownloader.getInstance().download(giftBag.resource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    private void loadRecommendedUsers() {
        ApiClient.getMedalsByType(5, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String json = jsonObject.getString("list");
                    List<SpaceBadgeItem> list = JSONUtil.fromJsonList(json, new TypeToken<List<SpaceBadgeItem>>() {
                    });
                    for (SpaceBadgeItem giftBag : list) {
                        LottieDownloader.getInstance().download(giftBag.resource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    /**
     * The copy is shallow: the lists and the map are new, but the GiftItem objects are shared with
     * the cache. Changes made by updateSongStatus therefore show up in copies already handed out,
     * while adding or removing entries in a copy does not touch the cache.
     */
    public GiftCatalog copyPlaylist() {
        if (playlist == null) {
            return null;
        }

        GiftCatalog catalog = new GiftCatalog();
        if (playlist.giftList != null) {
            catalog.giftList = new ArrayList<>(playlist.giftList);
        }
        if (playlist.giftPackage != null) {
            catalog.giftPackage = new ArrayList<>(playlist.giftPackage);
        }
        if (playlist.numberLabels != null) {
            catalog.numberLabels = new HashMap<>(playlist.numberLabels);
        }
        return catalog;
    }

    public void loadPlaylist(DataCallback<GiftCatalog> callback) {
        if (this.playlist != null && callback != null) {
            callback.onCache(copyPlaylist());
        }

        ApiClient.getGiftListCoin(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The field is only replaced after validation. After a failed check, copyPlaylist
                // keeps returning a copy of the previously cached catalog, if any.
                GiftCatalog catalog = JSONUtil.fromJson(response, GiftCatalog.class);
                // Calling this callback's own onError sends a bad payload down the same path as a
                // network error. The cached catalog is kept unchanged.
                if (catalog == null || catalog.giftList == null || catalog.giftPackage == null || catalog.numberLabels == null) {
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                    return;
                }
                playlist = catalog;

                // Every gift and package resource is queued for download each time a catalog
                // arrives.
                for (GiftItem item : playlist.giftList) {
                    LottieDownloader.getInstance().download(item.resource);
                }

                for (GiftItem item : playlist.giftPackage) {
                    LottieDownloader.getInstance().download(item.resource);
                }

                if (callback != null) {
                    callback.onSuccess(copyPlaylist());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }
        });
    }

    public EggSettings getRoomConfig() {
        return roomConfig;
    }

    public void loadRoomConfig(DataCallback<EggSettings> callback) {
        // Unlike the catalog, the cached config object itself is handed out, so changes a caller
        // makes to it show up here.
        if (roomConfig != null && callback != null) {
            callback.onCache(roomConfig);
        }

        ApiClient.getHammerConfig(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                EggSettings settings = JSONUtil.fromJson(response, EggSettings.class);
                if (settings == null) {
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                    return;
                }
                roomConfig = settings;
                // A fresh config also overwrites the UserManager balance with its myPoint.
                UserManager.getInstance().setCoin(roomConfig.myPoint);
                if (callback != null) {
                    callback.onSuccess(roomConfig);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Both network and parse failures show msg as a toast before reaching the
                // callback.
                ToastUtil.showToast(msg);
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }
        });
    }

    public boolean isRoomEnabled() {
        if (roomConfig == null) return false;
        return roomConfig.advancedEgg;
    }

    public int getMemberCount() {
        if (roomConfig == null) return 0;
        return roomConfig.numToAdvancedEgg;
    }

    public String getThemeColor() {
        // Until a config loads, the theme defaults to "green" and the other getters return false
        // or 0.
        if (roomConfig == null) return "green";
        return roomConfig.theme;
    }

    /**
     * setRoomCounts and setRoomLevel both write myHammer. setRoomCounts also sets myPoint, without
     * updating UserManager.
     */
    public void setRoomCounts(int userCount, int goldCount) {
        if (roomConfig == null) return;
        roomConfig.myHammer = userCount;
        roomConfig.myPoint = goldCount;
    }

    public void setRoomType(int eggParts) {
        if (roomConfig == null) return;
        roomConfig.knockEggCount = eggParts;
    }

    public void setRoomLevel(int userCount) {
        if (roomConfig == null) return;
        roomConfig.myHammer = userCount;
    }

    public void setRoomTitle(String title) {
        this.roomTitle = title;
    }

    public void loadCurrentUser(DataCallback<EggMachineInfo> callback) {
        if (currentUser != null && callback != null) {
            callback.onCache(currentUser);
        }

        ApiClient.getEggMachine(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                EggMachineInfo info = JSONUtil.fromJson(response, EggMachineInfo.class);
                if (info == null) {
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                    return;
                }
                currentUser = info;
                UserManager.getInstance().setCoin(currentUser.myPoint);
                if (callback != null) {
                    callback.onSuccess(currentUser);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }
        });
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    /**
     * callback must be non-null here and in loadMembers, because unlike the other loaders they
     * call it without a check.
     */
    public void loadRoomDetail(long channelId, DataCallback<ChannelDetail> callback) {
        ChannelDetail ksongDetail = detailCache.get(channelId);
        if (ksongDetail != null) {
            callback.onCache(ksongDetail);
        }

        ApiClient.getKtvRoom(channelId, false, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ChannelDetail ksongDetail = JSONUtil.fromJson(response, ChannelDetail.class);
                if (ksongDetail == null || ksongDetail.channel == null) {
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                    return;
                }
                // The entry is keyed by the id in the response, not by channelId, and it replaces
                // the single cached detail.
                detailCache.put(ksongDetail.channel.id, ksongDetail);
                callback.onSuccess(ksongDetail);
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }
        });
    }

    public String getDetailIntro(long channelId) {
        ChannelDetail ksongDetail = detailCache.get(channelId);
        // Returns "" when the channel is not cached. Entries stored by loadRoomDetail always have
        // a non-null channel.
        return ksongDetail != null ? (ksongDetail.channel).intro : "";
    }

    public void setDetailInfo(ChannelInfo channelInfo) {
        ChannelDetail ksongDetail = detailCache.get(channelInfo.id);
        if (ksongDetail == null) return;
        ksongDetail.channel = channelInfo;
    }

    public void setDetailStatus(long userId, int status) {
        ChannelDetail ksongDetail = detailCache.get(userId);
        if (ksongDetail == null) return;
        ksongDetail.channel.privacy = status;
    }

    public void loadMembers(final long channelId, DataCallback<List<RoomMember>> callback) {
        List<RoomMember> members = membersCache.get(channelId);
        if (members != null) {
            callback.onCache(members);
        }

        // A missing members field throws JSONException and takes the parse-error path.
        ApiClient.getKtvMembers(channelId, 100, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String json = jsonObject.getString("members");
                    List<RoomMember> members = JSONUtil.fromJsonList(json, new TypeToken<List<RoomMember>>() {
                    });
                    // The same list object is cached and passed to onSuccess, so a later
                    // removeMember edits the list the caller holds.
                    membersCache.put(channelId, members);
                    callback.onSuccess(members);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-100001, AppContext.getContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }
        });
    }

    public String getDetailName(long channelId) {
        ChannelDetail ksongDetail = detailCache.get(channelId);
        return ksongDetail != null ? (ksongDetail.channel).name : "";
    }

    /**
     * Returns the channel's privacy value, or 0 when it is not cached. getDetailKind does the same
     * with maxUsers.
     */
    public int getDetailLevel(long channelId) {
        ChannelDetail ksongDetail = detailCache.get(channelId);
        return ksongDetail != null ? (ksongDetail.channel).privacy : 0;
    }

    public int getDetailKind(long channelId) {
        ChannelDetail ksongDetail = detailCache.get(channelId);
        return ksongDetail != null ? (ksongDetail.channel).maxUsers : 0;
    }

    /**
     * Compares each gift id with the first argument and stops at the first match in each list, so
     * an id present in both lists updates both entries. Does nothing before a catalog has loaded.
     */
    public void updateSongStatus(long userId, int status) {
        if (playlist == null || playlist.giftList == null) return;
        for (GiftItem gift : playlist.giftList) {
            if (gift.id == userId) {
                gift.qty = status;
                break;
            }
        }
        for (GiftItem gift : playlist.giftPackage) {
            if (gift.id == userId) {
                gift.qty = status;
                break;
            }
        }
    }

    public void removeMember(long channelId, long userId) {
        List<RoomMember> members = membersCache.get(channelId);
        if (members == null) return;
        // Tracks the index of the current element. The loop breaks right after removing, so the
        // list is not iterated again once it has changed.
        int removeId = -1;
        for (RoomMember member : members) {
            removeId++;
            if (userId == member.userId) {
                members.remove(removeId);
                break;
            }
        }
    }

    /**
     * Afterwards loadCurrentUser skips onCache until a new response arrives, and
     * setCurrentUserInfo only updates UserManager.
     */
    public void clearCurrentUser() {
        currentUser = null;
    }
}
